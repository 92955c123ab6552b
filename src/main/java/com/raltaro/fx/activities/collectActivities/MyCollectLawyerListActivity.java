/*
 * Lists the signed-in member's collected lawyers. The first page loads on resume, refresh or
 * retry, and further pages load from the footer. loadLawyers builds the GET_COLLECT_LIST_BY_TYPE
 * request with the lawyer type, the member id and a collectId cursor, and runs it on a new thread
 * with a CollectLawyerHandler holding this activity and the mode. initListView and showRetryLayout
 * are the public methods that take the outcome.
 */
package com.raltaro.fx.activities.collectActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.CollectLawyer;
import com.raltaro.fx.domain.CollectType;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.collectHandlers.CollectLawyerHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.CollectLawyerListView;
import com.raltaro.fx.views.listViews.FxListView;

import java.util.List;

/**
 * 我收藏的律师列表
 */
public class MyCollectLawyerListActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;// 页面title
	private CollectLawyerListView lawyerListView;// 律师列表

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_lawyer_list_page);
		findViews();
		bindEvents();
	}

	/**
	 * 已登录时刷新列表, 否则跳转登录页
	 */
	public void onResume() {
		super.onResume();
		Member member = FxApp.getInstance().getCurrentUser();
		if (member != null) {
			loadLawyers();
		}
		else {
			Utils.gotoLoginPage(this);
		}
	}

	/**
	 * 载入数据 -> button: 刷新律师列表; load更多
	 * @param collectLawyerList 收藏律师list
	 * @param type 载入方式: 1-刷新; 2-load更多
	 */
	public void initListView(List<CollectLawyer> collectLawyerList, int type) {
		String msg = "";
		// This is called before any branch, so the list view is shown for every result, empty or
		// not.
		lawyerListView.showListView();
		// Precondition: the list must not be null, since size() is called on it directly.
		if (collectLawyerList.size() > 0) {// 有律师数据
			// Old rows are cleared only when a first page brings data. An empty first page leaves
			// them in place and shows the retry layout instead.
			if (type == CollectLawyerHandler.COLLECT_LAWYER_LIST) {
				lawyerListView.clearAll();
			}
			lawyerListView.addToListView(collectLawyerList, FxListView.BOTTOM);
		}
		else {// 无律师数据
			if (type == CollectLawyerHandler.COLLECT_LAWYER_LIST) {
				msg = "您还没有收藏律师";
				showRetryLayout();
			}
			else if (type == CollectLawyerHandler.COLLECT_LAWYER_MORE) {
				msg = "没有更多律师了";
				lawyerListView.hideFooter();
			}
			else {
				// Any mode other than the two list constants ends here with a refresh-complete
				// toast and the footer message.
				msg = "列表刷新完成";
				lawyerListView.showMsgInFooter();
			}

			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	private void loadLawyers() {
		lawyerListView.showProgressLayout();
		// An empty cursor plus COLLECT_LAWYER_LIST requests the first page.
		loadLawyers("", CollectLawyerHandler.COLLECT_LAWYER_LIST);
	}

	/**
	 * 载入更多收藏律师
	 */
	private void loadMoreLawyers() {
		lawyerListView.showLoadingLayoutInFooter();
		// The last shown collect id is the cursor, and COLLECT_LAWYER_MORE makes initListView
		// append instead of clearing.
		loadLawyers(lawyerListView.getLastCollectId(), CollectLawyerHandler.COLLECT_LAWYER_MORE);
	}

	/**
	 * 发送律师收藏列表请求到Server
	 * @param collectId 收藏律师的收藏id
	 */
	private void loadLawyers(String collectId, int type) {
		Member member = FxApp.getInstance().getCurrentUser();
		// When no member is signed in, nothing is sent, so the progress or footer loading state
		// set by the caller stays as it is.
		if (member != null) {
			InterfaceUrl url = InterfaceUtil.GET_COLLECT_LIST_BY_TYPE;
			Member currentUser = FxApp.getInstance().getCurrentUser();
			Msg msg = new Msg();
			// Example URL tail: &type=<lawyer type>&memberId=<id>&collectId= with an empty value
			// for the first page.
			msg.setUrl(url.getUrl() + "&type=" + CollectType.LAWYER + "&memberId=" + currentUser.getMemberID() + "&collectId=" + collectId);
			msg.setMethod(url.getMethod());
			CollectLawyerHandler handler = new CollectLawyerHandler(this, type);
			new Thread(new Connection(msg, handler)).start();
		}
	}

	/**
	 * 初始化页面上的控件
	 */
	private void findViews() {
		this.backBtn = (Button) findViewById(R.id.backBtn);
		this.refreshBtn = (Button) findViewById(R.id.refreshBtn);
		this.pageTitleTv = (TextView) findViewById(R.id.title);
		this.pageTitleTv.setText("我收藏的律师");
		this.lawyerListView = (CollectLawyerListView) findViewById(R.id.lawyer_list_view);
	}

	/**
	 * button的event binding
	 */
	private void bindEvents() {
		this.backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		this.refreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh and retry both reload the first page without clearing first;
				// initListView clears the rows once data arrives.
				loadLawyers();
			}
		});

		this.lawyerListView.retryTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadLawyers();
			}
		});

		this.lawyerListView.footerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreLawyers();
			}
		});
	}

	/**
	 * 显示重试界面
	 */
	public void showRetryLayout() {
		this.lawyerListView.showRetryLayout();
	}
}
