/*
 * Lists knowledge entries and pages further back through them by date. onCreate finds the views,
 * binds the listeners and requests the first page. Refresh resets the adapter and repeats that
 * request. The footer asks for more entries using the date of the last stored entry. Every request
 * runs Connection on a new thread and reports to a KnowledgeHandler tagged KNOW_CAS_LIST_ACTIVITY.
 * initListView takes a delivered list, replaces the stored one and passes it to the list view.
 */
package com.raltaro.fx.activities.knowledgeActivities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Knowledge;
import com.raltaro.fx.handlers.KnowledgeHandler;
import com.raltaro.fx.views.listViews.KnowledgeListView;

import java.util.ArrayList;
import java.util.List;

public class KnowCaseListActivity extends FxActivity {

	private Button backBtn;
	private Button refreshBtn;
	private KnowledgeListView knowledgeListView;

	/**
	 * initListView replaces this list wholesale, so getEarliestTime always reads the last entry of
	 * the most recently delivered list.
	 */
	private List<Knowledge> knowledgeList = new ArrayList<Knowledge>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.know_case_list_page);
		findViews();
		bindEvents();
		loadKnowledgeList();
	}

	public void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		TextView pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("法律知识");
		knowledgeListView = (KnowledgeListView) findViewById(R.id.knowledge_list_view);
	}

	public void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				knowledgeListView.resetAdapter();
				loadKnowledgeList();
			}
		});

		knowledgeListView.footerLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Prints to standard output rather than the Android log.
						System.out.println("clicked the more item");
						loadKnowledgeListMore();
					}
				});
	}

	public void loadKnowledgeList() {
		InterfaceUrl url = InterfaceUtil.GET_KNOWLEDGE_LIST;
		Msg msg = new Msg();
		msg.setUrl(url.getUrl());
		msg.setMethod(url.getMethod());
		KnowledgeHandler handler = new KnowledgeHandler(this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}

	public void loadKnowledgeListMore() {
		InterfaceUrl url = InterfaceUtil.GET_KNOWLEDGE_LIST_BY_DATE;
		Msg msg = new Msg();
		// The date text is appended raw to the interface URL with no parameter name added here. It
		// is empty when no list has arrived yet.
		msg.setUrl(url.getUrl() + getEarliestTime());
		msg.setMethod(url.getMethod());
		KnowledgeHandler handler = new KnowledgeHandler(this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}

	public String getEarliestTime() {
		String time = "";
		if (knowledgeList.size() > 0) {
			Knowledge knowledge = knowledgeList.get(knowledgeList.size() - 1);
			if (knowledge != null) {
				// Spaces become "T", so "yyyy-MM-dd HH:mm:ss" turns into "yyyy-MM-ddTHH:mm:ss". An
				// empty list, or a null last entry, leaves the result as "".
				time = knowledge.getDate().toString().replace(" ", "T");
			}
		}
		Log.d("time", time);
		return time;
	}

	public void initListView(List<Knowledge> knowledgeList) {
		// This keeps a reference to the caller's list rather than a copy.
		this.knowledgeList = knowledgeList;
		knowledgeListView.initListView(knowledgeList);
	}

}
