/*
 * Shows the signed-in member's collected laws and regulations through LawListView and
 * LawListHandler. Each load sends GET_COLLECT_LIST_BY_TYPE with the law type, the member id and a
 * collectId cursor on a new thread. LAW_SEARCH_RESULT marks a first-page load and LAW_LIST_OLDER a
 * next-page load. addToLawListView receives the result, clears the list only for a first page, and
 * flags every added law as a favourite.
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
import com.raltaro.fx.domain.CollectType;
import com.raltaro.fx.domain.Law;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.LawListHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.FxListView;
import com.raltaro.fx.views.listViews.LawListView;

import java.util.List;

/**
 * 我收藏的法律法规。
 */
public class MyCollectLawsActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private LawListView lawListView;// 法规列表

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laws_list_page);
		findViews();
		bindEvents();
	}

	/**
	 * 未登录时跳转登录页, 否则刷新列表
	 */
	public void onResume() {
		super.onResume();
		Member member = FxApp.getInstance().getCurrentUser();
		if (member == null) {
			Utils.gotoLoginPage(this);
		}
		else {
			// This runs on every resume, so the list is fetched again after returning from any
			// other screen.
			loadCollectLaws();
		}
	}

	/**
	 * 载入收藏的法规列表
	 */
	private void loadCollectLaws() {
		lawListView.showProgressLayout();
		// An empty cursor paired with LAW_SEARCH_RESULT asks for the first page, and
		// addToLawListView clears old rows when that result arrives.
		loadCollectLaws("", LawListHandler.LAW_SEARCH_RESULT);
	}

	/**
	 * 发送法规列表收藏请求到Server
	 * @param collectId 收藏法规id
	 */
	private void loadCollectLaws(String collectId, int type) {
		InterfaceUrl url = InterfaceUtil.GET_COLLECT_LIST_BY_TYPE;
		Msg msg = new Msg();
		msg.setMethod(url.getMethod());

		Member member = FxApp.getInstance().getCurrentUser();
		// The same three parameters as the other collect screens are sent, only in a different
		// order: memberId, type and collectId.
		msg.setUrl(url.getUrl() + "&memberId=" + member.getMemberID() + "&type=" + CollectType.LAW + "&collectId=" + collectId);

		LawListHandler handler = new LawListHandler(this, type);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * 载入数据 -> button: 刷新法规;
	 * @param lawList 法规list
	 * @param type 载入方式: 1-刷新; 其他-load更多
	 */
	public void addToLawListView(List<Law> lawList, int type) {
		// Restores the footer message before the result is applied; an empty next page hides the
		// footer again below.
		lawListView.showMsgInFooter();
		if (type == LawListHandler.LAW_SEARCH_RESULT) {
			lawListView.clearAll();
		}
		// Duplicates of rows already shown are removed. The check below treats a null or empty
		// result as no data.
		List<Law> dataList = lawListView.removeRepeatedItems(lawList);
		if (dataList != null && dataList.size() > 0) {
			for (Law law : dataList) {
				// Every item here comes from the member's collection, so each one is marked as a
				// favourite with 1 before it is displayed.
				law.setIsFavorite(1);
			}
			lawListView.addToListView(dataList, FxListView.BOTTOM);
		}
		else {
			// An empty first page shows the retry layout and a no-laws toast. An empty later page
			// hides the footer and shows a no-more toast.
			if (type == LawListHandler.LAW_SEARCH_RESULT) {
				lawListView.showRetryLayout();
				Toast.makeText(this, "没有法律法规", Toast.LENGTH_LONG).show();
			}
			else {
				lawListView.hideFooter();
				Toast.makeText(this, "没有更多法律法规", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 显示重试界面.
	 */
	public void showRetryLayout() {
		lawListView.showRetryLayout();
	}

	private void findViews() {
		lawListView = (LawListView) findViewById(R.id.law_list_view);
		this.backBtn = (Button) findViewById(R.id.backBtn);
		this.refreshBtn = (Button) findViewById(R.id.refreshBtn);
		TextView topTitleTv = (TextView) findViewById(R.id.title);
		topTitleTv.setText("法律法规");
	}

	private void bindEvents() {
		this.backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		this.refreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadCollectLaws();
			}
		});
		this.lawListView.retryTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadCollectLaws();
			}
		});
		this.lawListView.footerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("clicked the more item");
				// The next page starts after the last shown collect id and uses LAW_LIST_OLDER, so
				// the result is appended without clearing.
				loadCollectLaws(lawListView.getLastCollectId(), LawListHandler.LAW_LIST_OLDER);
			}
		});
	}
}
