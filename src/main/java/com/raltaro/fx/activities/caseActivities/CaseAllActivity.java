/*
 * The "all cases" tab of a grouped case-list screen. It highlights its own tab, wires the other
 * tabs to open their activities inside the group, and fetches case lists from the server on a
 * worker thread. The first load asks for the newest cases with an empty caseId, and "load more"
 * asks for older cases before the last id that the list holds.
 */
package com.raltaro.fx.activities.caseActivities;

import android.content.Intent;
import android.view.View;

import com.raltaro.fx.R;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.handlers.caseHandlers.CaseListHandler;
import com.raltaro.fx.utils.Utils;

public class CaseAllActivity extends CaseListInGroupActivity {	
	public static final String activityId = "CaseAllActivity";
	
	@Override
	void initTopToolbar() {
		// Only the all-cases tab gets the selected background, and it has no listener of its own.
		// Each other tab starts its activity in the group under its own id, with this activity's
		// id as the second argument.
		tvAllCases.setBackgroundResource(R.drawable.s_title_sel_bg);	
		
		tvLocalCases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseAllActivity.this, CaseLocalActivity.class);
				startActivityInGroup("CaseLocalActivity", "CaseAllActivity", intent);
			}
		});
	
		tvSubmitCase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseAllActivity.this, SubmitCaseActivity.class);
				startActivityInGroup("SubmitCaseActivity", "CaseAllActivity", intent);
			}
		});
		
		
		tvSearchCases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseAllActivity.this, CaseSearchActivity.class);
				startActivityInGroup("CaseSearchActivity", "CaseAllActivity", intent);
			}
		});
		
	}
	
	@Override
	void loadCases() {			
		loadCases(CaseListHandler.CASE_LIST_NEWER, "");
		caseListView.showProgressLayout();	
	}
	
	@Override
	void loadMoreCases() {	
		// Paging starts from the last case id currently in the list, and the OLDER flag tells the
		// handler how to treat the result.
		loadCases(CaseListHandler.CASE_LIST_OLDER, caseListView.getLastCaseId());	
		caseListView.showLoadingLayoutInFooter();	
	}
	
	private void loadCases(int loadFlag, String caseId) {
		//request the case list from the server
		InterfaceUrl url = InterfaceUtil.GET_CASE_LIST;		
		Msg msg = new Msg();		
		msg.setMethod(url.getMethod());
		// A blank id becomes an empty parameter. For example, "105" gives "&caseId=105", while the
		// first load sends "&caseId=".
		msg.setUrl(url.getUrl() + "&caseId=" + (Utils.isBlank(caseId) ? "" : caseId));		
		CaseListHandler handler = new CaseListHandler(this, loadFlag);		
		new Thread(new Connection(msg, handler)).start();
	}
}
