/*
 * Shows a paged list of law cases in one of two modes chosen by the classType extra: the member's
 * favourites, or results for the search fields sent by LawCaseSearchActivity. In search mode,
 * onCreate turns the remaining extras into a query string once and reuses it for every later
 * request. Each load builds a Msg and runs a Connection on a new thread with a LawCaseHandler,
 * whose mode marks a first page or an older page. initListView, setCollectId and
 * showTryAgainLayout are public entry points for the loaded results, and paging resumes from the
 * last case id or from collectId.
 */
package com.raltaro.fx.activities.lawCaseActivities;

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
import com.raltaro.fx.activities.collectActivities.MyCollectActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.LawCase;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.LawCaseHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.LawCaseListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/*
 * 法律案例搜索、我的收藏 搜索时用到的活动
 */
public class LawCaseSearchResultActivity extends FxActivity {
	private Button backBtn,refreshBtn;
	private TextView pageTitleTv;
	
	/**
	 * Query suffix built from the search extras; empty in favourites mode.
	 */
	private String queryUrl;
	private Bundle bundle;
	
	private LawCaseListView lawCaseListView;
	/**
	 * Holds the most recent non-empty page, whose last entry drives getEarliestLCID.
	 */
	private List<LawCase> lawCaseList = new ArrayList<LawCase>();
	
	private String type="";
	
