package com.raltaro.fx.activities.knowledgeActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.raltaro.fx.domain.Knowledge;
import com.raltaro.fx.handlers.KnowledgeHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.KnowledgeListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Lists knowledge items in one of two modes, chosen by the "classType" extra: search results
 * (KNOWLEDGE_SEARCH_ACTIVITY) or the member's collected items (MY_COLLECT_ACTIVITY). Both modes
 * load in pages.
 */
public class KnowledgeSearchResultActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;
	private KnowledgeListView knowledgeListView;
	private LinearLayout waitLayout;
	private ProgressBar progressBar;
	private TextView tryAgainTv;

	private List<Knowledge> knowledgeList = new ArrayList<Knowledge>();//knowledge items of the listview

	private String queryUrl;
	private Bundle bundle;
	private String classType;

	/**
	 * Cursor sent as "collectId" when loading the next page of collected items; it is only changed
	 * through setCollectId.
	 */
	private int collectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.knowledge_search_result_page);

		findViews();
		bindEvents();

		Intent i = getIntent();
		bundle = i.getExtras();
		// The starting intent must carry extras with a "classType" string, or the equals calls
		// below throw.
		classType = bundle.getString("classType");

		if (classType.equals(MyCollectActivity.MY_COLLECT_ACTIVITY)) {
			// The collection request takes no search conditions, so the suffix is empty.
			queryUrl = "";
			loadMyCollectKnowledgeList();
		} else if (classType.equals(KnowledgeSearchActivity.KNOWLEDGE_SEARCH_ACTIVITY)) {
			// Removed before building the URL so it is not sent as a query parameter. The same
			// bundle is reused by refresh and retry, so it stays removed.
			bundle.remove("classType");
			queryUrl = constructURL(bundle);
			loadKnowledgeList(bundle);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Applies the item held in FxApp.knowledge to the list, then clears it so a later resume
		// does not apply it again.
		knowledgeListView.updateKnowledgeInListView(FxApp.knowledge);
		FxApp.knowledge = null;
	}

	/**
	 * find the revevant views in the XML object.
	 */
	public void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);

		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("法律知识");

		knowledgeListView = (KnowledgeListView) findViewById(R.id.knowledge_search_result_list_view);

		waitLayout = (LinearLayout) findViewById(R.id.wait_layout);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		tryAgainTv = (TextView) findViewById(R.id.try_again);
		
	}

	/**
	 * bind different event handlers(mainly for the button-clicks) to the
	 * responsible view objects respectively.
	 */
	public void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KnowledgeSearchResultActivity.this.finish();
			}
		});

		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//clear all the current items in the knowledgeListView adapter
				knowledgeListView.resetAdapter();
				// A classType matching neither mode leaves the list empty after the reset.
				if(classType.equals(MyCollectActivity.MY_COLLECT_ACTIVITY))
					loadMyCollectKnowledgeList();
				else if(classType.equals(KnowledgeSearchActivity.KNOWLEDGE_SEARCH_ACTIVITY))
					loadKnowledgeList(bundle);
			}
		});
		
		tryAgainTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(classType.equals(MyCollectActivity.MY_COLLECT_ACTIVITY))
					loadMyCollectKnowledgeList();
				else if(classType.equals(KnowledgeSearchActivity.KNOWLEDGE_SEARCH_ACTIVITY))
					loadKnowledgeList(bundle);
			}
		});
		knowledgeListView.footerLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("clicked the more item");
						if (classType
								.equals(MyCollectActivity.MY_COLLECT_ACTIVITY))
							loadMyCollectKnowledgeListMore();
						else if (classType
								.equals(KnowledgeSearchActivity.KNOWLEDGE_SEARCH_ACTIVITY))
							loadKnowledgeListMore();
					}
				});
	}

	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}

	/**
	 * construct the url for searching knowledge based on different conditions
	 * 
	 * @param bundle
	 * @return query url by contating the request parameter and their values
	 */
	public String constructURL(Bundle bundle) {
		// Turns every bundle entry into "&key=value". Every pair, the first included, starts with
		// "&", and the order follows the bundle's key set. Example: key="合同", type="1",
		// specialtyid="" gives "&key=%E5%90%88%E5%90%8C&type=1&specialtyid=" in some order. An empty bundle gives
		// "".
		String key;
		String values;
		String result = "";
		Set<String> set = bundle.keySet();
		Iterator<String> iterator = set.iterator();
		Log.d("keySet.size", set.size() + "");
		while (iterator.hasNext()) {
			key = iterator.next();
			// Throws if a value is null; the search form only puts non-null strings.
			values = bundle.get(key).toString();
			Log.d("searchValues:", values);
			result += ("&" + key + "=" + Utils.encode(values));
		}
		return result;
	}

	/**
	 * request the remote server and load the knowledge list
	 * from the server, this is the trigger point of connection Settings
	 * 
	 * @param bundle
	 */
	public void loadKnowledgeList(Bundle bundle) {
		knowledgeListView.setVisibility(View.GONE);
		waitLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tryAgainTv.setVisibility(View.GONE);

		InterfaceUrl url = InterfaceUtil.GET_KNOWLEDGE_LIST_BY_CONDITIONS;

		Msg msg = new Msg();
		// An empty kid requests the first page.
		String query_url = url.getUrl() + queryUrl + "&kid="; // start with
																// the
																// latest
																// KID
		msg.setUrl(query_url);
		msg.setMethod(url.getMethod());

		KnowledgeHandler handler = new KnowledgeHandler(this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		// The request runs off the UI thread; the handler receives the result.
		new Thread(new Connection(msg, handler)).start();
	}
	
	/**
	 * request the remote server and load more knowledge list, this is the trigger point of connection Settings
	 */
	public void loadKnowledgeListMore() {
		knowledgeListView.showLoadingLayoutInFooter();

		InterfaceUrl url = InterfaceUtil.GET_KNOWLEDGE_LIST_BY_CONDITIONS;

		Msg msg = new Msg();
		// Paging is keyed on the last loaded item rather than a page number.
		msg.setUrl(url.getUrl() + queryUrl + "&kid=" + getEarliestKID());// continue after the earliest loaded KID
		msg.setMethod(url.getMethod());

		KnowledgeHandler handler = new KnowledgeHandler(this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}
	
	/**
	 * get the earliest KID in the current knowledge list
	 *
	 * @return
	 */
	public String getEarliestKID() {
		String kid = "";
		if (knowledgeList.size() > 0) {
			// The last item counts as the earliest, so the list is expected newest first. An empty
			// list gives "", which is the same as a first-page request.
			kid = "" + knowledgeList.get(knowledgeList.size() - 1).getKnowledgeId();
			Log.d("kid", kid);
		}

		return kid;
	}
	
	/**
	 * Replaces the list with the retry prompt inside the wait layout and hides the spinner.
	 */
	public void showTryAgainLayout() {
		waitLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tryAgainTv.setVisibility(View.VISIBLE);
		knowledgeListView.setVisibility(View.GONE);
	}
	
	private void loadMyCollectKnowledgeList() {
		knowledgeListView.setVisibility(View.GONE);
		waitLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tryAgainTv.setVisibility(View.GONE);

		InterfaceUrl url = InterfaceUtil.GET_COLLECT_LIST_BY_TYPE;

		Msg msg = new Msg();
		String query_url = url.getUrl() + queryUrl + "&memberid="
				+ FxApp.getInstance().getCurrentUser().getMemberID()
				+ "&type=4"
				+ "&collectId=";// start with the latest collectId
		msg.setUrl(query_url);
		msg.setMethod(url.getMethod());

		KnowledgeHandler handler = new KnowledgeHandler(this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}
	
	protected void loadMyCollectKnowledgeListMore() {

		knowledgeListView.showLoadingLayoutInFooter();

		InterfaceUrl url = InterfaceUtil.GET_COLLECT_LIST_BY_TYPE;

		Msg msg = new Msg();
		msg.setUrl(url.getUrl() + queryUrl
				+ "&memberid="
				+ FxApp.getInstance()
						.getCurrentUser().getMemberID() + "&type=4"
				+ "&collectId="
				+ collectId);
		msg.setMethod(url.getMethod());

		KnowledgeHandler handler = new KnowledgeHandler(this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * init the knowledgeListView with the set of knowledge items(Knowledge instances).
	 *
	 * @param knowledgeList
	 */
	public void initListView(List<Knowledge> knowledgeList) {
		if (knowledgeList == null || knowledgeList.size() == 0) {
			Toast.makeText(this, "没有搜索到符合条件的法律法规",
					Toast.LENGTH_LONG).show();
			knowledgeList = new ArrayList<Knowledge>();
		}

		// The stored list is replaced, not appended, so the next "more" request takes its kid from
		// this batch only.
		this.knowledgeList = knowledgeList;
		waitLayout.setVisibility(View.GONE);
		knowledgeListView.setVisibility(View.VISIBLE);
		knowledgeListView.initListView(knowledgeList);
	}

}
