/*
 * Lists cases for the user's current city inside the activity group, marks the local tab as
 * selected, and routes the other tabs through startActivityInGroup with this page's id. loadCases
 * and loadMoreCases both delegate to the private loadCases(what, caseId). That method builds the
 * local-case request from the city id and a paging case id and runs it on a new thread, with a
 * CaseListHandler tagged NEWER for the first page or OLDER for more.
 */
package com.raltaro.fx.activities.caseActivities;

import android.content.Intent;
import android.view.View;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.handlers.caseHandlers.CaseListHandler;
import com.raltaro.fx.utils.Utils;

public class CaseLocalActivity extends CaseListInGroupActivity {

	public static final String activityId = "CaseLocalActivity";

	@Override
	void initTopToolbar() {
		// 将本地案件关键字设为选中
		tvLocalCases.setBackgroundResource(R.drawable.s_title_sel_bg);

		// 为全部案件绑定点击事件
		tvAllCases.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到全部案件
				Intent intent = new Intent(CaseLocalActivity.this,
						CaseAllActivity.class);
				startActivityInGroup("CaseAllActivity",
						activityId, intent);
			}
		});

		// 为提交委托绑定点击事件
		tvSubmitCase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到提交委托页面
				Intent intent = new Intent(CaseLocalActivity.this,
						SubmitCaseActivity.class);
				startActivityInGroup("SubmitCaseActivity",
						activityId, intent);
			}
		});

		// 为搜索跳转绑定点击事件
		tvSearchCases.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到搜索页面
				Intent intent = new Intent(CaseLocalActivity.this,
						CaseSearchActivity.class);
				startActivityInGroup("CaseSearchActivity",
						activityId, intent);
			}
		});
	}

	@Override
	void loadCases() {
		// An empty caseId asks for the first page, and the progress layout covers the list while
		// the request runs.
		loadCases(CaseListHandler.CASE_LIST_NEWER, "");
		caseListView.showProgressLayout();
	}

	@Override
	void loadMoreCases() {
		// The id of the last case shown marks where the next page starts, and the footer shows a
		// loading state in the meantime.
		loadCases(CaseListHandler.CASE_LIST_OLDER, caseListView.getLastCaseId());
		caseListView.showLoadingLayoutInFooter(); // 进度条显示布局
	}

	/**
	 * 按城市获得案件列表
	 * 
	 * @param what
	 *            消息属性
	 * @param caseId
	 *            页标记，当前列表中最后一个案件的id
	 */
	private void loadCases(final int what, String caseId) {
		// 获得城市Id
		String cityId = "";
		// With no current city, cityId stays empty and is sent as an empty parameter.
		City city = FxApp.getInstance().getCurrentCity();
		if (city != null) {
			cityId = city.getCityID() + "";
		}

		// 接口
		InterfaceUrl url = InterfaceUtil.GET_LOCAL_CASE_LIST;
		Msg msg = new Msg();
		msg.setMethod(url.getMethod());
		// A blank caseId is sent as an empty value, so both parameters are always present in the
		// URL.
		msg.setUrl(url.getUrl() + "&cityId=" + cityId + "&caseId="
				+ (Utils.isBlank(caseId) ? "" : caseId));

		// 分发消息
		CaseListHandler handler = new CaseListHandler(this, what);
		// The handler is created on the calling UI thread, and only the request runs on the new
		// thread.
		new Thread(new Connection(msg, handler)).start();
	}
}
