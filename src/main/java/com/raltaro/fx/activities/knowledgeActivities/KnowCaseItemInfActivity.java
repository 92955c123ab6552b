/*
 * Shows the details of one knowledge article and lets the user refresh, favorite, unfavorite or
 * share it. onCreate finds the views, binds the listeners, and shows either the favorite or the
 * unfavorite control. It then takes the article id from a JSON "knowledge" extra or from a
 * "knowledgeId" string extra and starts a background fetch. The fetch runs on a new thread through
 * Connection and reports to a KnowledgeHandler tagged KNOWLEDGE_INFO. setToView fills the fields
 * from a Knowledge and stores it in FxApp.knowledge, which KnowledgeClassificationActivity reads
 * and clears in onResume. The knowledgeId field is shared by refresh, favorite and share.
 */
package com.raltaro.fx.activities.knowledgeActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.domain.CollectType;
import com.raltaro.fx.domain.Knowledge;
import com.raltaro.fx.domain.ShareUrl;
import com.raltaro.fx.domain.ShareUrlDao;
import com.raltaro.fx.domain.Specialty;
import com.raltaro.fx.handlers.KnowledgeHandler;
import com.raltaro.fx.utils.Utils;

public class KnowCaseItemInfActivity extends FxActivity {

	private TextView pageTitleTv;
	private TextView knowledgeIdTv;
	private TextView knowledgeTitleTv;
	private TextView authorTv;
	private TextView sourceTv;
	private TextView docCategoryTv;
	private TextView dateTv;
	private TextView favoriteTv;
	private TextView unfavoriteTv;
	private TextView shareTv;
	private Button backBtn;
	private Button refreshBtn;

	private WebView introWV;

	/**
	 * Stays 0 when neither extra is present; refresh, favorite and share then all use 0.
	 */
	private int knowledgeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_item_infpage);
		findViews();
		bindEvents();

		Intent intent = getIntent();
		// Only the value 1 counts as favorited and hides the favorite control. A missing extra
		// reads as 0, which hides the unfavorite control instead.
		if (intent.getIntExtra("isFavorite", 0) == 1) {
			favoriteTv.setVisibility(View.GONE);
		} else {
			unfavoriteTv.setVisibility(View.GONE);
		}

		String json = intent.getStringExtra("knowledge");
		String knowledgeId = intent.getStringExtra("knowledgeId");
		// The JSON extra wins when both are given. Only its id is used, and the full record is
		// fetched again from the server.
		if (json != null && !"".equals(json)) {
			Knowledge knowledge = JSON.parseObject(json, Knowledge.class);
			this.knowledgeId = knowledge.getKnowledgeId();
			loadKnowledge(knowledge.getKnowledgeId() + "");
		} else if (knowledgeId != null && !"".equals(knowledgeId)) {
			// A non-numeric string makes parseInt throw NumberFormatException, and onCreate does
			// not catch it.
			this.knowledgeId = Integer.parseInt(knowledgeId);
			loadKnowledge(knowledgeId);
		}
	}

	/**
	 * Each call starts a new thread. For id 42 the request URL is the interface URL followed by
	 * "&knowledgeid=42".
	 */
	private void loadKnowledge(String knowledgeId) {
		InterfaceUrl url = InterfaceUtil.GET_KNOWLEDGE_BY_ID;
		Msg msg = new Msg();
		msg.setMethod(url.getMethod());
		msg.setUrl(url.getUrl() + "&knowledgeid=" + knowledgeId);
		KnowledgeHandler handler = new KnowledgeHandler(this, KnowledgeHandler.KNOWLEDGE_INFO);
		new Thread(new Connection(msg, handler)).start();
	}

	public void setToView(Knowledge knowledge) {
		if (knowledge != null) {
			// Kept in the shared app field so the classification list can update this entry when
			// it resumes.
			FxApp.knowledge = knowledge;
			Log.d("_=", knowledge.getKnowledgeId() + "");
			knowledgeIdTv.setText(knowledge.getKnowledgeId() + "");
			knowledgeTitleTv.setText(knowledge.getTitle());
			authorTv.setText(knowledge.getAuthor());
			sourceTv.setText(knowledge.getSource());
			int specialtyid = knowledge.getSpecialtyId();
			// The category name comes from the local specialty store; an unknown id shows an empty
			// string.
			Specialty specialty = SpecialtyDao
					.selectSpecialtyById(this, specialtyid);
			docCategoryTv.setText(specialty != null ? specialty
					.getSpecialtyname() : "");
			dateTv.setText(knowledge.getDate());
			// The intro is rendered as HTML text with an empty base URL and UTF-8 encoding.
			introWV.loadDataWithBaseURL("", knowledge.getIntro(), "text/html",
					"utf-8", "");
		}
	}

	public void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("法律知识");
		knowledgeIdTv = (TextView) findViewById(R.id.knowledge_id);
		knowledgeTitleTv = (TextView) findViewById(R.id.knowledge_title);
		authorTv = (TextView) findViewById(R.id.author);
		sourceTv = (TextView) findViewById(R.id.source);
		docCategoryTv = (TextView) findViewById(R.id.doc_category);
		dateTv = (TextView) findViewById(R.id.date);
		introWV = (WebView) findViewById(R.id.intro);
		unfavoriteTv = (TextView) findViewById(R.id.unfavorite);
		favoriteTv = (TextView) findViewById(R.id.favorite);
		shareTv = (TextView) findViewById(R.id.share);

		settingWebView();
	}

	public void settingWebView() {
		// Returning true after loadUrl keeps clicked links inside this WebView instead of handing
		// them to another app.
		introWV.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = introWV.getSettings();
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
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
				loadKnowledge(knowledgeId + "");
			}
		});

		favoriteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.favorite(KnowCaseItemInfActivity.this, CollectType.KNOWLEDGE, knowledgeId);
			}
		});

		unfavoriteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike favorite, this passes the id as the text shown in knowledgeIdTv, which
				// setToView fills.
				Utils.unfavorite(KnowCaseItemInfActivity.this, CollectType.KNOWLEDGE,
						knowledgeIdTv.getText().toString());
			}
		});

		shareTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shareText = "[法讯网] "
						+ knowledgeTitleTv.getText().toString().trim();
				// Reads share URL row 4 from the local store. When that row exists, the article id
				// is appended directly to its URL, so id 42 gives that URL followed by "42".
				ShareUrl url = ShareUrlDao.selectById(
						KnowCaseItemInfActivity.this, 4);
				if (url != null) {
					shareText += "，" + url.getUrl() + knowledgeId;
				}
				Utils.share(KnowCaseItemInfActivity.this, shareText);
			}
		});
	}

	/**
	 * Shows a long toast with the given text.
	 */
	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

}
