/*
 * Shows a list of law cases fetched from the server and lets the user page back through older
 * ones. onCreate wires the views and sends a first request. Each request builds a Msg from
 * InterfaceUtil.GET_LAW_CASE_LIST and runs a Connection on a new thread, with a LawCaseHandler
 * bound to this activity. Results come back through initListView and showTryAgainLayout. The last
 * non-empty batch is kept in lawCaseList to key the next "more" request, and a case left in the
 * static FxApp.lawCase is applied to the list on resume.
 */
package com.raltaro.fx.activities.lawCaseActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.raltaro.fx.domain.LawCase;
import com.raltaro.fx.handlers.LawCaseHandler;
import com.raltaro.fx.views.listViews.LawCaseListView;

import java.util.ArrayList;
import java.util.List;

public class LawCaseSpotNewsActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;
	
	private LawCaseListView lawCaseListView;
	/**
	 * Starts empty, so a "more" request sent before any batch arrives carries an empty lcid.
	 */
	private List<LawCase> lawCaseList = new ArrayList<LawCase>();
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_case_spot_news_page);
		findViews();
		bindEvents(); 
		initSecondTopToolbar();
		loadLawCaseList();
	}
	
	public void onResume(){
		super.onResume();
		// FxApp.lawCase is static shared state; setting it to null right after the update means a
		// given case is applied on one resume only.
		lawCaseListView.updateLawCaseInListView(FxApp.lawCase);
		FxApp.lawCase = null;
	}
	
	public void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("法律案例");
		lawCaseListView = (LawCaseListView) findViewById(R.id.law_case_spot_news_list_view);
	}
	
	public void bindEvents() {
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		refreshBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Refresh resets the adapter and then sends the same first-page request, without
				// lcid, that onCreate sends.
				lawCaseListView.resetAdapter();
				loadLawCaseList();
			}
		});
		
		lawCaseListView.retryTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadLawCaseList();
			}
		});
		
		lawCaseListView.footerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("clicked the more item");
				loadLawCaseListMore();
			}
		});
	}
	
	private void initSecondTopToolbar() {
		TextView tvLawCaseSpotNews = (TextView) findViewById(R.id.law_case_spot_news);
		tvLawCaseSpotNews.setBackgroundResource(R.drawable.s_title_sel_bg);
		TextView tvSearch = (TextView) findViewById(R.id.law_case_search);
		tvSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LawCaseSpotNewsActivity.this, LawCaseSearchActivity.class);
				startActivity(intent);
			}
		});
		TextView tvClassification = (TextView) findViewById(R.id.law_case_classification);
		tvClassification.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LawCaseSpotNewsActivity.this, LawCaseClassificationActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void loadLawCaseList(){
		InterfaceUrl interfaceUrl = InterfaceUtil.GET_LAW_CASE_LIST;
		Msg msg = new Msg();
		msg.setUrl(interfaceUrl.getUrl());
		msg.setMethod(interfaceUrl.getMethod());
		// Each call starts its own thread, so repeated taps on refresh or retry send separate,
		// independent requests.
		LawCaseHandler handler = new LawCaseHandler(this, LawCaseHandler.LAW_CASE_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}
	
	public void loadLawCaseListMore() {
		lawCaseListView.showLoadingLayoutInFooter();
		InterfaceUrl interfaceUrl = InterfaceUtil.GET_LAW_CASE_LIST;
		Msg msg = new Msg();
		// The cursor is the id of the last case held; for example, ids 30, 29, 28 in lawCaseList
		// give "&lcid=28" appended to the base URL.
		msg.setUrl(interfaceUrl.getUrl()+"&lcid="+getEarliestLCID());
		msg.setMethod(interfaceUrl.getMethod());
		LawCaseHandler handler = new LawCaseHandler(this, LawCaseHandler.LAW_CASE_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}
	
	public String getEarliestLCID(){
		String lcid = "";
		if(lawCaseList.size()>0){
			// Concatenating onto the empty string turns the id into text, whatever type
			// getLawCaseId returns.
			lcid = lcid+lawCaseList.get(lawCaseList.size()-1).getLawCaseId();
			Log.d("lcid", lcid);
		}
		return lcid;
	}
	
	public void showTryAgainLayout(){
		lawCaseListView.showRetryLayout();
	}
	
	public void initListView(List<LawCase> lawCases, int type){
		// A null or empty batch only shows a toast, and lawCaseList keeps its previous contents;
		// the list view is still made visible below.
		if(lawCases == null || lawCases.size()==0){
			Toast.makeText(this, "没有搜索到符合条件的法律法规", Toast.LENGTH_LONG).show();
		}else if(type == LawCaseHandler.LAW_CASE_LIST_NEWER){
			lawCaseListView.addToListView(lawCases, LawCaseListView.TOP);
		}else{
			lawCaseListView.addToListView(lawCases, LawCaseListView.BOTTOM);
		}
		// The held list is replaced by a batch with cases, not appended to, so the next "more"
		// request is keyed on the last case received.
		if(lawCases != null && lawCases.size() > 0){
			this.lawCaseList = lawCases;
		}
		lawCaseListView.setVisibility(View.VISIBLE);
		lawCaseListView.showListView();
	}
}
