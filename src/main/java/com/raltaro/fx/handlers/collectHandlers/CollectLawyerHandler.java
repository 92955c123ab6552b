/*
 * Loads the user's collected lawyers and passes them to the collected-lawyer screen's
 * initListView, for both a first load (1) and loading more (2). Error and failure run the base
 * handling, then show the retry layout only for code 1.
 */
package com.raltaro.fx.handlers.collectHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.collectActivities.MyCollectLawyerListActivity;
import com.raltaro.fx.domain.CollectLawyer;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的律师
 */
public class CollectLawyerHandler extends AbstractResultHandler {

	public final static int COLLECT_LAWYER_LIST = 1;
	public final static int COLLECT_LAWYER_MORE = 2;

	public CollectLawyerHandler(Activity activity, int what) {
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

	public void dealError() {
		switch (what) {
		case COLLECT_LAWYER_LIST:
			((MyCollectLawyerListActivity) activity).showRetryLayout();
			break;
		}
	}

	@Override
	public void success(Result result) {
		List<CollectLawyer> lawyerList = new ArrayList<CollectLawyer>();
		String json = result.getData();
		// A blank reply leaves the empty list created above, so the screen gets an empty list
		// rather than null.
		if (Utils.isBlankResult(json)) {
			Log.d("AskListHandler", "没有新的数据：" + json);
		} else {
			// This parse is not wrapped in a try, so malformed JSON throws out of success, and
			// initListView is not called.
			lawyerList = JSON.parseArray(json, CollectLawyer.class);
		}
		switch (what) {
		case COLLECT_LAWYER_LIST:
		case COLLECT_LAWYER_MORE:
			((MyCollectLawyerListActivity) activity).initListView(lawyerList, what);
			break;
		}
	}
}
