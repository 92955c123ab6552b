/*
 * Collects a keyword and a province, city and town choice, then opens the search results page with
 * them. It also carries the same tab toolbar as the other case pages, with the search tab marked
 * as selected. onCreate sets up the toolbar, looks up the views and binds the buttons, and only
 * then builds the CascadeCitySelector on the three spinners; the search and reset handlers read
 * that selector through the field.
 */
package com.raltaro.fx.activities.caseActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.InGroupActivity;
import com.raltaro.fx.views.CascadeCitySelector;

public class CaseSearchActivity extends InGroupActivity {

	public static final String activityId = "CaseSearchActivity";

	private EditText etKeyWord; // 搜索关键词
	private Spinner spProvince; // 省
	private Spinner spCity; // 市
	private Spinner spTown; // 区县
	private Button btnSearch; // 搜索按钮
	private Button btnReset; // 重置搜索条件按钮

	private CascadeCitySelector cascadeCitySelector; // 级联城市选择器

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_search_page);

		initTopToolbar(); // 初始化top toolbar
		findViews(); // 查找控件
		bindEvents(); // 绑定事件

		// Created after bindEvents, which works because the listeners read this field only when
		// tapped, after onCreate has returned.
		cascadeCitySelector = new CascadeCitySelector(this, spProvince, spCity,
				spTown, null);
	}

	/**
	 * 查找页面控件
	 */
	private void findViews() {
		etKeyWord = (EditText) findViewById(R.id.key_word);
		spProvince = (Spinner) findViewById(R.id.province);
		spCity = (Spinner) findViewById(R.id.city);
		spTown = (Spinner) findViewById(R.id.town);
		btnSearch = (Button) findViewById(R.id.search_btn);
		btnReset = (Button) findViewById(R.id.reset_btn);
	}

	/**
	 * 为控件绑定事件
	 */
	private void bindEvents() {
		// 为搜索按钮绑定点击监听
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = etKeyWord.getText().toString();
				int cityId = cascadeCitySelector.getCityId();

				Intent intent = new Intent(CaseSearchActivity.this,
						CaseSearchResultActivity.class);
				intent.putExtra("keyword", keyword);
				// A cityId of -1 is sent as an empty string; any other id is sent as its decimal
				// text, so the results page always receives a string extra.
				intent.putExtra("cityId", cityId == -1 ? "" : "" + cityId);
				// Opened with startActivity rather than startActivityInGroup, unlike the tab
				// targets below.
				startActivity(intent);
			}
		});

		// 为重置按钮绑定点击监听
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 恢复默认设置
				etKeyWord.setText("");
				// Clears the keyword and returns the three spinners to their defaults without
				// starting a search.
				cascadeCitySelector.resetSpinners();
			}

		});
	}

	/**
	 * 初始化top toolbar
	 */
	private void initTopToolbar() {
		TextView tvSubmitCase = (TextView) findViewById(R.id.submit_case);
		TextView tvAllCases = (TextView) findViewById(R.id.all_cases);
		TextView tvLocalCases = (TextView) findViewById(R.id.local_cases);
		TextView tvSearchCases = (TextView) findViewById(R.id.search_cases);
		// Marks the search tab as the current one; the other three tabs keep their default
		// background.
		tvSearchCases.setBackgroundResource(R.drawable.s_title_sel_bg);

		// 为全部案件绑定点击事件
		tvAllCases.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到全部案件页面
				Intent intent = new Intent(CaseSearchActivity.this,
						CaseAllActivity.class);
				// Each tab passes its target name and this page's activityId to
				// startActivityInGroup.
				startActivityInGroup("CaseAllActivity",
						activityId, intent);
			}
		});

		// 为本地案件绑定点击事件
		tvLocalCases.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到本地案件页面
				Intent intent = new Intent(CaseSearchActivity.this,
						CaseLocalActivity.class);
				startActivityInGroup("CaseLocalActivity",
						activityId, intent);
			}
		});

		// 为提交委托绑定点击事件
		tvSubmitCase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到提交委托页面
				Intent intent = new Intent(CaseSearchActivity.this,
						SubmitCaseActivity.class);
				startActivityInGroup("SubmitCaseActivity",
						activityId, intent);
			}
		});
	}
}
