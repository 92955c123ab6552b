package com.raltaro.fx.activities.knowledgeActivities;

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
import com.raltaro.fx.domain.Knowledge;
import com.raltaro.fx.handlers.KnowledgeHandler;
import com.raltaro.fx.views.listViews.KnowledgeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * "Spot news" tab: the latest legal knowledge, loaded in pages, with links to the search and
 * classification tabs.
 */
public class KnowledgeSpotNewsActivity extends FxActivity {

	private Button backBtn;
	private TextView pageTitleTv;
	private Button refreshBtn;
	private KnowledgeListView knowledgeListView;

	private List<Knowledge> knowledgeList = new ArrayList<Knowledge>();//knowledge items of the listview

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.knowledge_spot_news_page);

		findViews();
		bindEvents();
		setSecondTopToolbarColor();
		// Loads as soon as the page is created; views must already be found.
		loadKnowledgeList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same hand-off as in the result activity: apply FxApp.knowledge once, then clear it.
		knowledgeListView.updateKnowledgeInListView(FxApp.knowledge);
		FxApp.knowledge = null;
	}
	
	/**
	 * find the revevant views in the XML object.
	 */
	private void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("法律知识");

		knowledgeListView = (KnowledgeListView) findViewById(R.id.knowledge_spot_news_list_view);

	}

	/**
	 * bind different event handlers(mainly for the button-clicks) to the responsible view objects respectively.
	 */
	private void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KnowledgeSpotNewsActivity.this.finish();
			}
		});

		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//clear all the current items in the knowledgeListView adapter
				knowledgeListView.resetAdapter();
				loadKnowledgeList();
				
			}
		});
		
		knowledgeListView.retryTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadKnowledgeList();
			}
		});

		knowledgeListView.footerLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("clicked the more item");
						loadKnowledgeListMore();
					}
				});
	}

	/**
	 * highlight the second top toolbar views.
	 */
	private void setSecondTopToolbarColor() {
		// Besides highlighting this tab, this wires the clicks on the other two tabs.
		TextView spot_news = (TextView) findViewById(R.id.law_case_spot_news);
		spot_news.setBackgroundResource(R.drawable.s_title_sel_bg);

		TextView search = (TextView) findViewById(R.id.law_case_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowledgeSpotNewsActivity.this,
						KnowledgeSearchActivity.class);
				startActivity(intent);
			}
		});

		TextView classification = (TextView) findViewById(R.id.law_case_classification);
		classification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowledgeSpotNewsActivity.this,
						KnowledgeClassificationActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * request the remote server and load the knowledge list
	 * from the server, this is the trigger point of connection Settings
	 */
	private void loadKnowledgeList() {
		InterfaceUrl url = InterfaceUtil.GET_KNOWLEDGE_LIST;

		Msg msg = new Msg();
		// No kid parameter means the first page.
		msg.setUrl(url.getUrl());
		msg.setMethod(url.getMethod());

		KnowledgeHandler handler = new KnowledgeHandler(
				KnowledgeSpotNewsActivity.this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * request the remote server and load more knowledge list,
	 * this is the trigger point of connection Settings
	 */
	protected void loadKnowledgeListMore() {

		knowledgeListView.showLoadingLayoutInFooter();

		InterfaceUrl url = InterfaceUtil.GET_KNOWLEDGE_LIST;

		Msg msg = new Msg();
		// The kid comes from the last item of the accumulated list.
		msg.setUrl(url.getUrl() + "&kid=" + getEarliestKID());// continue after the
																// earliest loaded KID
		msg.setMethod(url.getMethod());

		KnowledgeHandler handler = new KnowledgeHandler(
				KnowledgeSpotNewsActivity.this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * get the earliest KID in the current knowledge list
	 *
	 * @return
	 */
	private String getEarliestKID() {
		String kid = "";
		if (knowledgeList.size() > 0) {
			// The last item counts as the earliest, so items are expected newest first. With
			// nothing loaded yet the kid is "".
			kid = "" + knowledgeList.get(knowledgeList.size() - 1).getKnowledgeId();
			Log.d("kid", kid);
		}

		return kid;
	}

	/**
	 * init the knowledgeListView with the set of knowledge items(Knowledge instances).
	 *
	 * @param knowledgeList
	 */
	public void initListView(List<Knowledge> knowledgeList) {
		if (knowledgeList == null || knowledgeList.size() == 0) {
			Toast.makeText(this, "没有搜索到符合条件的法律知识",
					Toast.LENGTH_LONG).show();
			knowledgeList = new ArrayList<Knowledge>();
		}
		
		// Batches are appended here, unlike the result activity, so getEarliestKID sees the oldest
		// item across every loaded page.
		this.knowledgeList.addAll(knowledgeList);
		
		knowledgeListView.initListView(knowledgeList);
		knowledgeListView.setVisibility(View.VISIBLE);
		knowledgeListView.showListView();
	}

}
