/*
 * Parses a LawCase list from the response and routes it by the handler's what code and the exact
 * activity class: list screens for the first load and for newer and older pages, or the detail
 * screen. A first item whose lawCaseId is not positive is treated as no results. Errors and
 * failures show the base toast and then, only for the first-load code, the screen's try-again
 * layout.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseClassificationActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSearchResultActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSpotNewsActivity;
import com.raltaro.fx.domain.LawCase;
import com.raltaro.fx.utils.CollectListHelper;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class LawCaseHandler extends AbstractResultHandler {

	public static final int LAW_CASE_LIST_ACTIVITY = 1;

	public static final int LAW_CASE_LIST_NEWER = 2;

	public static final int LAW_CASE_LIST_OLDER = 3;

	public static final int LAW_CASE_ITEM_INFO = 4;

	public LawCaseHandler(Activity activity, int what) {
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
	 * Only LAW_CASE_LIST_ACTIVITY has a retry path; for the newer, older and item-info codes, an
	 * error shows only the toast.
	 */
	public void dealError() {
		switch (what) {
		case LAW_CASE_LIST_ACTIVITY:
			if( activity.getClass().equals(LawCaseSpotNewsActivity.class)){
				((LawCaseSpotNewsActivity) activity).showTryAgainLayout();
			}else if ( activity.getClass().equals(LawCaseClassificationActivity.class)){
				((LawCaseClassificationActivity) activity).showTryAgainLayout();
			}else if ( activity.getClass().equals(LawCaseSearchResultActivity.class)) {
				((LawCaseSearchResultActivity) activity).showTryAgainLayout();
			}else {
				Log.d("dealError:", "wrong activity class");
			}
			break;
		}
	}

	@Override
	public void success(Result result) {

		String json = result.getData();

		List<LawCase> domainList = JSON.parseArray(json, LawCase.class);

		Log.d("Lawcase list", "" + domainList.size());
		
		// A first element with lawCaseId <= 0 counts as no result, so the views receive an empty
		// list (as they do for an empty array).
		if(domainList.size()>0 && domainList.get(0).getLawCaseId()<=0){
			Log.d("There is no result." , "n");
			domainList.clear();
		}
		
		// The same json read as CollectListHelper gives the collect id of the last item, from which
		// a list of favourites goes on.
		List<CollectListHelper> clhList = JSON.parseArray(json, CollectListHelper.class);
		int collectId = clhList.size() > 0 ? clhList.get(clhList.size() - 1).getCollectId() : 0;
		// The collect id reaches only the search-result screen. It is set before the list is
		// shown, and only when it is positive.
		if (collectId > 0 && activity.getClass().equals(LawCaseSearchResultActivity.class)) {
			((LawCaseSearchResultActivity) activity).setCollectId(collectId);
		}

		switch (what) {

		case LAW_CASE_LIST_ACTIVITY:

			// The spot-news and search-result screens also receive what; the classification screen
			// receives only the list.
			if (activity.getClass().equals(LawCaseSpotNewsActivity.class)) {
				((LawCaseSpotNewsActivity) activity).initListView(domainList, what);
			}else if( activity.getClass().equals(LawCaseClassificationActivity.class)){
				((LawCaseClassificationActivity) activity).initListView(domainList);
			}else if (activity.getClass().equals(LawCaseSearchResultActivity.class)) {
				((LawCaseSearchResultActivity) activity).initListView(domainList, what);
			}else  {
				Log.d("dealError:", "wrong activity class");
			}

			break;

		// LAW_CASE_LIST_NEWER falls through to LAW_CASE_LIST_OLDER, so both take one branch, which
		// matches the first-load branch above.
		case LAW_CASE_LIST_NEWER:

		case LAW_CASE_LIST_OLDER:

			if (activity.getClass().equals(LawCaseSpotNewsActivity.class)) {
				((LawCaseSpotNewsActivity) activity).initListView(domainList, what);
			}else if( activity.getClass().equals(LawCaseClassificationActivity.class)){
				((LawCaseClassificationActivity) activity).initListView(domainList);
			}else if (activity.getClass().equals(LawCaseSearchResultActivity.class)) {
				((LawCaseSearchResultActivity) activity).initListView(domainList, what);
			}else  {
				Log.d("dealError:", "wrong activity class");
			}

			break;

		case LAW_CASE_ITEM_INFO:

			// The if has no braces and guards only the next line; the whole list is passed, not
			// just its first item.
			if( activity.getClass().equals(LawCaseItemInfActivity.class))
			((LawCaseItemInfActivity) activity).addToViews(domainList);
			break;

		// Any other code does nothing, even though the list has been parsed.
		default:
			break;
		}

	}
}
