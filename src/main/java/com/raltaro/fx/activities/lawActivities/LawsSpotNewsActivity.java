/*
 * Shows the newest-laws list, loaded from GET_LAW_LIST as soon as the activity is created, with
 * tabs that open the search screen and the classification screen. Requests run on a new thread
 * through Connection, with a LawListHandler built from this activity. Each batch given to
 * addToLawListView is appended to the view and also kept in lawList, whose last entry supplies the
 * lid used to load more. Refresh clears both the view and lawList before reloading, so paging
 * starts over.
 */
package com.raltaro.fx.activities.lawActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.raltaro.fx.domain.Law;
import com.raltaro.fx.handlers.LawListHandler;
import com.raltaro.fx.views.listViews.LawListView;

import java.util.ArrayList;
import java.util.List;

public class LawsSpotNewsActivity extends FxActivity{
	public static final String activityId = "LawsSpotNewsActivity";
	
	private LawListView lawListView;
	private Button backBtn, refreshBtn;
	private TextView pageTitleTv;
	private TextView newLawsTv;
	private TextView searchLawsTv;
	private TextView specialtyLawsTv;
	
	/**
	 * Every law added to the view, in arrival order; only its last element is read, by
	 * getEarliestLID.
	 */
	private List<Law> lawList = new ArrayList<Law>();
	
    @Override
    public void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
    	
    	setContentView(R.layout.laws_spot_news_page);
    	
    	findViews();
    	bindEvents();
    	
    	loadLaws();
    }
    
	@Override
    public void onResume(){    	
    	super.onResume();
    	
    	// Applies any law left in FxApp.law to the shown list, then empties the slot so the next
    	// resume skips it.
    	lawListView.updateLawInListView(FxApp.law);
    	FxApp.law = null;
    }
	
	private void findViews(){
		backBtn = (Button)findViewById(R.id.backBtn);
    	refreshBtn = (Button)findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView)findViewById(R.id.title);
		pageTitleTv.setText("法律法规");
		
		newLawsTv = (TextView)findViewById(R.id.new_laws);
		// Marks the new-laws tab as the selected one.
		newLawsTv.setBackgroundResource(R.drawable.s_title_sel_bg);
		searchLawsTv = (TextView)findViewById(R.id.search_laws);
		specialtyLawsTv = (TextView)findViewById(R.id.specialty_laws);
		
		lawListView = (LawListView)findViewById(R.id.law_list_view);
		lawListView.showMsgInFooter();
	}
	
	private void bindEvents(){
    	backBtn.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			LawsSpotNewsActivity.this.finish();
    		}
    	});
    	
    	refreshBtn.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			// Clearing lawList as well as the view makes getEarliestLID return "" until the
    			// first new batch arrives.
    			lawListView.clearAll();
    			lawList.clear();
    			loadLaws();
    			
    			Toast.makeText(LawsSpotNewsActivity.this, "正在刷新", Toast.LENGTH_SHORT).show();
    		}
    	});
    	
    	searchLawsTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawsSpotNewsActivity.this, LawsActivity.class);
				startActivity(intent);
			}
    		
    	});
    	
    	specialtyLawsTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawsSpotNewsActivity.this, LawsClassificationActivity.class);
				startActivity(intent);
			}
    		
    	});
    	    	
    	lawListView.retryTv.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			loadLaws();
    		}
    	});
    	
    	lawListView.footerLayout.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			System.out.println("clicked the more item");
    			
    			loadLawsMore();
    		}
    	});
	}
	
	private void loadLaws(){
		lawListView.showProgressLayout();         
		
		InterfaceUrl iUrl = InterfaceUtil.GET_LAW_LIST;
		
    	Msg msg =new Msg();
    	msg.setMethod(iUrl.getMethod());
    	// The first batch uses the bare URL, with no lid.
    	msg.setUrl(iUrl.getUrl());

    	LawListHandler handler = new LawListHandler(this, LawListHandler.LAW_SEARCH_RESULT);
    	new Thread(new Connection(msg, handler)).start();    	
	}
	
	private void loadLawsMore(){
		Log.d("LawsSpotNews", "More clicked.");
		
		lawListView.showLoadingLayoutInFooter();
		
		InterfaceUrl iUrl = InterfaceUtil.GET_LAW_LIST;
		
    	Msg msg =new Msg();
    	msg.setMethod(iUrl.getMethod());
    	// Example: if the last stored law has id 120, the URL ends with "&lid=120"; with no laws
    	// stored it ends with "&lid=" and no value.
    	msg.setUrl(iUrl.getUrl() + "&lid=" + getEarliestLID());

    	// Uses the same LAW_SEARCH_RESULT type as the first load; addToLawListView takes no type
    	// and appends in both cases.
    	LawListHandler handler = new LawListHandler(this, LawListHandler.LAW_SEARCH_RESULT);
    	new Thread(new Connection(msg, handler)).start();
	}
	
	/**
	 * Returns the id of the last law in lawList, which is the final item of the most recently
	 * added batch.
	 */
	private String getEarliestLID(){
		String lid = "";
		
		if(lawList.size() > 0){
			lid += lawList.get(lawList.size() - 1).getLawsId();
			Log.d("date", lid);
		}
		
		return lid;
	}
	
	public void addToLawListView(List<Law> lawList){
		lawListView.showMsgInFooter();			
		
		this.lawList.addAll(lawList);
		
		// An empty batch adds nothing and shows a toast. It is also smaller than a full page, so
		// the check below hides the footer as well.
		if(lawList != null && lawList.size() > 0){
			lawListView.addToListView(lawList, LawListView.BOTTOM);
		}else{
			Toast.makeText(LawsSpotNewsActivity.this, "没有搜索到符合条件的法律法规", Toast.LENGTH_LONG).show();			
		}
		
		// fewer than a full page means there is nothing more to load
		if (lawList.size() < LawListView.ONE_PAGE_SEIZE) {
			lawListView.hideFooter();
		}
	};
	
	public void showRetryLayout(){
		lawListView.showRetryLayout();
	}
}
