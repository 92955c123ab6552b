/*
 * Parses a Knowledge list from the response and sends it to the screen picked by the handler's
 * what code: a list screen chosen by its exact activity class, the main screen, or a detail
 * screen. The same json is also read as CollectListHelper to get the collectId of the last entry,
 * which only the search-result screen receives. Errors and failures use the base toasts.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseListActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeClassificationActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeSearchResultActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeSpotNewsActivity;
import com.raltaro.fx.domain.Knowledge;
import com.raltaro.fx.utils.CollectListHelper;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeHandler extends AbstractResultHandler {

	public static final int KNOW_CAS_LIST_ACTIVITY = 1;
	
	public static final int INDEX_KNOWLEDGES = 2;

	public static final int KNOWLEDGE_INFO = 3;
	
	public KnowledgeHandler(Activity activity, int what) {
		super(activity, what);
	}
	
	public void success(Result result) {
		
		String json = result.getData();
		
		List<Knowledge> domainList = new ArrayList<Knowledge>();
		
		// A blank or empty result gives an empty list.
		if (!Utils.isBlankResult(json) && !Utils.isBlank(json)) {
			domainList = JSON.parseArray(json, Knowledge.class);
		}
		
		Log.d("Knowledge list", "" + domainList.size());
		
		// Reads the same json a second time, independently of the first parse; the null check
		// below covers input that yields a null list.
		List<CollectListHelper> clhList = JSON.parseArray(json,
				CollectListHelper.class);
		
		int collectId = 0;
		
		// The last entry's collect id is taken, so entries with ids 7, 9 and 12 give 12; an empty
		// or null list leaves 0.
		if (clhList != null && clhList.size() > 0) {
			CollectListHelper clh = clhList.get(clhList.size() - 1);
			collectId = clh.getCollectId();
		}

		switch ( what ){
		
		case KNOW_CAS_LIST_ACTIVITY:
			
			// getClass().equals matches only the exact class, so a subclass of these activities
			// passes every branch and gets nothing.
			if( activity.getClass().equals(KnowledgeSpotNewsActivity.class)){
				((KnowledgeSpotNewsActivity) activity).initListView(domainList);
				
			}else if( activity.getClass().equals(KnowledgeSearchResultActivity.class)){
				// A value of 0 means no id was found, so the screen's stored id is left unchanged;
				// when set, it is set before initListView runs.
				if (collectId > 0) {
					((KnowledgeSearchResultActivity) activity).setCollectId(collectId);
				}
				((KnowledgeSearchResultActivity) activity).initListView(domainList);
				
			}else if( activity.getClass().equals(KnowledgeClassificationActivity.class)){
				((KnowledgeClassificationActivity) activity).initListView(domainList);
			}else if( activity.getClass().equals(KnowCaseListActivity.class)){
				((KnowCaseListActivity) activity).initListView(domainList);
			}
		
			break;
			
		// The cast requires activity to be a MainActivity.
		case INDEX_KNOWLEDGES:
			
			((MainActivity)activity).addToKnowledgeListView(domainList);
			
			break;
			
		// Only the first element is shown; none (null) for an empty list.
		case KNOWLEDGE_INFO:
			
			((KnowCaseItemInfActivity)activity).setToView(domainList.size() > 0 ? domainList.get(0) : null);
			
			break;
		}
	}
}
