/*
 * Lists the signed-in member's collected law cases, loading a first page and then further pages.
 * onResume and the refresh and retry taps go through loadLawCaseList, and the footer tap goes
 * through loadMoreLawCaseList. Both end in loadData, which requests GET_COLLECT_LIST_BY_TYPE with
 * the law case type on a background thread and gives a CollectLawCaseHandler this activity and a
 * mode. Results come back through addToListView or showRetryLayout.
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
import com.raltaro.fx.domain.CollectLawCase;
import com.raltaro.fx.domain.CollectType;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.collectHandlers.CollectLawCaseHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.CollectLawCaseListView;
import com.raltaro.fx.views.listViews.FxListView;

import java.util.List;

/**
 * 我的收藏的法律案例
 */
public class MyCollectLawCaseListActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;// 页面title
	private CollectLawCaseListView lawCaseListView;// 法律案例列表

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_law_case_list_page);
		findViews();
		bindEvents();
	}

	/**
	 * 未登录时跳转登录页, 否则刷新列表
	 */
	public void onResume() {
		// Because this runs on each resume, the list is fetched again after returning from any
		// other screen, not only on first creation.
		super.onResume();
		Member member = FxApp.getInstance().getCurrentUser();
		if (member == null) {
			Utils.gotoLoginPage(this);
		}
		else {
			loadLawCaseList();
		}
	}

	private void loadLawCaseList() {
		lawCaseListView.showProgressLayout();
		loadData("");
	}

	private void loadMoreLawCaseList() {
		lawCaseListView.showLoadingLayoutInFooter();
		// The id of the last shown collect record serves as the cursor for the next page.
		loadData(lawCaseListView.getLastCollectId());
	}

	/**载入法律案例列表数据*/
	private void loadData(String collectId) {
		InterfaceUrl url = InterfaceUtil.GET_COLLECT_LIST_BY_TYPE;
		Member currentUser = FxApp.getInstance().getCurrentUser();
		Msg msg = new Msg();
		msg.setMethod(url.getMethod());
		// Query parameters: type selects law cases, memberId the owner, and collectId the cursor,
		// which is empty for the first page.
		msg.setUrl(url.getUrl() + "&type=" + CollectType.LAW_CASE + "&memberId=" + currentUser.getMemberID() + "&collectId=" + collectId);
		// Example: loadData("") keeps COLLECT_LAW_CASE_LIST, while loadData("17") switches to
		// COLLECT_LAW_CASE_MORE.
		int type = CollectLawCaseHandler.COLLECT_LAW_CASE_LIST;
		if (!("".equals(collectId))) {
			type = CollectLawCaseHandler.COLLECT_LAW_CASE_MORE;
		}
		CollectLawCaseHandler handler = new CollectLawCaseHandler(this, type);
		new Thread(new Connection(msg, handler)).start();
	}

	/**初始化页面上的控件*/
	public void findViews() {
		this.backBtn = ((Button) findViewById(R.id.backBtn));
		this.refreshBtn = ((Button) findViewById(R.id.refreshBtn));
		this.pageTitleTv = ((TextView) findViewById(R.id.title));
		this.pageTitleTv.setText("我收藏的法律案例");
		this.lawCaseListView = ((CollectLawCaseListView) findViewById(R.id.my_collect_lawcase_list_view));
	}

	public void bindEvents() {
		this.backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		this.refreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Drops the current rows before the first page is requested again.
				lawCaseListView.clearData();
				loadLawCaseList();
			}
		});
		this.lawCaseListView.retryTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Retry reloads the first page without clearing; a first-page result clears the
				// rows in addToListView.
				loadLawCaseList();
			}
		});
		this.lawCaseListView.footerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreLawCaseList();
			}
		});
	}

	/**
	 * 载入数据 -> button: 刷新法律案例列表;
	 * @param lawCaseList 法律案例list
	 * @param type 载入方式: 1-刷新; 2-load更多
	 */
	public void addToListView(List<CollectLawCase> lawCaseList, int type) {
		String msg;
		// A null list signals a failed request and produces a short toast and the retry layout.
		if (lawCaseList == null) {
			msg = "载入失败";
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			this.lawCaseListView.showRetryLayout();
		}
		else {
			// Only a first-page result clears the list, so next-page results are appended at the
			// bottom.
			if (type == CollectLawCaseHandler.COLLECT_LAW_CASE_LIST) {
				this.lawCaseListView.clearData();
			}

			// Rows already shown are filtered out first, so a page made only of duplicates is
			// treated as empty.
			lawCaseList = this.lawCaseListView.removeRepeat(lawCaseList);

			if (lawCaseList.size() > 0) {
				this.lawCaseListView.addToListView(lawCaseList, FxListView.BOTTOM);
				this.lawCaseListView.showMsgInFooter();
			}
			else {
				// An empty next page hides the footer. An empty first page shows the retry layout
				// with a nothing-collected toast.
				if (type == CollectLawCaseHandler.COLLECT_LAW_CASE_MORE) {
					msg = "没有更多法律案例了";
					this.lawCaseListView.hideFooter();
				}
				else {
					msg = "您还没有收藏法律案例";
					this.lawCaseListView.showRetryLayout();
				}
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 显示重试界面.
	 */
	public void showRetryLayout() {
		this.lawCaseListView.showRetryLayout();
	}
}
