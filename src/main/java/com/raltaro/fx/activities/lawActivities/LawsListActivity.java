/*
 * Shows a list of laws that is either a search result or the current member's collected laws,
 * chosen from intent extras in onCreate. Each load builds a Msg from an interface URL and runs a
 * Connection on a new thread, with a LawListHandler built from this activity and a load type.
 * addToLawListView merges a loaded batch into the LawListView and branches on the same load-type
 * constants. Search results page by the counter in currentPage; collect results page by the last
 * shown collect id. The isFavoriteList extra decides which loader the refresh, retry and footer
 * clicks call, and which message an empty result shows.
 */
package com.raltaro.fx.activities.lawActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.collectActivities.MyCollectActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Law;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.LawListHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.LawListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LawsListActivity extends FxActivity {
	private LawListView lawListView;
	private Button backBtn;
	private TextView titleTv;
	private Button refreshBtn;
	private String classType;
	
	/**
	 * 1 marks the collect list; 0, the default when the extra is absent, means search results.
	 */
	private int isFavoriteList;
	
	private List<Law> lawsList = new ArrayList<Law>();
	/**
	 * Search filters parsed from the "params" extra, with classType removed; stays null when the
	 * extra is missing or empty, and then loadLaws and loadLawsMore return without loading.
	 */
	private Map<String, String> params;
	/**
	 * Number of search pages shown so far; loadLawsMore asks for currentPage+1.
	 */
	private int currentPage = 0;
	
    @Override
    public void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
    	
    	setContentView(R.layout.laws_list_page);
    	
    	findViews();
    	bindEvents();
    	
    	isFavoriteList = getIntent().getIntExtra("isFavoriteList", 0);
    	
    	String jsonParams = getIntent().getStringExtra("params");
    	if(jsonParams != null && !"".equals(jsonParams)){
    		params = JSON.parseObject(jsonParams,
            	    new TypeReference<Map<String, String>>() {});
    		
    		// classType is taken out so only filter keys stay in params, which fullUrl then reads
    		// by name.
    		classType = params.get("classType");
    		params.remove("classType");
    		
    		// The first load follows classType, while the buttons later follow isFavoriteList, so
    		// the two extras are expected to agree.
    		if(classType.equals(MyCollectActivity.MY_COLLECT_ACTIVITY)){
    			loadCollectLaws();
    		}else if(classType.equals(LawsActivity.activityId)){
	    		loadLaws();
    		}
    	}    	
    }
    
	@Override
    public void onResume(){    	
    	super.onResume();
    	
    	// Any law left in the shared FxApp.law slot is passed to the list view, and the slot is
    	// emptied so a later resume does not apply it again.
    	lawListView.updateLawInListView(FxApp.law);
    	FxApp.law = null;
    }    
	
	private void loadCollectLaws(){
		lawListView.showProgressLayout();
			
		// An empty collectId asks for the first batch, and LAW_SEARCH_RESULT makes
		// addToLawListView replace what is shown.
		loadCollectLaws("", LawListHandler.LAW_SEARCH_RESULT);
	}
	
	private void loadCollectLaws(String collectId, int loadType) {
    	InterfaceUrl iUrl = InterfaceUtil.GET_COLLECT_LIST_BY_TYPE;
		
		Member member = FxApp.getInstance().getCurrentUser();
		// With no logged-in member the id stays empty, so the URL carries "&memberid=" with no
		// value.
		String memberId = "";
		if(member == null){
			
		}else{
			memberId += member.getMemberID();
		}
			    	
    	Msg msg =new Msg();
    	msg.setMethod(iUrl.getMethod());
    	msg.setUrl(iUrl.getUrl() + "&memberid=" + memberId + "&type=2"
    			+ "&collectId=" + collectId);

    	LawListHandler handler = new LawListHandler(this, loadType);
    	// The request runs off the UI thread, and the handler built with this activity receives
    	// its outcome.
    	new Thread(new Connection(msg, handler)).start();
    }
	
	private void loadLaws(){
		// Without search filters nothing loads, as on start.
		if(params == null){
			return;
		}
		lawListView.showProgressLayout();         
		
		InterfaceUrl iUrl = InterfaceUtil.SEARCH_LAWS;
		
    	Msg msg =new Msg();
    	msg.setMethod(iUrl.getMethod());
    	// A new search always asks for page 1; addToLawListView resets currentPage to 0 and raises
    	// it to 1 when the batch has new items.
    	msg.setUrl(fullUrl(iUrl.getUrl()) + "&page=1");

    	LawListHandler handler = new LawListHandler(this, LawListHandler.LAW_SEARCH_RESULT);
    	new Thread(new Connection(msg, handler)).start();
	}
	
	private void loadLawsMore(){
		if(params == null){
			return;
		}
		lawListView.showLoadingLayoutInFooter();
		
		InterfaceUrl iUrl = InterfaceUtil.SEARCH_LAWS;
		
    	Msg msg =new Msg();
    	msg.setMethod(iUrl.getMethod());
    	// Example: after two pages currentPage is 2, so this asks for page=3. LAW_LIST_OLDER makes
    	// an empty reply hide the footer instead of showing the retry layout.
    	msg.setUrl(fullUrl(iUrl.getUrl()) + "&page=" + (currentPage+1));

    	LawListHandler handler = new LawListHandler(this, LawListHandler.LAW_LIST_OLDER);
    	new Thread(new Connection(msg, handler)).start();
	}
	
	public void addToLawListView(List<Law> lawList, int requestType){
		lawListView.showMsgInFooter();	
		
		if(requestType == LawListHandler.LAW_SEARCH_RESULT){
			// A first-page load replaces the shown items and restarts page counting.
			lawListView.clearAll();
			currentPage = 0;
		}
		
		// Only the items that removeRepeatedItems returns count. A page made up entirely of items
		// already shown leaves currentPage unchanged and is handled like an empty page.
		List<Law> newLawList = lawListView.removeRepeatedItems(lawList);
		
		if(newLawList != null && newLawList.size() > 0){
			currentPage ++;
			
			//when showing the member's collect list, mark each law as favorite
			if(isFavoriteList == 1){
				for(Law law : newLawList){
					law.setIsFavorite(1);
				}
			}
			
			lawsList.addAll(newLawList);
			
			lawListView.addToListView(newLawList, LawListView.BOTTOM);
		}else{
			// An empty first load shows the retry layout and a toast that fits the list kind; an
			// empty "more" load only hides the footer.
			if(requestType != LawListHandler.LAW_LIST_OLDER){
				lawListView.showRetryLayout();
				
				if(isFavoriteList == 1){
					Toast.makeText(LawsListActivity.this, "您还没有收藏法律法规", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(LawsListActivity.this, "没有搜索到符合条件的法律法规", Toast.LENGTH_LONG).show();
				}
			}else{
				lawListView.hideFooter();
				Toast.makeText(LawsListActivity.this, "没有更多法律法规", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	public void showRetryLayout(){
		lawListView.showRetryLayout();
	}
	
	/**
	 * Requires params to be non-null, which both callers check first. Only key, unit and size go
	 * through Utils.encode; the other values are appended as given.
	 */
	private String fullUrl(String url){
		String fullUrl = url;
		
		// A missing code, region or date is appended as the text "null", since string
		// concatenation turns null into "null".
		fullUrl += "&key=" + Utils.encode(params.get("key"));
		fullUrl += "&type=" + params.get("type");
		fullUrl += "&unit=" + Utils.encode(params.get("unit"));
		fullUrl += "&size=" + Utils.encode(params.get("size"));
		fullUrl += "&status=" + params.get("status");
		fullUrl += "&city=" + params.get("city");
		fullUrl += "&sdate=" + params.get("sdate");
		fullUrl += "&edate=" + params.get("edate");
		fullUrl += "&order=" + params.get("order");

		return fullUrl;
	}

	private void findViews(){
    	lawListView = (LawListView)findViewById(R.id.law_list_view);
    	
    	backBtn = (Button)findViewById(R.id.backBtn);
    	refreshBtn = (Button)findViewById(R.id.refreshBtn);
    	titleTv = (TextView)findViewById(R.id.title);    	
    	titleTv.setText("法律法规");
	}

	private void bindEvents(){
    	backBtn.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			LawsListActivity.this.finish();
    		}
    	});
    	
    	refreshBtn.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			// Refresh reloads from the start: loadLaws with page 1, or loadCollectLaws with an
    			// empty collect id.
    			if(isFavoriteList == 0){
    				loadLaws();
    			}else{
    				loadCollectLaws();
    			}			
    		}
    	});    	    
    	
    	lawListView.retryTv.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			// Retry repeats the same first-page load as refresh.
    			if(isFavoriteList == 0){
    				loadLaws();
    			}else{
    				loadCollectLaws();
    			}
    		}
    	});
    	
    	// Search results page by page number, while the collect list pages from the last shown
    	// item's collect id.
    	lawListView.footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("clicked the more item");
				
				if (isFavoriteList == 0) {
					loadLawsMore();
				} else {
					loadCollectLaws(lawListView.getLastCollectId(), LawListHandler.LAW_LIST_OLDER);
				}
			}
		});
	}
}
