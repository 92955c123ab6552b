/*
 * Loads the user's collected legal cases and passes them to the collection list screen, with what
 * telling a first load (1) from loading more (2). Error and failure run the base handling, then
 * show a retry layout only for a first load.
 */
package com.raltaro.fx.handlers.collectHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.collectActivities.MyCollectLawCaseListActivity;
import com.raltaro.fx.domain.CollectLawCase;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的法律案例
 */
public class CollectLawCaseHandler extends AbstractResultHandler {

	public final static int COLLECT_LAW_CASE_LIST = 1;
	public final static int COLLECT_LAW_CASE_MORE = 2;

	public CollectLawCaseHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void error(Result result) {
		super.error(result);
		dealError();
	}

	@Override
	public void failed(Result result) {
		super.failed(result);
		dealError();
	}

	/**
	 * Only a failed first load offers a retry, which would otherwise leave an empty screen. A
	 * failed load-more keeps the items already shown.
	 */
	public void dealError() {
		switch (what) {
		case COLLECT_LAW_CASE_LIST:
			((MyCollectLawCaseListActivity) activity).showRetryLayout();
			break;
		}
	}

	@Override
	public void success(Result result) {
		String json = result.getData();
		List<CollectLawCase> lawCaseList = null;
		try {
			// A blank reply becomes an empty list. If parsing throws, the list stays null and
			// addToListView receives null.
			if (Utils.isBlankResult(json)) {
				lawCaseList = new ArrayList<CollectLawCase>();
			} else {
				lawCaseList = JSON.parseArray(json, CollectLawCase.class);
			}
		} catch (Exception e) {
			Log.e("CollectLawHandler", "JSON数据不合法：" + json);
			e.printStackTrace();
		}
		switch (what) {
		case COLLECT_LAW_CASE_LIST:
		case COLLECT_LAW_CASE_MORE:
			((MyCollectLawCaseListActivity) activity).addToListView(
					lawCaseList, what);
			break;
		}
	}
}
