/*
 * Lists the signed-in member's collected legal-knowledge items a page at a time. loadData requests
 * GET_COLLECT_LIST_BY_TYPE with the knowledge type, the member id and a collectId cursor on a new
 * thread, and hands a CollectKnowledgeHandler this activity and a mode constant. addToListView and
 * showRetryLayout are the public methods that take the outcome. An empty cursor loads the first
 * page and replaces the list, while the last shown id loads the next page and appends.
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
import com.raltaro.fx.domain.CollectKnowledge;
import com.raltaro.fx.domain.CollectType;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.collectHandlers.CollectKnowledgeHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.CollectKnowledgeListView;

import java.util.List;

/**
 * 我收藏的法律知识列表
 */
public class MyCollectKnowledgeListActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private CollectKnowledgeListView knowledgeListView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_knowledge_list_page);
		findViews();
		bindEvents();
	}

	/**
	 * 未登录时跳转登录页, 否则刷新列表
	 */
	public void onResume() {
		// This runs on every return to the foreground, including after the login page, so each
		// resume fetches the first page again for a signed-in member.
		super.onResume();
		Member member = FxApp.getInstance().getCurrentUser();
		if (member == null) {
			Utils.gotoLoginPage(this);
		}
		else {
			loadKnowledgeList();
		}
	}

	private void findViews() {
		this.backBtn = (Button) findViewById(R.id.backBtn);
		this.refreshBtn = (Button) findViewById(R.id.refreshBtn);
		TextView topTitleTv = (TextView) findViewById(R.id.title);
		topTitleTv.setText("我收藏的法律知识");

		this.knowledgeListView = (CollectKnowledgeListView) findViewById(R.id.knowledge_list_view);
	}

	private void bindEvents() {
		this.backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		this.refreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the adapter at once so old rows vanish before the first page is requested
				// again.
				knowledgeListView.resetAdapter();
				loadKnowledgeList();
			}
		});

		this.knowledgeListView.retryTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No reset here; a first-page result resets the adapter in addToListView anyway.
				loadKnowledgeList();
			}
		});

		this.knowledgeListView.footerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadKnowledgeListMore();
			}
		});
	}

	private void loadKnowledgeList() {
		this.knowledgeListView.showProgressLayout();
		loadData("");
	}

	protected void loadKnowledgeListMore() {
		this.knowledgeListView.showLoadingLayoutInFooter();
		loadData(this.knowledgeListView.getLastCollectId());
	}

	private void loadData(String collectId) {
		// A null cursor becomes empty, so it selects the first-page mode below and no literal null
		// reaches the URL.
		if (collectId == null)
			collectId = "";
		InterfaceUrl url = InterfaceUtil.GET_COLLECT_LIST_BY_TYPE;
		Member currentUser = FxApp.getInstance().getCurrentUser();
		Msg msg = new Msg();
		msg.setUrl(url.getUrl() + "&type=" + CollectType.KNOWLEDGE + "&memberId=" + currentUser.getMemberID() + "&collectId=" + collectId);
		msg.setMethod(url.getMethod());
		// The mode follows the cursor: "" gives COLLECT_KNOWLEDGE_LIST, while a last id such as
		// "42" gives COLLECT_KNOWLEDGE_MORE.
		int type = CollectKnowledgeHandler.COLLECT_KNOWLEDGE_LIST;
		if (!("".equals(collectId))) {
			type = CollectKnowledgeHandler.COLLECT_KNOWLEDGE_MORE;
		}

		CollectKnowledgeHandler handler = new CollectKnowledgeHandler(this, type);
		// The request runs off the UI thread, and the handler carries the mode chosen above back
		// with the result.
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * 载入数据 -> button: 刷新法律知识列表;
	 * @param knowledgeList 法律知识list
	 * @param type 载入方式: 1-刷新; 2-load更多
	 */
	public void addToListView(List<CollectKnowledge> knowledgeList, int type) {
		String msg;
		// A null list marks a failed load and produces a long toast plus the retry layout.
		if (knowledgeList == null) {
			msg = "载入失败";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			this.knowledgeListView.showRetryLayout();
		}
		else {
			if (type == CollectKnowledgeHandler.COLLECT_KNOWLEDGE_LIST) {
				this.knowledgeListView.resetAdapter();
			}

			// The list is filtered against rows already shown, and the size test below uses the
			// filtered list, so a page made only of duplicates counts as empty.
			knowledgeList = this.knowledgeListView.removeRepeat(knowledgeList);

			if (knowledgeList.size() > 0) {
				this.knowledgeListView.addToListView(knowledgeList);
				this.knowledgeListView.showMsgInFooter();
			}
			else {
				// When the list is empty after a next-page load, the footer is hidden. When it is
				// empty on a first load, the retry layout is shown with a nothing-collected
				// message.
				if (type == CollectKnowledgeHandler.COLLECT_KNOWLEDGE_MORE) {
					msg = "没有更多法律知识了";
					this.knowledgeListView.hideFooter();
				}
				else {
					msg = "您还没有收藏法律知识";
					this.knowledgeListView.showRetryLayout();
				}
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 显示重试界面.
	 */
	public void showRetryLayout() {
		this.knowledgeListView.showRetryLayout();
	}
}
