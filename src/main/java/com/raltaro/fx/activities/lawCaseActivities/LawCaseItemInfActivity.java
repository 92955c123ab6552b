/*
 * Detail screen for one law case. onCreate uses the favorite flag to show either the favorite or
 * the unfavorite action, then requests the case by id from the server on a background thread. The
 * id comes from a JSON LawCase extra or, failing that, a plain id extra. addToViews shows the
 * first case of a result list through setLawCaseData. setLawCaseData fills the text views,
 * resolves cause and document category names through local DAOs, and publishes the case in
 * FxApp.lawCase for the classification list's onResume.
 */
package com.raltaro.fx.activities.lawCaseActivities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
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
import com.raltaro.fx.dao.CauseDao;
import com.raltaro.fx.dao.DocumentCategoryDao;
import com.raltaro.fx.domain.Cause;
import com.raltaro.fx.domain.CollectType;
import com.raltaro.fx.domain.DocumentCategory;
import com.raltaro.fx.domain.LawCase;
import com.raltaro.fx.domain.ShareUrl;
import com.raltaro.fx.domain.ShareUrlDao;
import com.raltaro.fx.handlers.LawCaseHandler;
import com.raltaro.fx.utils.Utils;

import java.util.List;

/**
 * 法律案例详情页
 * */
public class LawCaseItemInfActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;
	private TextView lawCaseIdTv;
	private TextView lawCaseTitleTv;

	private TextView causeTv;
	private TextView caseSizeTv;
	private TextView judgeTv;
	private TextView docCategoryTv;
	private TextView settledDateTv;
	private TextView courtTv;
	private TextView introTv;
	private TextView unfavoriteTv;
	private TextView favoriteTv;
	private TextView shareTv;
	private LawCase lawCase;
	/**
	 * 1 means the case is already a favorite. Any other value, including 0 when the extra is
	 * missing, shows the favorite action instead.
	 */
	private int isFavorite;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_case_item_infpage);
		findViews();
		bindEvents();
		isFavorite = getIntent().getIntExtra("isFavorite",0);
		if(isFavorite == 1){
			favoriteTv.setVisibility(View.GONE);
		}else{
			unfavoriteTv.setVisibility(View.GONE);
		}
		String json = getIntent().getStringExtra("lawCase");
		String lawCaseId = getIntent().getStringExtra("lawCaseId");
		// The JSON extra takes precedence over the id extra. If both are null or empty, nothing is
		// requested and the views stay blank.
		if(json != null && !"".equals(json)){
			lawCase = JSON.parseObject(json, LawCase.class);
			// lawCase is already set from the JSON here, so favorite and share work before the
			// server response arrives; the case is still reloaded by its id.
			loadLawCase(lawCase.getLawCaseId()+"");
		}else if(lawCaseId != null && !"".equals(lawCaseId)){
			loadLawCase(lawCaseId);
		}
	}

	private void loadLawCase(String lawCaseId){
		InterfaceUrl url = InterfaceUtil.GET_LAW_CASE_BY_ID;
		Msg msg = new Msg();
		msg.setMethod(url.getMethod());
		// For example, id "42" appends "&lawcaseid=42".
		msg.setUrl(url.getUrl() + "&lawcaseid=" + lawCaseId);
		LawCaseHandler handler = new LawCaseHandler(this, LawCaseHandler.LAW_CASE_ITEM_INFO);
		new Thread(new Connection(msg, handler)).start();
	}

	public void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		lawCaseIdTv = (TextView) findViewById(R.id.law_case_id);
		pageTitleTv = (TextView)findViewById(R.id.title);
		lawCaseTitleTv = (TextView) findViewById(R.id.law_case_title);
		causeTv = (TextView) findViewById(R.id.cause);
		caseSizeTv = (TextView) findViewById(R.id.case_size);
		judgeTv = (TextView) findViewById(R.id.judge);
		docCategoryTv = (TextView) findViewById(R.id.doc_category);
		settledDateTv = (TextView) findViewById(R.id.settled_date);
		courtTv = (TextView) findViewById(R.id.court);
		introTv = (TextView) findViewById(R.id.intro);
		unfavoriteTv = (TextView) findViewById(R.id.unfavorite);
		favoriteTv = (TextView) findViewById(R.id.favorite);
		shareTv = (TextView) findViewById(R.id.share);

		pageTitleTv.setText("法律案例");

		// This screen has no refresh action.
		refreshBtn.setVisibility(View.GONE);
	}

	public void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		favoriteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until lawCase is set, either from the intent JSON or from a loaded
				// response.
				if (lawCase == null) {
					return;
				}
				Utils.favorite(LawCaseItemInfActivity.this, CollectType.LAW_CASE, lawCase.getLawCaseId());
			}
		});

		unfavoriteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the id shown in lawCaseIdTv, which is empty until setLawCaseData has run.
				Utils.unfavorite(LawCaseItemInfActivity.this, CollectType.LAW_CASE, lawCaseIdTv.getText().toString());
			}
		});

		shareTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a share URL record only the title is shared. Otherwise the URL prefix
				// and case id are appended, e.g. title "T", prefix "P" and id 12 give "[法讯网]
				// T，P12". Ignored until lawCase is set.
				if (lawCase == null) {
					return;
				}
				String str = "[法讯网] " + lawCase.getTitle().trim();
				ShareUrl url = ShareUrlDao.selectById(LawCaseItemInfActivity.this, 5);
				if(url != null){
					str += "，" + url.getUrl() + lawCase.getLawCaseId();
				}
				Utils.share(LawCaseItemInfActivity.this, str);
			}
		});
	}

	private void setLawCaseData(LawCase lawCase){
		if(lawCase != null){
			// Shared with the classification screen, whose onResume passes this case to its list
			// view and then clears it.
			FxApp.lawCase = lawCase;
			this.lawCase = lawCase;
			lawCaseIdTv.setText(lawCase.getLawCaseId()+"");
			lawCaseTitleTv.setText(lawCase.getTitle());
			Cause cause = CauseDao.selectById(this,lawCase.getCauseId());
			// A missing cause or document category shows empty text instead of failing.
			causeTv.setText(cause != null ? cause.getName() : "");
			caseSizeTv.setText(lawCase.getCaseSize());
			judgeTv.setText(lawCase.getJudge());
			List<DocumentCategory> docs = DocumentCategoryDao.selectDocumentCategoryById(this,lawCase.getDocumentCategoryId());
			// Only the first category returned by the lookup is shown.
			DocumentCategory doc = (docs != null && docs.size() > 0) ? docs.get(0) : null;
			docCategoryTv.setText(doc != null ? doc.getName() : "");
			settledDateTv.setText(lawCase.getSettledDate());
			courtTv.setText(lawCase.getCourt());
			// The intro is rendered as HTML rather than plain text.
			introTv.setText(Html.fromHtml(lawCase.getIntro()));
		}
	}

	public void addToViews(List<LawCase> lawCaseList) {
		// Only the first case of the list is shown. A null or empty list leaves the views
		// unchanged and shows a not-found toast.
		if(lawCaseList != null && lawCaseList.size() > 0){
			setLawCaseData(lawCaseList.get(0));
		}else{
			Toast.makeText(this,"该法律法规不存在",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the given text as a long toast.
	 */
	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
