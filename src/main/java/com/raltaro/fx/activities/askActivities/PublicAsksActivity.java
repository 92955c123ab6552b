/*
 * Lists the public asks of one lawyer or member, chosen by the intent extras type, id and
 * paramName. type is compared against LAWYER and MEMBER to pick the title text and, in every load
 * method, the endpoint. The lawyer branch uses the lawyer ask-list endpoint for first, older and
 * newer loads, varying only the datetime cursor. The member branch uses separate first, older and
 * newer endpoints. Each load runs a Connection on a new thread with an AskListHandler tagged
 * PUBLIC_ASKS_LIST, _OLDER or _NEWER, and addToListView uses that tag to place the batch and
 * handle empty results.
 */
package com.raltaro.fx.activities.askActivities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Ask;
import com.raltaro.fx.handlers.askHandlers.AskListHandler;
import com.raltaro.fx.views.listViews.AskListView;
import com.raltaro.fx.views.listViews.FxListView;

import java.util.List;

/**
 * 
 * 				公开咨询页Activity
 */
public class PublicAsksActivity extends FxActivity {
	/**
	 * Values expected in the type extra; they are compared with equals, so case must match
	 * exactly.
	 */
	public static String LAWYER = "lawyer";
	public static String MEMBER = "member";
	/**
	 * 刷新按钮
	 */
	private TextView refreshBtn;
	/**
	 * 返回按钮
	 */
	private TextView backBtn;
	/**
	 * 公开咨询列表
	 */
	private AskListView askListView;
	/**
	 * Read once from the intent in onCreate; id falls back to 0 when the extra is absent.
	 */
	private String type;
	private int id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_asks_page);
		type = getIntent().getStringExtra("type");
		id = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("paramName");

		Log.d("type", "" + type);
		Log.d("id", "" + id);
		Log.d("name", "" + name);
		findViews();
		// setTitle and loadAskList both branch on type, so the extras must be read before them.
		bindEvents();
		setTitle();
		loadAskList();
	}

	private void findViews() {
		refreshBtn = (TextView) findViewById(R.id.refreshBtn);
		backBtn = (TextView) findViewById(R.id.backBtn);
		askListView = (AskListView) findViewById(R.id.ask_list_view);
	}

	private void bindEvents() {
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLatestAskList();
				Toast.makeText(PublicAsksActivity.this, "正在刷新",
						Toast.LENGTH_LONG).show();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
	 * 设置title
	 */
	private void setTitle() {
		// For any other type value, the title is left as the layout set it.
		if (type.equals(LAWYER)) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(name + "回复的公开咨询");
		} else if (type.equals(MEMBER)) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(name + "的公开咨询");
		}
	}

	private void loadAskList() {
		Msg msg = new Msg();
		if (type.equals(LAWYER)) {
			InterfaceUrl url = InterfaceUtil.GET_LAWYER_ASK_LIST;
			msg.setMethod(url.getMethod());
			// An empty datetime asks for the newest page, with no cursor.
			msg.setUrl(url.getUrl() + "&memberid=" + id + "&datetime=");
		} else if (type.equals(MEMBER)) {
			InterfaceUrl url = InterfaceUtil.GET_ASK_BY_MEMBERID;
			msg.setMethod(url.getMethod());
			msg.setUrl(url.getUrl() + "&memberid=" + id + "&datetime=");
		}
		AskListHandler handler = new AskListHandler(this, AskListHandler.PUBLIC_ASKS_LIST);
		new Thread(new Connection(msg, handler)).start();
	}

	private void loadEarlyAskList() {
		Msg msg = new Msg();
		if (type.equals(LAWYER)) {
			InterfaceUrl url = InterfaceUtil.GET_LAWYER_ASK_LIST;
			msg.setMethod(url.getMethod());
			msg.setUrl(url.getUrl() + "&memberid=" + id + "&datetime="
					+ askListView.getEarliestTime());
		} else if (type.equals(MEMBER)) {
			// Member paging reuses the older-ask endpoint of the my-asks page, keyed by this
			// page's id under a lowercase memberid.
			InterfaceUrl url = InterfaceUtil.GET_OLDER_MY_ASK_LIST;
			msg.setMethod(url.getMethod());
			msg.setUrl(url.getUrl() + "&memberid=" + id + "&dateTime="
					+ askListView.getEarliestTime());
		}
		AskListHandler handler = new AskListHandler(this, AskListHandler.PUBLIC_ASKS_LIST_OLDER);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * Load latest ask list from web service and put them into the adapter
	 */
	private void loadLatestAskList() {
		Msg msg = new Msg();
		if (type.equals(LAWYER)) {
			InterfaceUrl url = InterfaceUtil.GET_LAWYER_ASK_LIST;
			msg.setMethod(url.getMethod());
			// one cursor, which pages back: the refresh asks for the newest page
			msg.setUrl(url.getUrl() + "&memberid=" + id + "&datetime=");
		} else if (type.equals(MEMBER)) {
			InterfaceUrl url = InterfaceUtil.GET_NEWER_MY_ASK_LIST;
			msg.setMethod(url.getMethod());
			msg.setUrl(url.getUrl() + "&memberid=" + id + "&dateTime="
					+ askListView.getLatestTime());
		}

		AskListHandler handler = new AskListHandler(this, AskListHandler.PUBLIC_ASKS_LIST_NEWER);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * Add new ask list to list view
	 * 
	 * @param askList
	 * @param type
	 */
	public void addToListView(List<Ask> askList, int type) {

		// Non-empty newer batches go to the TOP; first and older batches go to the BOTTOM.
		if (askList.size() > 0) {
			int toWhere = FxListView.BOTTOM;
			if (type == AskListHandler.PUBLIC_ASKS_LIST_NEWER) {
				toWhere = FxListView.TOP;
			}
			askListView.addAskListToListView(askList, toWhere);
		} else {
			String msg = "";
			// An empty first page shows the retry layout. An empty older page hides the footer.
			// Any other tag, which here means newer, only toasts.
			if (type == AskListHandler.PUBLIC_ASKS_LIST) {
				askListView.showRetryLayout();
				msg = "没有公开咨询问题";
			} else if (type == AskListHandler.PUBLIC_ASKS_LIST_OLDER) {
				msg = "没有更多公开咨询问题";
				askListView.hideFooter();
			} else {
				msg = "没有新的咨询问题";
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		// This runs for empty and non-empty batches alike. Then any first or older batch under 10,
		// including an empty one, hides the footer as the last page; a newer batch says nothing of
		// the older pages.
		askListView.showMsgInFooter();
		if (type != AskListHandler.PUBLIC_ASKS_LIST_NEWER && askList.size() < FxListView.ONE_PAGE_SEIZE) {
			askListView.hideFooter();
		}

	}
}
