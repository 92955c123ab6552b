/*
 * Shows the signed-in user's own public asks as a paged list. onCreate first checks FxApp's
 * current user: with none it toasts and starts LoginActivity; otherwise it wires the buttons and
 * requests the first page. Each load method builds a Msg from an InterfaceUrl, choosing the lawyer
 * endpoint or the member one by currentUser.isLawyer(). It then runs a Connection on a new thread
 * with an AskListHandler tagged by list kind. The public addToListView takes a batch with that
 * same tag, and the tag decides where the asks go and which empty-result toast shows.
 */
package com.raltaro.fx.activities.askActivities;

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
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Ask;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.askHandlers.AskListHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.AskListView;
import com.raltaro.fx.views.listViews.FxListView;

import java.util.List;

/**
 * 
 * 			
 * 				我的公开咨询页Activity
 */
public class MyAsksActivity extends FxActivity {
	/**
	 * Besides showing the asks, this view holds the paging cursors: getEarliestTime feeds the
	 * older request and getLatestTime the member's newer request.
	 */
	private AskListView askListView;
	/**
	 * 返回按钮
	 */
	private Button backBtn;
	/**
	 * 刷新按钮
	 */
	private Button refreshBtn;
	/**
	 * 标题
	 */
	private TextView pageTitleTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_asks_page);
		findViews();
		// The login check runs after findViews but before bindEvents, so with no user none of the
		// buttons get listeners and no list is requested.
		Member currentUser = FxApp.getInstance().getCurrentUser();
		if (currentUser == null) {
			Log.e("MyAsksActivity", "用户未登录");
			Intent intent = new Intent(this, LoginActivity.class);
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(intent);
		} else {
			bindEvents();
			loadMyAskList();
		}
	}

	/**
	 * Find views of the current activity
	 */
	private void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("我的公开咨询");
		askListView = (AskListView) findViewById(R.id.ask_list_view);
	}

	/**
	 * Bind events to find views
	 */
	private void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAsksActivity.this.finish();
			}
		});

		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast shows at once, before any result arrives, because the request runs on
				// its own thread.
				loadMyNewerAskList();
				Toast.makeText(MyAsksActivity.this, "正在刷新", Toast.LENGTH_LONG)
						.show();
			}
		});

		// Retry repeats the same first-page request that onCreate makes.
		askListView.retryTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMyAskList();
			}
		});
		askListView.footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This pages back from the earliest time shown, and the footer is switched to its
				// loading state while the request runs.
				loadMyOlderAskList();
				askListView.showLoadingLayoutInFooter();
			}
		});
	}

	/**
	 * Requests the first page, and the empty datetime parameter leaves the cursor unset. Lawyers
	 * use the lawyer ask-list endpoint with lowercase memberid and datetime keys. Members use
	 * their own endpoint with a memberId key. Parameters are appended with & to the base URL
	 * string.
	 */
	private void loadMyAskList() {
		Member currentUser = FxApp.getInstance().getCurrentUser();
		if (currentUser != null) {
			if (currentUser.isLawyer()) {
				Msg msg = new Msg();
				InterfaceUrl url = InterfaceUtil.GET_LAWYER_ASK_LIST;
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl() + "&memberid="
						+ currentUser.getMemberID() + "&datetime=");

				AskListHandler handler = new AskListHandler(this, AskListHandler.MY_ASK_LIST);
				// The network call runs off the UI thread, and results come back through the
				// handler tagged MY_ASK_LIST.
				new Thread(new Connection(msg, handler)).start();
			} else {
				InterfaceUrl url = InterfaceUtil.GET_MY_ASK_LIST;
				Msg msg = new Msg();
				msg.setUrl(url.getUrl() + "&memberId="
						+ currentUser.getMemberID() + "&datetime=");
				msg.setMethod(url.getMethod());
				AskListHandler handler = new AskListHandler(this, AskListHandler.MY_ASK_LIST);
				new Thread(new Connection(msg, handler)).start();
			}
		} else {
			// A user who is gone by the time of this call is sent to the login page and no request
			// is made.
			Utils.gotoLoginPage(this);
		}
	}

	// Load older ask list
	// 加载我的挂着的咨询列表
	private void loadMyOlderAskList() {

		// Same endpoint choice as loadMyAskList, but the datetime value is the earliest time in
		// the list, so the next page back is asked for. Lawyers keep the first-load endpoint and
		// only the cursor changes. Members switch to the older-ask endpoint, whose key is spelled
		// dateTime.
		Member currentUser = FxApp.getInstance().getCurrentUser();
		if (currentUser != null) {
			if (currentUser.isLawyer()) {
				Msg msg = new Msg();
				InterfaceUrl url = InterfaceUtil.GET_LAWYER_ASK_LIST;
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl() + "&memberid="
						+ currentUser.getMemberID() + "&datetime="
						+ askListView.getEarliestTime());

				AskListHandler handler = new AskListHandler(this, AskListHandler.MY_ASK_LIST_OLDER);
				new Thread(new Connection(msg, handler)).start();
			} else {
				InterfaceUrl url = InterfaceUtil.GET_OLDER_MY_ASK_LIST;
				Msg msg = new Msg();
				msg.setUrl(url.getUrl() + "&memberId="
						+ currentUser.getMemberID() + "&dateTime="
						+ askListView.getEarliestTime());
				msg.setMethod(url.getMethod());
				AskListHandler handler = new AskListHandler(this, AskListHandler.MY_ASK_LIST_OLDER);
				new Thread(new Connection(msg, handler)).start();
			}
		} else {
			Log.e("MyAsksActivity", "用户未登录");
			Utils.gotoLoginPage(this);
		}
	}

	/**
	 * Load newer ask list from web service
	 */
	private void loadMyNewerAskList() {
		// Requests items after the latest time shown (a lawyer's list has one cursor, which pages
		// back, so his refresh asks for the newest page). Handler code 5 is what addToListView
		// treats as newer.
		Member currentUser = FxApp.getInstance().getCurrentUser();
		if (currentUser != null) {
			if (currentUser.isLawyer()) {
				Msg msg = new Msg();
				InterfaceUrl url = InterfaceUtil.GET_LAWYER_ASK_LIST;
				msg.setMethod(url.getMethod());
				msg.setUrl(url.getUrl() + "&memberid="
						+ currentUser.getMemberID() + "&datetime=");

				AskListHandler handler = new AskListHandler(this, AskListHandler.MY_ASK_LIST_NEWER);
				new Thread(new Connection(msg, handler)).start();
			} else {
				InterfaceUrl url = InterfaceUtil.GET_NEWER_MY_ASK_LIST;
				Msg msg = new Msg();
				msg.setUrl(url.getUrl() + "&memberId="
						+ currentUser.getMemberID() + "&dateTime="
						+ askListView.getLatestTime());
				msg.setMethod(url.getMethod());
				AskListHandler handler = new AskListHandler(this, AskListHandler.MY_ASK_LIST_NEWER);
				new Thread(new Connection(msg, handler)).start();
			}
		} else {
			Utils.gotoLoginPage(this);
			Log.e("MyAsksActivity", "用户未登录");
		}
	}

	/**
	 * Add the ask list to list view
	 * 
	 * @param askList
	 * @param type
	 */
	public void addToListView(List<Ask> askList, int type) {
		// An empty batch never touches the list contents; the tag only picks the toast and any
		// footer or retry change.
		if (askList.size() > 0) {
			int toWhere = FxListView.BOTTOM;
			// Only newer batches go to the TOP; first and older batches are appended at the
			// BOTTOM.
			if (type == AskListHandler.MY_ASK_LIST_NEWER) {
				toWhere = FxListView.TOP;
			}
			Member member = FxApp.getInstance().getCurrentUser();
			// For a public user, every ask in the batch gets the member's account as its user name
			// before it is added, so the list shows that account on each of the user's asks.
			if (member != null && member.isPublicUser() == true) {
				for (Ask ask : askList) {
					ask.setUserName(member.getAccount());
				}
			}

			askListView.addAskListToListView(askList, toWhere);

			// A first or older batch of fewer than 10 asks is taken as the last page, so the
			// load-more footer is hidden. For example, 7 items hide it and exactly 10 keep it. A
			// newer batch says nothing of the older pages.
			if (type != AskListHandler.MY_ASK_LIST_NEWER && askList.size() < FxListView.ONE_PAGE_SEIZE) {
				askListView.hideFooter();
			}
		} else {
			String msg;
			// An empty first page shows the retry layout so retryTv can reload. An empty older
			// page hides the footer because nothing is left. An empty newer batch only toasts.
			if (type == AskListHandler.MY_ASK_LIST) {
				askListView.showRetryLayout();
				msg = "没有咨询问题";
			} else if (type == AskListHandler.MY_ASK_LIST_NEWER) {
				msg = "没有更新的咨询问题了";
			} else {
				msg = "没有更多的咨询问题了";
				askListView.hideFooter();
			}
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
}
