/*
 * Acts as the entry menu for a member's collections. It shows a title bar where only the back
 * button works, and one row per collection category. Each row's click listener starts the matching
 * list activity. The asks row is hidden and opens nothing, and the law case row also attaches a
 * classType extra.
 */
package com.raltaro.fx.activities.collectActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;

/**
 * 我的收藏
 */
public class MyCollectActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private TextView topTitleTv;
	private RelativeLayout layoutLawyers;
	private RelativeLayout layoutLaws;
	private RelativeLayout layoutAsks;
	private RelativeLayout layoutKnowledge;
	private RelativeLayout layoutLawCase;

	/**
	 * Sent as the classType extra when the law case list is opened from this menu. It is public
	 * static but not final.
	 */
	public static String MY_COLLECT_ACTIVITY = "my_collect_activity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_page);
		// Order matters: bindEvents attaches listeners to the fields that findViews assigns, so
		// calling it first would dereference null views.
		findViews();
		bindEvents();
	}

	private void findViews() {
		this.backBtn = (Button) findViewById(R.id.backBtn);
		this.refreshBtn = (Button) findViewById(R.id.refreshBtn);
		this.topTitleTv = (TextView) findViewById(R.id.title);
		// This menu loads no data, so the refresh button is hidden and gets no listener.
		this.refreshBtn.setVisibility(View.GONE);
		this.topTitleTv.setText("我的收藏");

		this.layoutLawyers = (RelativeLayout) findViewById(R.id.layout_lawyers);
		this.layoutLaws = (RelativeLayout) findViewById(R.id.layout_laws);
		this.layoutAsks = (RelativeLayout) findViewById(R.id.layout_asks);
		// Hidden; the listener bound to this row below only writes a debug log entry and starts no
		// activity.
		this.layoutAsks.setVisibility(View.GONE);
		this.layoutKnowledge = (RelativeLayout) findViewById(R.id.layout_knowledge);
		this.layoutLawCase = (RelativeLayout) findViewById(R.id.layout_cases);
	}

	private void bindEvents() {
		this.layoutLawyers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyCollectActivity.this, MyCollectLawyerListActivity.class);
				startActivity(intent);
			}
		});

		this.layoutLaws.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyCollectActivity.this, MyCollectLawsActivity.class);
				startActivity(intent);
			}
		});

		this.layoutAsks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("MyCollectActivity", "没有接口");
			}
		});

		this.layoutKnowledge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyCollectActivity.this, MyCollectKnowledgeListActivity.class);
				startActivity(intent);
			}
		});

		this.layoutLawCase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyCollectActivity.this, MyCollectLawCaseListActivity.class);
				// Unlike the other rows, this intent carries a Bundle with classType set to
				// MY_COLLECT_ACTIVITY.
				Bundle bundle = new Bundle();
				bundle.putString("classType", MY_COLLECT_ACTIVITY);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		this.backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
