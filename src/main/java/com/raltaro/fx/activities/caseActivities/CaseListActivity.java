/*
 * Base class for full-screen case lists. Subclasses supply the four abstract loaders and the
 * title, and addToListView applies a server result to caseListView according to its message type.
 * onCreate looks up the views, lets the subclass set the title, and then wires the back, refresh,
 * retry and footer taps; onResume loads the first page each time the page shows. addToListView
 * chooses between showing retry, showing a footer message, or merging new cases at the top or
 * bottom of the list.
 */
package com.raltaro.fx.activities.caseActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.domain.Case;
import com.raltaro.fx.handlers.caseHandlers.CaseListHandler;
import com.raltaro.fx.views.listViews.CaseListView;
import com.raltaro.fx.views.listViews.FxListView;

import java.util.List;

public abstract class CaseListActivity extends FxActivity {

	public Button btnBack; // 返回按钮
	public Button btnRefresh; // 刷新按钮
	public TextView tvPageTitle; // 页面标题
	public CaseListView caseListView; // 案件列表控件

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_list_page);

		findViews();
		// setPageTitle runs after findViews, so the subclass can write into tvPageTitle.
		setPageTitle();
		bindEvents();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 加载第一页案件
		loadCases();
	}

	/**
	 * 查找页面控件
	 */
	private void findViews() {
		btnBack = (Button) findViewById(R.id.backBtn);
		btnRefresh = (Button) findViewById(R.id.refreshBtn);
		tvPageTitle = (TextView) findViewById(R.id.title);
		caseListView = (CaseListView) findViewById(R.id.case_list_view);
	}

	/**
	 * 为页面控件绑定事件
	 */
	private void bindEvents() {
		// 为返回按钮绑定监听器
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 为刷新按钮绑定监听器
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCases();
			}
		});

		// 为重试添加监听器，点击重试，重新加载案件
		caseListView.retryTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCases();
			}
		});

		// 为页节布局添加监听器，点击加载更多
		caseListView.footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreCases();
			}

		});
	}

	/**
	 * 根据从服务器获得的结果更新列表视图
	 * 
	 * @param caseList
	 *            从服务器获得的案件列表
	 * @param what
	 *            不同的消息类型（2：刷新，3：加载更多）
	 * @param resultState
	 *            服务器返回结果的状态
	 */
	public void addToListView(List<Case> caseList, int what, boolean resultState) {
		// 如果结果错误，则根据消息属性显示相应内容
		if (resultState == false) {
			// 如果是加载更多，在页节显示错误信息
			if (what == CaseListHandler.CASE_LIST_OLDER) {
				// A failed load-more keeps the rows already shown and changes only the footer; a
				// failed refresh or first load replaces the list with the retry layout.
				caseListView.showMsgInFooter();
			}
			// 如果是刷新或第一次加载 显示重试
			else {
				caseListView.showRetryLayout();
			}

		} else {
			// 如果是刷新，则清除原来列表中的所有案件
			if (what == CaseListHandler.CASE_LIST_NEWER) {
				// A refresh empties the list before merging, so the returned page replaces the
				// list instead of adding to it.
				caseListView.clearListView();
			}

			// 如果返回多于0条案件，添加案件到列表视图
			if (caseList != null) {

				// 去除重复案件
				int count = caseList.size();
				List<Case> list = caseListView.removeRepeated(caseList);

				if (list.size() > 0) {

					// 判断添加到案件列表的位置，若是加载更多，添加到列表末尾，若是刷新，添加到列表头部
					int toWhere = FxListView.BOTTOM;

					if (what == CaseListHandler.CASE_LIST_NEWER) {
						toWhere = FxListView.TOP;
					}
					// 如果是加载更多，在页节显示信息；其他情况显示案件列表
					else if (what == CaseListHandler.CASE_LIST_OLDER) {
						caseListView.showMsgInFooter();
					} else {
						caseListView.showListView();
					}

					// A page holds 10 cases, and the count is taken before duplicates are removed,
					// so a full page with a repeat still keeps the footer.
					if (count < FxListView.ONE_PAGE_SEIZE) {
						// 案件数量小于一页，隐藏页节
						caseListView.hideFooter();
					} else {
						// 案件数量满一页说明可能这不是最后一页
						caseListView.showMsgInFooter();
					}

					// 显示案件列表
					caseListView.showListView();
					// 将获得的案件添加到案件列表
					caseListView.addCaseListToListView(list, toWhere);
					// Returning here means the no-result branch below, with its toast, runs only
					// when nothing new was added.
					return;
				}
			}

			// 如果没有结果，且是刷新或第一次加载，显示重试
			if (what == CaseListHandler.CASE_LIST_OLDER) {
				// 如果是加载更多请求，隐藏页节即可
				caseListView.hideFooter();
			} else {
				// 显示重试
				caseListView.showRetryLayout();
			}

			// 输出未找到案件
			Toast.makeText(CaseListActivity.this, "没有案件委托", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The abstract methods are package-private, so subclasses that implement them must live in
	 * this package.
	 */
	abstract void loadCases(); // 加载第一页案件

	abstract void loadMoreCases(); // 加载更多案件，即加载第n页案件

	abstract void refreshCases(); // 刷新案件，即加载第一页案件

	abstract void setPageTitle(); // 设置页面标题，用于不同案件页面不同标题
}
