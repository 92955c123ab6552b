/*
 * Shows one law's details and lets the user favorite, unfavorite or share it. onCreate reads a
 * favorite flag and either a JSON-serialized Law or a bare id from the launching Intent. A JSON
 * law is shown at once and then fetched again by id; a bare id is only fetched. The fetch runs a
 * Connection on a new thread with a LawListHandler, and addToViews takes a result list and shows
 * its first law. setData fills the views and stores the law both in the `law` field, which the
 * favorite and share handlers read, and in FxApp.law.
 */
package com.raltaro.fx.activities.lawActivities;

import android.content.Intent;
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
import com.raltaro.fx.domain.CollectType;
import com.raltaro.fx.domain.Law;
import com.raltaro.fx.domain.ShareUrl;
import com.raltaro.fx.domain.ShareUrlDao;
import com.raltaro.fx.handlers.LawListHandler;
import com.raltaro.fx.utils.Utils;

import java.util.List;

/**
 * 法律法规详细信息
 */
public class LawItemInfActivity extends FxActivity {

	private Button backBtn;
	private Button refreshBtn;
	private TextView topTitleTv;

	private TextView lawIdTv;
	private TextView lawTitleTv;
	private TextView promulgatedUnitTv;
	private TextView dispatchSizeTv;
	private TextView promulgatedTimeTv;
	private TextView effectiveTimeTv;
	private TextView statusTv;

	private TextView favoriteTv;
	private TextView unfavoriteTv;
	private TextView shareTv;

	private TextView introTv;

	private Law law;// 保存法律法规信息

	/**
	 * 1 means the law is already favorited; it only decides, once in onCreate, which of the
	 * favorite and unfavorite views is hidden, and clicks do not update it.
	 */
	private int isFavorite = 0;// 是否已收藏

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.law_item_infpage);

		findViews();
		bindEvents();

		Intent intent = this.getIntent();

		// A missing extra gives 0, so the favorite option stays visible and the unfavorite option
		// is hidden.
		isFavorite = intent.getIntExtra("isFavorite", 0);
		if (isFavorite == 1) {
			favoriteTv.setVisibility(View.GONE);
		} else {
			unfavoriteTv.setVisibility(View.GONE);
		}
		String json = intent.getStringExtra("law");
		String lawId = intent.getStringExtra("lawId");

		if (json != null && !"".equals(json)) {

			law = JSON.parseObject(json, Law.class);
			setData(law);
			// Even a law passed in as JSON is requested again by id, so the server's copy replaces
			// the passed one once it arrives; the int id becomes a string by concatenation, e.g.
			// 123 gives "123".
			loadLaw("" + law.getLawsId());
		} else if (lawId != null && !"".equals(lawId)) {
			loadLaw(lawId);
		}
	}

	// 根据lawId获取法律法规
	private void loadLaw(String lawId) {

		InterfaceUrl url = InterfaceUtil.GET_LAW_BY_ID;

		Msg msg = new Msg();
		msg.setMethod(url.getMethod());
		// The interface URL already carries a query string, so the id is appended as another
		// parameter, e.g. id 123 adds "&lawsid=123".
		msg.setUrl(url.getUrl() + "&lawsid=" + lawId);

		LawListHandler handler = new LawListHandler(this, LawListHandler.LAW_ITEM_INFO);
		// The request runs on its own thread so the network call does not block the UI thread.
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * Only the first law of the list is used; a null or empty list shows a "not found" toast and
	 * leaves the current views unchanged.
	 */
	public void addToViews(List<Law> lawList) {
		if (lawList != null && lawList.size() > 0) {
			Law law = lawList.get(0);
			setData(law);
		} else {
			Toast.makeText(LawItemInfActivity.this,
					"该法律法规不存在", Toast.LENGTH_SHORT).show();
		}
	}

	private void findViews() {
		backBtn = (Button) this.findViewById(R.id.backBtn);
		refreshBtn = (Button) this.findViewById(R.id.refreshBtn);

		refreshBtn.setVisibility(View.GONE);

		topTitleTv = (TextView) this.findViewById(R.id.title);
		topTitleTv.setText("法律法规");

		lawIdTv = (TextView) this.findViewById(R.id.law_id);
		lawTitleTv = (TextView) this.findViewById(R.id.law_title);
		promulgatedUnitTv = (TextView) this.findViewById(R.id.promulgated_unit);
		dispatchSizeTv = (TextView) this.findViewById(R.id.dispatch_size);
		promulgatedTimeTv = (TextView) this.findViewById(R.id.promulgated_time);
		effectiveTimeTv = (TextView) this.findViewById(R.id.effective_time);
		statusTv = (TextView) this.findViewById(R.id.status);

		unfavoriteTv = (TextView) this.findViewById(R.id.unfavorite);
		favoriteTv = (TextView) this.findViewById(R.id.favorite);
		shareTv = (TextView) this.findViewById(R.id.share);

		introTv = (TextView) this.findViewById(R.id.intro);
	}

	private void bindEvents() {

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LawItemInfActivity.this.finish();
			}
		});

		favoriteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored until the law has loaded.
				if (law == null) {
					return;
				}

				Utils.favorite(LawItemInfActivity.this, CollectType.LAW, law.getLawsId());
			}
		});

		unfavoriteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike the favorite handler, the id comes from the text in lawIdTv, which
				// setData fills from the loaded law's id.
				Utils.unfavorite(LawItemInfActivity.this, CollectType.LAW, lawIdTv.getText().toString());
			}
		});

		shareTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: "[示例平台] title，" + share URL + "123". The id follows the stored URL with
				// no separator. If no share URL row with id 3 exists, only the prefix and title
				// are shared. Ignored until the law has loaded.
				if (law == null) {
					return;
				}
				String text = "[示例平台] " + law.getTitle().trim();

				ShareUrl shareUrl = ShareUrlDao.selectById(
						LawItemInfActivity.this, 3);
				if (shareUrl != null) {
					text += "，" + shareUrl.getUrl() + law.getLawsId();
				}

				Utils.share(LawItemInfActivity.this, text);
			}
		});
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * A null law is ignored. Storing the law in FxApp.law lets LawsClassificationActivity.onResume
	 * update that law in its list when the user returns.
	 */
	private void setData(Law law) {
		if (law != null) {
			FxApp.law = law;
			this.law = law;

			lawIdTv.setText(law.getLawsId() + "");
			lawTitleTv.setText(law.getTitle().trim());
			promulgatedUnitTv.setText(law.getPromulgatedUnit());
			dispatchSizeTv.setText(law.getDispatchSize());
			promulgatedTimeTv.setText(law.getPromulgatedTime());
			effectiveTimeTv.setText(law.getEffectiveTime());
			statusTv.setText(law.getStatus());
			// An intro is only written when non-empty, so a refreshed law with an empty intro
			// keeps the previously shown text; Html.fromHtml renders the intro's HTML markup as
			// styled text.
			if (law.getIntro() != null && !"".equals(law.getIntro())) {
				// 解析html
				introTv.setText(Html.fromHtml(law.getIntro()));
			}
		}
	}
}
