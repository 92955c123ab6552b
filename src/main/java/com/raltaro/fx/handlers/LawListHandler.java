/*
 * Routes the outcome of law-list requests back to the screen that started them. success turns the
 * response data into a list of Law objects, then picks the activity method using two things: the
 * request code in what, and the activity's exact runtime class. Because the class must match
 * exactly, a subclass of a listed activity matches no branch. failed and error run the superclass
 * handling first, then dealError shows a retry layout on the screens that offer one. An unmatched
 * code or class only logs, or does nothing.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.collectActivities.MyCollectLawsActivity;
import com.raltaro.fx.activities.lawActivities.LawItemInfActivity;
import com.raltaro.fx.activities.lawActivities.LawsClassificationActivity;
import com.raltaro.fx.activities.lawActivities.LawsListActivity;
import com.raltaro.fx.activities.lawActivities.LawsSpotNewsActivity;
import com.raltaro.fx.domain.Law;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 法律法规列表处理类
 *
 */
public class LawListHandler extends AbstractResultHandler {

	/**
	 * Request code for a first load or search of a law list; on failure it is also the code that
	 * brings up a retry layout on all four list screens.
	 */
	public static final int LAW_SEARCH_RESULT = 1;
	
	/**
	 * Request code for a single law's details; only LawItemInfActivity receives the list through
	 * addToViews instead of addToLawListView.
	 */
	public static final int LAW_ITEM_INFO = 2;
	
	/**
	 * Request code for loading older entries; dealError has no case for it, so a failure with this
	 * code gets only the superclass handling.
	 */
	public static final int LAW_LIST_OLDER = 4;

	public LawListHandler(Activity activity,int what) {
		super(activity,what);
	}

	@Override
	public void failed(Result result) {
		super.failed(result);
		dealError();
	}

	@Override
	public void error(Result result) {
		super.error(result);
		dealError();
	}
	
	/**
	 * Only LAW_SEARCH_RESULT and LAW_ITEM_INFO lead to a retry layout. LAW_ITEM_INFO does so only
	 * for the spot-news and classification screens, not for the list or collection screens.
	 */
	private void dealError() {
		switch(what){
		case LAW_SEARCH_RESULT:
			if(activity.getClass() == LawsListActivity.class){
				((LawsListActivity)activity).showRetryLayout();
			}else if(activity.getClass() == LawsSpotNewsActivity.class){
				((LawsSpotNewsActivity)activity).showRetryLayout();
			}else if(activity.getClass() == LawsClassificationActivity.class){
				((LawsClassificationActivity)activity).showRetryLayout();
			}else if(activity.getClass() == MyCollectLawsActivity.class){
				((MyCollectLawsActivity)activity).showRetryLayout();
			}else{
				Log.d("LawListHandler", "ERROR:no such class!");
			}
			break;
		case LAW_ITEM_INFO:
			if(activity.getClass() == LawsSpotNewsActivity.class){
				((LawsSpotNewsActivity)activity).showRetryLayout();
			}else if(activity.getClass() == LawsClassificationActivity.class){
				((LawsClassificationActivity)activity).showRetryLayout();
			}else{
				Log.d("LawListHandler", "ERROR:no such class!");
			}
			break;
		}
	}

	@Override
	public void success(Result result) {
		String json = result.getData();
		List<Law> lawList = new ArrayList<Law>();
		// A blank result keeps the empty list, so each screen still gets a non-null list and can
		// treat it as no new data.
		if(Utils.isBlankResult(json)){
			Log.d("AskListHandler", "没有新的数据："+json);
		}else{
			lawList = JSON.parseArray(json, Law.class);
		}
		switch(what){
		case LAW_SEARCH_RESULT:
			// LawsSpotNewsActivity's method takes no request code, so it cannot tell which request
			// produced the list; the other screens get what passed through.
			if(activity.getClass() == LawsListActivity.class){
				((LawsListActivity)activity).addToLawListView(lawList,what);
			}else if(activity.getClass() == LawsSpotNewsActivity.class){
				((LawsSpotNewsActivity)activity).addToLawListView(lawList);
			}else if(activity.getClass() == LawsClassificationActivity.class){
				((LawsClassificationActivity)activity).addToLawListView(lawList,what);
			}else if(activity.getClass() == MyCollectLawsActivity.class){
				((MyCollectLawsActivity)activity).addToLawListView(lawList,what);
			}else{
				Log.d("LawListHandler", "ERROR:no such class!");
			}
			break;
		// Unlike the other cases, no log is written here when the activity matches none of these
		// classes.
		case LAW_LIST_OLDER:
			if(activity.getClass() == LawsClassificationActivity.class){
				((LawsClassificationActivity)activity).addToLawListView(lawList,what);
			}else if(activity.getClass() == LawsListActivity.class){
				((LawsListActivity)activity).addToLawListView(lawList,what);
			}else if(activity.getClass() == MyCollectLawsActivity.class){
				((MyCollectLawsActivity)activity).addToLawListView(lawList,what);
			}
			break;
		case LAW_ITEM_INFO:
			if(activity.getClass() == LawsListActivity.class){
				((LawsListActivity)activity).addToLawListView(lawList,what);
			}else if(activity.getClass() == LawsSpotNewsActivity.class){
				((LawsSpotNewsActivity)activity).addToLawListView(lawList);
			}else if(activity.getClass() == LawsClassificationActivity.class){
				((LawsClassificationActivity)activity).addToLawListView(lawList,what);
			}else if(activity.getClass() == LawItemInfActivity.class){
				((LawItemInfActivity)activity).addToViews(lawList);
			}else{
				Log.d("LawListHandler", "ERROR:no such class!");
			}
			break;
		default:
			break;
		}
	}
}