	// The collect id of the last favourite received, from which the collect list goes on.
	private int collectId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_case_search_resultpage);
		
		findViews();
		bindEvents();
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// The extras must carry classType, whose value picks the mode below.
		type = bundle.getString("classType");
		if (type.equals(MyCollectActivity.MY_COLLECT_ACTIVITY)) {
			queryUrl = "";
			loadMyCollectLawCaseList();		// 加载我的收藏
		}else if(type.equals(LawCaseSearchActivity.LAW_CASE_SEARCH_ACTIVITY)) {
			// Removed first so classType is not sent to the server as a search parameter.
			bundle.remove("classType");
			queryUrl = constructURL(bundle);
			loadLawCaseList(bundle); // 加载搜索到的法律案例列表
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Applies the case held in FxApp.lawCase to the list, then clears it so the same update is
		// not applied again on the next resume.
		lawCaseListView.updateLawCaseInListView(FxApp.lawCase);
		FxApp.lawCase = null;
	}
	
	private void loadMyCollectLawCaseList() {
		lawCaseListView.setVisibility(View.GONE);
		InterfaceUrl url = InterfaceUtil.GET_COLLECT_LIST_BY_TYPE;
		Member currentUser = FxApp.getInstance().getCurrentUser();
		// Sends an empty memberid when no user is logged in.
		String memberId = currentUser == null ? "" : currentUser.getMemberID() + "";
		Msg msg = new Msg();
		// type=3 with an empty collectId requests the first page of favourites.
		String query_url = url.getUrl() + queryUrl + "&memberid="+memberId+"&type=3&collectId=";
		msg.setUrl(query_url);
		msg.setMethod(url.getMethod());
		LawCaseHandler handler = new LawCaseHandler(this, LawCaseHandler.LAW_CASE_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
		
	}
	
	private void loadMyCollectLawCaseListMore() {
		lawCaseListView.showLoadingLayoutInFooter();
		InterfaceUrl url = InterfaceUtil.GET_COLLECT_LIST_BY_TYPE;
		Member currentUser = FxApp.getInstance().getCurrentUser();
		String memberId = currentUser == null ? "" : currentUser.getMemberID() + "";
		Msg msg = new Msg();
		// Continues from the collectId last stored through setCollectId.
		msg.setUrl(url.getUrl() + queryUrl + "&memberid="+memberId+"&type=3&collectId=" + collectId);
		msg.setMethod(url.getMethod());
		LawCaseHandler handler = new LawCaseHandler(this, LawCaseHandler.LAW_CASE_LIST_OLDER);
		new Thread(new Connection(msg, handler)).start();
	}
	
	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}
	
	public void findViews() {
		backBtn = (Button)findViewById(R.id.backBtn);
		refreshBtn = (Button)findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView)findViewById(R.id.title);
		pageTitleTv.setText("法律案例");
		lawCaseListView = (LawCaseListView) findViewById(R.id.law_case_spot_news_list_view);
	}
	
	public void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LawCaseSearchResultActivity.this.finish();
			}
		});
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the list before reloading from the first page; the retry link below
				// reloads without clearing.
				LawCaseSearchResultActivity.this.lawCaseListView.resetAdapter();
				if (type.equals(MyCollectActivity.MY_COLLECT_ACTIVITY)) {
					loadMyCollectLawCaseList();
				} else {
					loadLawCaseList(bundle);
				}
			}
		});
		
		lawCaseListView.retryTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type.equals(MyCollectActivity.MY_COLLECT_ACTIVITY)) {
					loadMyCollectLawCaseList();
				} else {
					loadLawCaseList(bundle);
				}
			}
		});
		
		lawCaseListView.footerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("clicked the more item");
				// The footer loads the next, older page for the current mode.
				if (type.equals(MyCollectActivity.MY_COLLECT_ACTIVITY)) {
					loadMyCollectLawCaseListMore();
				} else {
					loadLawCaseListMore();
				}
			}
		});
		
	}
	
	/**
	 * Turns every bundle entry into &key=value, with the value passed through Utils.encode and
	 * empty values included; for example, casesize 10 becomes &casesize=10. The order follows the
	 * bundle's key set.
	 */
	public String constructURL(Bundle bundle) {
		String result = "";
		Set<String> keySet = bundle.keySet();            
		Log.d("keySet.size", keySet.size()+"");
		for (String key : keySet) {  
		    Object value = bundle.get(key);  
		    Log.d("searchValues:", value.toString());
		    result += "&" + key + "=" + Utils.encode(value.toString());
		}  
		return result;
	}
	
	public void loadLawCaseList(Bundle bundle) {
		lawCaseListView.showProgressLayout();
		
		InterfaceUrl url = InterfaceUtil.GET_LAW_CASE_LIST_BY_CONDITIONS;
		
		Msg msg = new Msg();
		
		// An empty lcid requests the first page.
		String query_url = url.getUrl() + queryUrl + "&lcid=";
		
		msg.setUrl(query_url);
		
		msg.setMethod(url.getMethod());
		LawCaseHandler handler = new LawCaseHandler(this, LawCaseHandler.LAW_CASE_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
		
	}
	
	public void loadLawCaseListMore() {
		lawCaseListView.showLoadingLayoutInFooter();
		InterfaceUrl url = InterfaceUtil.GET_LAW_CASE_LIST_BY_CONDITIONS;
		Msg msg = new Msg();
		
		// Example: if the last case of the latest page has id 120, the request ends with
		// &lcid=120.
		msg.setUrl(url.getUrl() + queryUrl + "&lcid=" + getEarliestLCID());
		msg.setMethod(url.getMethod());
		LawCaseHandler handler = new LawCaseHandler(this, LawCaseHandler.LAW_CASE_LIST_OLDER);
		new Thread(new Connection(msg, handler)).start();
		
	}
	
	/**
	 * Takes the id of the last case in the stored page. It returns empty when no page has been
	 * stored, which requests the first page again.
	 */
	public String getEarliestLCID() {
		String lcid = "";
		if (lawCaseList.size() > 0) {
			lcid = lawCaseList.get(lawCaseList.size()-1).getLawCaseId() + "";
			Log.d("lcid", lcid);
		}
		return lcid;
	}
	
	public void showTryAgainLayout() {
		lawCaseListView.setVisibility(View.VISIBLE);
		lawCaseListView.showRetryLayout();
	}
	
	public void initListView(List<LawCase> lawCaseList, int type) {
		// The int type here is the handler mode, not the classType field. Null and empty lists are
		// treated alike; only a first-page miss shows the retry layout, while paging misses just
		// show a toast.
		if(lawCaseList == null || lawCaseList.size() == 0) {
			String msg;
			if(type == LawCaseHandler.LAW_CASE_LIST_OLDER) {
				msg = "没有更多的法律案例";
			}else if(type == LawCaseHandler.LAW_CASE_LIST_NEWER) {
				msg = "没有新的法律案例";
			}else {
				msg = "没有搜索到符合条件的法律案例";
				showTryAgainLayout();
			}
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}else {
			// Keeps only this page, not the accumulated list, while the view appends it at the
			// bottom.
			this.lawCaseList = lawCaseList;
			lawCaseListView.setVisibility(View.VISIBLE);
			lawCaseListView.addToListView(lawCaseList, LawCaseListView.BOTTOM);
		}
	}
}
