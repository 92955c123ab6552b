/*
 * Shows lawyers near a location, starting from a list handed over as JSON in the launching Intent.
 * That first batch is parsed in onCreate with fastjson and shown without any request. The footer
 * then asks GET_NEARBY_LAWYER_LIST for more, using the longs, lat and range extras and the id of
 * the last lawyer in the list view. Each batch goes through addToListView, which sorts it by
 * distance and appends it, or hides the footer when the batch is empty.
 */
package com.raltaro.fx.activities.lawyerActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.handlers.LawyerHandler;
import com.raltaro.fx.views.listViews.FxListView;
import com.raltaro.fx.views.listViews.LawyerListView;

import java.util.List;

public class NearbyLawyerListActivity extends FxActivity{
	private Button backBtn;
	private Button refreshBtn;
	private LawyerListView lawyerListView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_lawyer_list_page);
        findViews();
        bindEvents();
        Intent intent = getIntent();
        String jsonStr = intent.getStringExtra("lawyerList");
        if(jsonStr!="" && !"".equals(jsonStr)){
        	List<Lawyer> ls = JSON.parseArray(jsonStr,Lawyer.class);
        	addToListView(ls);
        }
	}
	
	private void findViews(){
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		// This screen has no refresh action, so the button is hidden.
		refreshBtn.setVisibility(View.GONE);
		lawyerListView = (LawyerListView) findViewById(R.id.lawyer_list_view);
	}
	
	private void bindEvents(){
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		lawyerListView.footerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMoreLawyers();
			}
		});
	}
	
	private void loadMoreLawyers(){
		lawyerListView.showLoadingLayoutInFooter();
		loadData(lawyerListView.getLastLawyerId());
	}
	
	private void loadData(String lid){
		Intent intent = getIntent();
		String longs = intent.getStringExtra("longs");
		String lat = intent.getStringExtra("lat");
		String range = intent.getStringExtra("range");
		InterfaceUrl interfaceUrl = InterfaceUtil.GET_NEARBY_LAWYER_LIST;
		Msg msg = new Msg();
		msg.setMethod(interfaceUrl.getMethod());
		// Location and range are read from the Intent again on every call and sent as given; the
		// last lawyer id shown goes in as lawyerId.
		msg.setUrl(interfaceUrl.getUrl()+"&longs="+longs+"&lat="+lat+"&range="+range+"&lawyerId="+lid);
		LawyerHandler handler = new LawyerHandler(this,LawyerHandler.NEARBY_LAWYER_LIST);
		new Thread(new Connection(msg,handler)).start();
	}
	
	public void addToListView(List<Lawyer> lawyerList){
		if(lawyerList!=null && lawyerList.size()>0){
			lawyerListView.addToListView(orderLawyerList(lawyerList), FxListView.BOTTOM);
		}else{
			Toast.makeText(this, "附近没有更多的律师", Toast.LENGTH_LONG).show();
			lawyerListView.hideFooter();
		}
	}
	/**
	 * Bubble sort in place by ascending distance, in which a lawyer whose distance is exactly 0 is
	 * never moved forward. For example, distances 5, 2, 0 become 2, 5, 0. The same list object is
	 * returned.
	 */
	private List<Lawyer> orderLawyerList(List<Lawyer> lawyers){
		for(int i=lawyers.size()-1;i>0;i--){
			for(int j=0;j<i;j++){
				if(lawyers.get(j+1).getDistance() != 0.00d && lawyers.get(j+1).getDistance()<lawyers.get(j).getDistance()){
					Lawyer tmp = lawyers.get(j);
					lawyers.set(j, lawyers.get(j+1));
					lawyers.set(j+1, tmp);
				}
			}
		}
		return lawyers;
	}
}
