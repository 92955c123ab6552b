/*
 * Shows the city square: a list of public asks filtered by currentCityId, plus shortcut links to
 * ask, my asks, my consults and recommended lawyers. The page runs inside an activity group, so
 * the lawyer link and back press switch pages through startActivityInGroup and keep
 * WorkspaceActivity.bottomBar in step. Loads follow the pattern of the other ask pages: a Msg from
 * an InterfaceUrl, a Connection on a new thread, and an AskListHandler tagged SQUARE_ASK_LIST,
 * _OLDER or _NEWER, with cityId added to each query. onResume shows link rows by whether the user
 * is a lawyer, passes any ask left in the static FxApp.ask to the list, and reloads when the
 * current city has changed.
 */
package com.raltaro.fx.activities.askActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.InGroupActivity;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.consultAcitivies.MyConsultActivity;
import com.raltaro.fx.activities.lawyerActivities.RecommandLawyerActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Ask;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.askHandlers.AskListHandler;
import com.raltaro.fx.views.BottomToolbar;
import com.raltaro.fx.views.listViews.AskListView;
import com.raltaro.fx.views.listViews.FxListView;

import java.util.List;

/**
 * 
 * 				广场页面Activity
 */
public class SquareActivity extends InGroupActivity {
	/**
	 * Passed to startActivityInGroup as the caller id, naming this page within the group.
	 */
	public static final String activityId = "SquareActivity";
	private AskListView askListView;
	/**
	 * 发布按钮
	 */
	private TextView askBtn;
	/**
	 * 刷新按钮
	 */
	private TextView refreshBtn;
	/**
	 * 我的公开咨询tv
	 */
	private TextView myAsksTv;
	/**
	 * 我的在线咨询tv
	 */
	private TextView myConsultsTv;
	/**
	 * 公开咨询tv
	 */
	private TextView publicAskTv;
	/**
	 * 推荐律师tv
	 */
	private TextView askLawyerTv;
	private LinearLayout layoutMyAsks;
	private LinearLayout layoutMyConsults;
	private LinearLayout layoutAsks;
	private LinearLayout layoutConsults;
	/**
	 * 当前城市id，用于filter
	 */
	private int currentCityId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_page);
		findViews();
		bindEvents();
		City city = FxApp.getInstance().getCurrentCity();
		if (city != null) {
			currentCityId = city.getCityID();
		}
		loadAskList();
	}

	public void findViews() {
		askBtn = (TextView) findViewById(R.id.text_squareask_icon);
		// The ask button starts out hidden; publicAskTv opens the same AskActivity with the PUBLIC
		// type.
		askBtn.setVisibility(View.GONE);
		refreshBtn = (TextView) findViewById(R.id.text_refresh_icon);
		askListView = (AskListView) findViewById(R.id.ask_list_view);
		layoutMyAsks = (LinearLayout) findViewById(R.id.layout_my_asks);
		layoutMyConsults = (LinearLayout) findViewById(R.id.layout_my_consults);
		layoutAsks = (LinearLayout) findViewById(R.id.layout_ask);
		layoutConsults = (LinearLayout) findViewById(R.id.layout_consult);

		myAsksTv = (TextView) findViewById(R.id.my_asks);
		myConsultsTv = (TextView) findViewById(R.id.my_consults);
		publicAskTv = (TextView) findViewById(R.id.public_ask);
		askLawyerTv = (TextView) findViewById(R.id.ask_lawyer);
	}

	public void bindEvents() {
		askBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SquareActivity.this,
						AskActivity.class);
				intent.putExtra("type", AskActivity.PUBLIC);
				startActivity(intent);
			}
		});
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLatestAskList();
				Toast.makeText(SquareActivity.this, "正在刷新", Toast.LENGTH_LONG)
						.show();
			}
		});
		myAsksTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SquareActivity.this,
						MyAsksActivity.class);
				startActivity(intent);
			}
		});
		myConsultsTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SquareActivity.this,
						MyConsultActivity.class);
				startActivity(intent);
			}
		});
		publicAskTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SquareActivity.this,
						AskActivity.class);
				intent.putExtra("type", AskActivity.PUBLIC);
				startActivity(intent);
			}
		});
		askLawyerTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SquareActivity.this,
						RecommandLawyerActivity.class);
				// Switches pages inside the group, then marks the find-lawyer tab in the shared
				// bottom bar so the tab matches the page shown.
				startActivityInGroup(RecommandLawyerActivity.activityId,
						activityId, intent);
				WorkspaceActivity.bottomBar.selectItem(BottomToolbar.FINDLAWYER);

			}
		});
		askListView.retryTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAskList();
			}
		});

		askListView.footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadEarlyAskList();
				askListView.showLoadingLayoutInFooter();
			}
		});

	}

	/**
	 * Load whole ask list from web service and put it into the adapter
	 */
	public void loadAskList() {
		InterfaceUrl url = InterfaceUtil.GET_ASK_LIST;
		Msg msg = new Msg();
		// The first page is filtered by city only, with no time cursor.
		msg.setUrl(url.getUrl() + "&cityId=" + currentCityId);
		msg.setMethod(url.getMethod());

		AskListHandler handler = new AskListHandler(this, AskListHandler.SQUARE_ASK_LIST);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * Load early ask list from web service and put them into the adapter
	 */
	public void loadEarlyAskList() {
		InterfaceUrl url = InterfaceUtil.GET_ASK_BEFORE_TIME;
		Msg msg = new Msg();
		// The older request combines the earliest time shown with the same city filter, so paging
		// stays within one city.
		msg.setUrl(url.getUrl() + "&dateTime=" + askListView.getEarliestTime()
				+ "&cityId=" + currentCityId);
		msg.setMethod(url.getMethod());

		AskListHandler handler = new AskListHandler(this, AskListHandler.SQUARE_ASK_LIST_OLDER);
		new Thread(new Connection(msg, handler)).start();

	}

	/**
	 * Load latest ask list from web service and put them into the adapter
	 */
	public void loadLatestAskList() {
		// Scrolls to the top first, where newer asks will be inserted.
		askListView.scrollTop();
		InterfaceUrl url = InterfaceUtil.GET_ASK_AFTER_TIME;
		Msg msg = new Msg();
		msg.setUrl(url.getUrl() + "&dateTime=" + askListView.getLatestTime()
				+ "&cityId=" + currentCityId);
		msg.setMethod(url.getMethod());
		AskListHandler handler = new AskListHandler(this, AskListHandler.SQUARE_ASK_LIST_NEWER);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * Add new ask list to square list view
	 * 
	 * @param askList
	 * @param type
	 */
	public void addAskListToListView(List<Ask> askList, int type) {

		if (askList.size() > 0) {
			int toWhere = FxListView.BOTTOM;
			// Unlike the other ask pages, first-page batches also go to the TOP, and a first page
			// clears the list beforehand, so a reload after a city change replaces the list rather
			// than appending to it. No page-size check is made here, so the footer hides only when
			// an older request returns nothing.
			if (type != AskListHandler.SQUARE_ASK_LIST_OLDER) {
				toWhere = FxListView.TOP;
			}
			if (type == AskListHandler.SQUARE_ASK_LIST) {
				askListView.clearListView();
			}
			askListView.addAskListToListView(askList, toWhere);

		} else {
			String msg = "";
			if (type == AskListHandler.SQUARE_ASK_LIST) {
				askListView.showRetryLayout();
				msg = "没有咨询问题";
			} else if (type == AskListHandler.SQUARE_ASK_LIST_NEWER) {
				msg = "没有新的咨询问题";
			} else {
				askListView.hideFooter();
				msg = "没有更多的咨询问题";
			}
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onBackPressed() {
		Log.d("back", "square activity");
		Intent intent = new Intent(this, MainActivity.class);
		// Back switches to MainActivity within the group instead of finishing this page.
		startActivityInGroup("MainActivity", activityId, intent);
	}

	@Override
	protected void onResume() {
		// The square tab is re-marked each time the page resumes, for example after the lawyer
		// link switched the bar to find-lawyer.
		WorkspaceActivity.bottomBar.selectItem(BottomToolbar.SQUARE);
		super.onResume();
		Member currentUser = FxApp.getInstance().getCurrentUser();
		// Lawyers see the my-asks and my-consults rows; everyone else, including signed-out users,
		// sees the ask and consult rows.
		if (currentUser != null && currentUser.isLawyer()) {
			layoutMyAsks.setVisibility(View.VISIBLE);
			layoutMyConsults.setVisibility(View.VISIBLE);
			layoutAsks.setVisibility(View.GONE);
			layoutConsults.setVisibility(View.GONE);
		} else {
			layoutMyAsks.setVisibility(View.GONE);
			layoutMyConsults.setVisibility(View.GONE);
			layoutAsks.setVisibility(View.VISIBLE);
			layoutConsults.setVisibility(View.VISIBLE);
		}
		if (FxApp.ask != null) {
			askListView.updateAskInListView(FxApp.ask);
			// Cleared after use so the same ask is not applied again on the next resume.
			FxApp.ask = null;
		}

		City city = FxApp.getInstance().getCurrentCity();
		// Example: the city is 3 at onCreate and 5 on return. Because 3 != 5, the id becomes 5 and
		// loadAskList clears and refills the list. A missing city keeps the old id and causes no
		// reload.
		if (city != null && currentCityId != city.getCityID()) {
			currentCityId = city.getCityID();
			loadAskList();
		}
	}
}
