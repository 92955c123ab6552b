/*
 * Lists lawyers that match search filters passed in the launching Intent, and pages through the
 * results. getSearchValues copies the filters into fields once, in onCreate. Every request then
 * rebuilds the same filter query with getUrl, adds a page number, and runs a Connection on a new
 * thread. The LawyerHandler it uses carries one of three types: first load, "more" or refresh.
 * initListView takes a batch back and drops repeats; the type decides whether currentPage advances
 * and what is shown when nothing is left.
 */
package com.raltaro.fx.activities.lawyerActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.handlers.LawyerHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.FxListView;
import com.raltaro.fx.views.listViews.LawyerListView;

import java.util.List;

public class LawyerListActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;
	
	private LawyerListView lawyerListView;
	/**
	 * Counts pages that added rows. It only advances when a non-empty first or "more" batch
	 * arrives; a refresh fetches page 1 again.
	 */
	private int currentPage=0;
	
	/**
	 * Filter values read from the Intent; -1 means the extra was absent, and getUrl then sends
	 * that parameter empty.
	 */
	private int cityId;
	private int speId;
	private int pTime;
	private int la;
	private int dia;
	private int charge;
	private int sex;
	/**
	 * These three are null when the extra is missing from the Intent.
	 */
	private String name;
	private String last;
	private String title;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_list_page);
		findViews();
		bindEvents();
		getSearchValues();
		loadLawyers();
	}
	
	public void initListView(List<Lawyer> lawyers, int type){		
		lawyerListView.showListView();
		// The size check runs on what removeRepeat returns, not on the raw batch.
		List<Lawyer> ls = lawyerListView.removeRepeat(lawyers);
		if(ls.size()>0){
			lawyerListView.addToListView(ls, FxListView.BOTTOM);
			lawyerListView.showMsgInFooter();
			// A refresh asks for page 1 again, so counting it would push the next "more" request
			// ahead by a page. For example, after pages 1 and 2 currentPage is 2; a refresh leaves
			// it at 2, so "more" still asks for page 3.
			if(type != LawyerHandler.SEARCH_LAWYER_LIST_NEWER){
				currentPage++;
			}
		}else{
			// A type matching none of the three branches leaves the toast text empty.
			String msg = "";
			if(type == LawyerHandler.SEARCH_LAWYER_LIST){
				msg = "查询结果为空";
				// An empty first load shows the retry layout, whose tap repeats the first load.
				lawyerListView.showRetryLayout();
			}else if(type == LawyerHandler.SEARCH_LAWYER_LIST_MORE){
				msg = "没有更多律师了";
						lawyerListView.hideFooter();
			}else if(type == LawyerHandler.SEARCH_LAWYER_LIST_NEWER){
				msg = "列表刷新完成";
				lawyerListView.showMsgInFooter();
			}
			Toast.makeText(this, msg , Toast.LENGTH_LONG).show();
		}
	}
	
	private void refresh() {
		// Refresh skips the progress layout that the first load shows and does not clear the rows
		// already listed.
		loadLawyers(1,LawyerHandler.SEARCH_LAWYER_LIST_NEWER);
		Toast.makeText(this, "正在刷新" , Toast.LENGTH_LONG).show();
	}
	
	private void loadLawyers(){
		lawyerListView.showProgressLayout();
		loadLawyers(1,LawyerHandler.SEARCH_LAWYER_LIST);
	}
	
	private void loadMoreLawyers(){
		lawyerListView.showLoadingLayoutInFooter();
		// The next page is one past the count of pages that added rows; for example, currentPage 3
		// requests page=4.
		loadLawyers(currentPage+1, LawyerHandler.SEARCH_LAWYER_LIST_MORE);
	}
	
	private void loadLawyers(int page, int type){		
		InterfaceUrl interfaceUrl = InterfaceUtil.GET_LAWYER_BY_WHERE;
		Msg msg = new Msg();
		// The page parameter goes last, after the ten filter parameters that getUrl appends to the
		// base URL.
		msg.setUrl(getUrl(interfaceUrl.getUrl())+"&page="+page);
		msg.setMethod(interfaceUrl.getMethod());
		LawyerHandler handler = new LawyerHandler(this, type);
		new Thread(new Connection(msg, handler)).start();
	}
	
	private void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("律师列表");
		lawyerListView = (LawyerListView) findViewById(R.id.lawyer_list_view);
	}
	
	private void bindEvents() {
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		refreshBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		
		lawyerListView.retryTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadLawyers();
			}
		});
		
		lawyerListView.footerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMoreLawyers();
			}
		});
	}
	
	public void showRetryLayout() {
		lawyerListView.showRetryLayout();
	}
	
	public void getSearchValues(){
		Intent intent = getIntent();
		cityId = intent.getIntExtra("cityId", -1);
		speId = intent.getIntExtra("speId", -1);
		pTime = intent.getIntExtra("pTime", -1);
		la = intent.getIntExtra("la", -1);
		dia = intent.getIntExtra("dia", -1);
		charge = intent.getIntExtra("charge", -1);
		sex = intent.getIntExtra("sex", -1);
		name = intent.getStringExtra("name");
		last = intent.getStringExtra("last");
		title = intent.getStringExtra("title");
	}
	
	/**
	 * Builds the filter query. A value of -1 is sent as an empty parameter, e.g. cityId -1 and
	 * speId 3 give "&cityId=&speId=3". Strings go through Utils.encode; a null one is sent empty.
	 */
	public String getUrl(String interfaceUrl){
		String value = "";
		value += "&cityId="+((cityId == -1)?"":cityId);
		value += "&speId="+((speId == -1)?"":speId);
		value += "&pTime="+((pTime == -1)?"":pTime);
		value += "&la="+((la == -1)?"":la);
		value += "&dia="+((dia == -1)?"":dia);
		value += "&charge="+((charge == -1)?"":charge);
		value += "&sex="+((sex == -1)?"":sex);
		value += "&name="+Utils.encode(name);
		value += "&last="+Utils.encode(last);
		value += "&title="+Utils.encode(title);
		return interfaceUrl+value;
	}
}
