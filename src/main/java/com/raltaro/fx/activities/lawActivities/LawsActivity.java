/*
 * Builds a law search form and hands the search to LawsListActivity. The search button gathers
 * keyword, keyword type, unit, dispatch size, status, city, date range and order into a map of
 * strings. It serializes that map to JSON and passes it as the "params" Intent extra. The two top
 * tabs open the spot-news and specialty-classification screens. Both date fields share one date
 * picker dialog, and the dateTv field records which field should receive the picked date.
 */
package com.raltaro.fx.activities.lawActivities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.views.CascadeCitySelector;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LawsActivity extends FxActivity {

	/**
	 * Sent with every search as the "classType" parameter.
	 */
	public static final String activityId = "LawsActivity";

	// 顶端按钮
	private Button backBtn;
	private TextView pageTitleTv;
	private Button refreshBtn;

	// 最新动态、首页、专业法规按钮
	private TextView newLawsTv;
	private TextView searchLawsTv;
	private TextView specialtyLawsTv;

	// 查询按钮
	private TextView searchBtn;

	// 关键字
	private EditText keyWordEt;
	private RadioGroup keyWordTypeRg;

	// 发布单位
	private EditText unitEt;

	// 发文字号
	private EditText dispatchSizeEt;

	// 法规状态
	private Spinner statusSp;
	/**
	 * Parallel to lawStatusIdArr: spinner position i maps to lawStatusIdArr[i], and id 0 ("不限")
	 * means no status filter.
	 */
	private String[] lawStatusNameArr = { "不限", "有效", "失效", "已修正", "尚未生效" };
	private int[] lawStatusIdArr = { 0, 1, 2, 3, 4 };

	// 法规级别
	private Spinner provinceSp;
	private Spinner citySp;
	private CascadeCitySelector cascadeCitySelector;

	// 排序
	private Spinner orderSp;
	/**
	 * Parallel to orderIdArr, so position 0 sends order 1 and position 1 sends order 2.
	 */
	private String[] orderNameArr = { "按颁布时间", "按发布时间" };
	private int[] orderIdArr = { 1, 2 };
	// 起止日期
	private TextView startDateTv;
	private TextView endDateTv;

	/**
	 * Reset to the current time each time onCreateDialog builds a dialog, and used only for the
	 * picker's initial values.
	 */
	private Calendar c = null;// 日期

	private static final int TIME_DIALOG = 1;// 时间选择器
	private static final int DATE_DIALOG = 0;// 日期选择器
	/**
	 * Target of the date picker; the click handlers set it before showing the dialog because the
	 * dialog's listener reads this field when a date is picked.
	 */
	private TextView dateTv = null;

	private Button resetBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laws_page);

		findViews();
		bindEvents();
	}

	private void findViews() {
		// 返回
		backBtn = (Button) this.findViewById(R.id.backBtn);
		refreshBtn = (Button) this.findViewById(R.id.refreshBtn);
		refreshBtn.setVisibility(View.GONE);

		// 标题
		pageTitleTv = (TextView) this.findViewById(R.id.title);
		pageTitleTv.setText("法律法规");

		// 顶部按钮
		newLawsTv = (TextView) this.findViewById(R.id.new_laws);
		searchLawsTv = (TextView) this.findViewById(R.id.search_laws);
		searchLawsTv.setBackgroundResource(R.drawable.s_title_sel_bg);
		specialtyLawsTv = (TextView) this.findViewById(R.id.specialty_laws);

		// 关键字
		keyWordEt = (EditText) this.findViewById(R.id.key_word);
		keyWordTypeRg = (RadioGroup) this.findViewById(R.id.key_word_type);

		// 发布单位
		unitEt = (EditText) this.findViewById(R.id.unit);

		// 发文字号
		dispatchSizeEt = (EditText) this.findViewById(R.id.dispatch_size);

		// 状态
		statusSp = (Spinner) this.findViewById(R.id.status);

		// 级别
		provinceSp = (Spinner) this.findViewById(R.id.province);
		citySp = (Spinner) this.findViewById(R.id.city);

		// 排序
		orderSp = (Spinner) this.findViewById(R.id.order);

		// 起止日期
		startDateTv = (TextView) this.findViewById(R.id.start_date);
		endDateTv = (TextView) this.findViewById(R.id.end_date);

		// 查询按钮
		searchBtn = (TextView) this.findViewById(R.id.search_btn);

		// 重置按钮
		resetBtn = (Button) this.findViewById(R.id.reset_btn);

		// The selector drives the province and city spinners; getCityId is read on search and
		// resetSpinners is called on reset.
		cascadeCitySelector = new CascadeCitySelector(this, provinceSp, citySp,
				null, null);

		// 状态
		initStatusSpinner();

		// 排序
		initOrderSpinner();
	}

	private void bindEvents() {

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LawsActivity.this.finish();
			}
		});
		// 最新动态部分
		newLawsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("法律法规", "切换到最新动态");
				Intent intent = new Intent(LawsActivity.this,
						LawsSpotNewsActivity.class);
				startActivity(intent);
			}
		});

		// 专业法规部分
		specialtyLawsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawsActivity.this,
						LawsClassificationActivity.class);
				startActivity(intent);
			}
		});

		// 起始日期
		startDateTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateTv = startDateTv;
				// The managed dialog is built by onCreateDialog only on the first showDialog call
				// and reused afterwards. For that reason its listener writes into dateTv rather
				// than into a view fixed when it was built.
				showDialog(DATE_DIALOG);
			}
		});

		// 结束日期
		endDateTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateTv = endDateTv;
				showDialog(DATE_DIALOG);
			}
		});

		// 查询按钮监听事件
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Map<String, String> params = new HashMap<String, String>();

				params.put("key", keyWordEt.getText().toString());

				// With no radio button checked, for example after reset's clearCheck, the id
				// matches neither option and "type" is sent empty.
				int btnId = keyWordTypeRg.getCheckedRadioButtonId();
				if (btnId == R.id.just_title) {
					params.put("type", "1");
				} else if (btnId == R.id.all_content) {
					params.put("type", "2");
				} else {
					params.put("type", "");
				}

				params.put("unit", unitEt.getText().toString());
				params.put("size", dispatchSizeEt.getText().toString());
				// The selected position indexes the id array, e.g. position 2 ("失效") sends status
				// "2", while position 0 sends an empty status.
				int status = lawStatusIdArr[statusSp.getSelectedItemPosition()];
				if (status == 0) {
					params.put("status", "");
				} else {
					params.put("status", "" + status);
				}

				int cityId = cascadeCitySelector.getCityId();
				// A city id of zero or below is treated as no city and sent as an empty string.
				if (cityId > 0) {
					params.put("city", "" + cityId);
				} else {
					params.put("city", "");
				}

				// Dates are sent as the text shown, i.e. year-month-day with no zero padding, or
				// empty when no date was picked.
				params.put("sdate", startDateTv.getText().toString());
				params.put("edate", endDateTv.getText().toString());

				int order = orderIdArr[orderSp.getSelectedItemPosition()];
				params.put("order", "" + order);

				params.put("classType", activityId);

				Intent intent = new Intent(LawsActivity.this,
						LawsListActivity.class);
				// Every value in the map is a string, so the list screen receives a flat JSON
				// object of string fields.
				intent.putExtra("params", JSON.toJSONString(params));
				Log.d("params", JSON.toJSONString(params));
				startActivity(intent);
			}
		});

		// 重置按钮
		resetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyWordEt.setText("");
				keyWordEt.setFocusable(true);
				keyWordTypeRg.clearCheck();

				unitEt.setText("");
				dispatchSizeEt.setText("");

				statusSp.setSelection(0);
				cascadeCitySelector.resetSpinners();

				orderSp.setSelection(0);

				startDateTv.setText("");
				endDateTv.setText("");
			}
		});
	}

	private void initStatusSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, lawStatusNameArr);

		statusSp.setAdapter(adapter);
	}

	private void initOrderSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, orderNameArr);

		orderSp.setAdapter(adapter);
	}

	/**
	 * The date dialog opens on today's date. DatePicker months are zero-based, so one is added
	 * before display, e.g. month 2 is written as 3. Any id other than the two constants returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							dateTv.setText(year + "-" + (month + 1) + "-"
									+ dayOfMonth);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// The time picker is created with is24HourView set to false, and the
							// text is written as hour and minute.
							dateTv.setText(hourOfDay + "时" + minute + "分");
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					false);
			break;
		}
		return dialog;
	}
}
