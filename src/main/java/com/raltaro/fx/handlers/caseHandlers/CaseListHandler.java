/*
 * Turns a reply into a list of cases and delivers it to whichever of six case-list screens owns
 * this handler, along with the request kind in what and a success flag. Error and failure each run
 * the base class handling, then deliver a null list with the flag false. A blank or unparseable
 * reply still counts as success and delivers an empty list.
 */
package com.raltaro.fx.handlers.caseHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.caseActivities.CaseAllActivity;
import com.raltaro.fx.activities.caseActivities.CaseLocalActivity;
import com.raltaro.fx.activities.caseActivities.CaseSearchResultActivity;
import com.raltaro.fx.activities.caseActivities.LawyerCaseListActivity;
import com.raltaro.fx.activities.caseActivities.MemberCaseListActivity;
import com.raltaro.fx.activities.caseActivities.StatusCaseListActivity;
import com.raltaro.fx.domain.Case;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取案例列表
 */
public class CaseListHandler extends AbstractResultHandler {

	/**
	 * Request kinds passed in what are initial load, newer page and older page. For any other
	 * value, callBack does nothing.
	 */
	public final static int CASE_LIST = 1;
	public final static int CASE_LIST_NEWER = 2;
	public final static int CASE_LIST_OLDER = 3;


	
	public CaseListHandler(Activity activity, int what) {
		super(activity, what);
	}
	
	
	@Override
	public void error(Result result) {
		super.error(result);
		callBack(null,false);
	}
	
	@Override
	public void failed(Result result) {
		super.failed(result);
		callBack(null,false);
	}
	
	@Override
	public void success(Result result) {
		List<Case> caseList = new ArrayList<Case>();
		String json = result.getData();
		if (Utils.isBlankResult(json)) {
			Log.d("CaseListHandler", "没有新的数据：" + json);
		} else {
			try{
				// If parsing throws, caseList keeps the empty list created above, so the screen
				// receives an empty list rather than null.
				caseList = JSON.parseArray(json, Case.class);
			}catch(Exception e){
				Log.d("CaseListHandler", "json数据不规范：" + json);
			}
			
		}
		callBack(caseList,true);
	}
	
	
	private void callBack(List<Case> caseList,boolean succeed){
		switch (what) {
		case CASE_LIST:
		case CASE_LIST_NEWER:
		case CASE_LIST_OLDER:
			// The exact runtime class is compared, so a subclass of one of these screens, or any
			// other activity, receives no callback.
			if(activity.getClass()==MemberCaseListActivity.class){
				((MemberCaseListActivity) activity).addToListView(caseList, what,succeed);
			}else if(activity.getClass()==LawyerCaseListActivity.class){
				((LawyerCaseListActivity) activity).addToListView(caseList, what,succeed);
			}else if(activity.getClass()==StatusCaseListActivity.class){
				((StatusCaseListActivity) activity).addToListView(caseList, what,succeed);
			}else if(activity.getClass()==CaseSearchResultActivity.class){
				((CaseSearchResultActivity) activity).addToListView(caseList, what,succeed);
			}else if(activity.getClass()==CaseAllActivity.class){
				((CaseAllActivity) activity).addToListView(caseList, what,succeed);
			}else if(activity.getClass()==CaseLocalActivity.class){
				((CaseLocalActivity) activity).addToListView(caseList, what,succeed);
			}
			break;
		}
	}
}
