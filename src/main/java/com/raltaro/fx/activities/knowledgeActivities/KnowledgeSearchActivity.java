/*
 * Shows a law-knowledge search form with a keyword box, a title or full-text choice and three
 * cascading category spinners, and sends the chosen criteria as string extras to
 * KnowledgeSearchResultActivity. Each spinner lists a "不限" entry with id -1, followed by the
 * SpecialtyDao children of the level above. Picking in spinner 1 rebuilds spinner 2, and picking
 * in spinner 2 rebuilds spinner 3. Each listener stores its pick in one of three int fields, and
 * getSpecialtyId reads them when a search starts. Two tab labels open the spot-news and
 * classification screens.
 */
package com.raltaro.fx.activities.knowledgeActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.domain.Specialty;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeSearchActivity extends FxActivity {

	/**
	 * Sent as the "classType" extra. KnowledgeSearchResultActivity compares it to choose its
	 * search load path, then removes the key before building its query string.
	 */
	public static final String KNOWLEDGE_SEARCH_ACTIVITY = "knowledge_search_activity";
	private Button backBtn;
	private TextView pageTitleTv;
	private Button refreshBtn;
	private EditText keyword;
	private Spinner specialtySpinner1;
	private Spinner specialtySpinner2;
	private Spinner specialtySpinner3;
	private Button searchBtn;
	private Button resetBtn;
	/**
	 * Holds the id picked in spinner 3. This field and the next two start at 0 until their
	 * spinner's listener first runs.
	 */
	private int specialtyId;
	private int specialtyId2;
	private int specialtyId1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.knowledge_search_page);

		// findViews must run first, because bindEvents, setAdapter and the spinner listeners all
		// use the view fields it fills.
		findViews();
		bindEvents();
		setAdapter();
		setSecondTopToolbarColor();
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		// The shared title bar's refresh button is hidden on this form.
		refreshBtn.setVisibility(View.INVISIBLE);

		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("法律知识");

		keyword = (EditText) findViewById(R.id.key_word);

		specialtySpinner1 = (Spinner) findViewById(R.id.classification_spinner1);
		specialtySpinner2 = (Spinner) findViewById(R.id.classification_spinner2);
		specialtySpinner3 = (Spinner) findViewById(R.id.classification_spinner3);

		searchBtn = (Button) findViewById(R.id.knowledge_search_btn);
		resetBtn = (Button) findViewById(R.id.knowledge_reset_btn);

	}

	private void bindEvents() {
		
		TextView spot_news = (TextView) findViewById(R.id.law_case_spot_news);
		spot_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowledgeSearchActivity.this,
						KnowledgeSpotNewsActivity.class);
				startActivity(intent);		
			}
		});
		TextView classification = (TextView) findViewById(R.id.law_case_classification);
		classification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowledgeSearchActivity.this,
						KnowledgeClassificationActivity.class);
				startActivity(intent);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KnowledgeSearchActivity.this.finish();
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				String keyWord = keyword.getText().toString();
				bundle.putString("key", keyWord);

				RadioGroup rg = (RadioGroup) findViewById(R.id.type);
				int btnId = rg.getCheckedRadioButtonId();
				// The radio id is read at click time. If neither button is checked,
				// getCheckedRadioButtonId returns -1 and "type" is sent as an empty string.
				if (btnId == R.id.type_title) {
					bundle.putString("type", "1");// 1为标题，2为全文
				} else if (btnId == R.id.type_text) {
					bundle.putString("type", "2");// 1为标题，2为全文
				} else {
					bundle.putString("type", "");// 1为标题，2为全文
				}

				int specialtyId = getSpecialtyId();
				// The id -1 of a "不限" entry becomes an empty "specialtyid" value, and any other id
				// becomes its decimal text, for example 12 gives "12".
				bundle.putString("specialtyid", specialtyId == -1 ? "" : ""
						+ specialtyId);
				bundle.putString("classType", KNOWLEDGE_SEARCH_ACTIVITY);
				Intent intent = new Intent(KnowledgeSearchActivity.this,
						KnowledgeSearchResultActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		resetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyword.setText("");
				RadioButton rb = (RadioButton) findViewById(R.id.type_title);
				rb.setChecked(true);
				// Spinner 3 is not reset here. If spinner 1's position changes, its listener
				// rebuilds spinner 2 for the "不限" id -1.
				specialtySpinner1.setSelection(0);
				specialtySpinner2.setSelection(0);
			}
		});
		
	}

	/**
	 * Checks the deepest level first and skips any id equal to -1. Example: spinner 3 at "不限" (-1)
	 * and spinner 2 at id 12 returns 12. If spinner 1 is also -1 after spinners 2 and 3 are
	 * skipped, the result is -1.
	 */
	private int getSpecialtyId() {
		return specialtyId != -1 ? specialtyId : (specialtyId2 != -1 ? specialtyId2
				: specialtyId1);
	}

	private void setSecondTopToolbarColor() {
		TextView spot_news = (TextView) findViewById(R.id.law_case_spot_news);
		spot_news.setTextColor(Color.BLACK);
		TextView search = (TextView) findViewById(R.id.law_case_search);
		search.setBackgroundResource(R.drawable.s_title_sel_bg);
		TextView classification = (TextView) findViewById(R.id.law_case_classification);
		classification.setTextColor(Color.BLACK);
		
	}

	private void setAdapter() {
		List<Specialty> specialties = new ArrayList<Specialty>();
		Specialty specialty = new Specialty();
		// The "不限" entry with id -1 is always at position 0, so setSelection(0) means no
		// restriction at this level.
		specialty.setSpecialtyid(-1);
		specialty.setSpecialtyname("不限");
		specialties.add(specialty);
		// Top-level categories are those whose parent id is 0.
		specialties.addAll(SpecialtyDao.selectSpecialtyByParentId(
				KnowledgeSearchActivity.this, 0));
		ArrayAdapter<Specialty> cAdapter = new ArrayAdapter<Specialty>(this,
				R.layout.spinner_item, specialties);
		specialtySpinner1.setAdapter(cAdapter);

		specialtySpinner1
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						Specialty value = (Specialty) parent
								.getItemAtPosition(position);
						Log.d("spinner1_selectedSpecialtyValue:",
								value.getSpecialtyname());
						Log.d("spinner1_selectedSpecialtyID:",
								value.getSpecialtyid() + "");
						// Only spinner 1's own id is stored here. The lower levels are refreshed
						// by rebuilding spinner 2, whose listener then rebuilds spinner 3.
						specialtyId1 = value.getSpecialtyid();
						changeSpinner2(parent.getContext(),
								value.getSpecialtyid());
					}

					public void onNothingSelected(AdapterView<?> parent) {
						Log.d("father_spinner", "父分类未选");
					}
				});
		// At this point spinner 2 has no adapter yet. It gets one only when spinner 1's listener
		// calls changeSpinner2.
		specialtySpinner1.setSelection(0);
		specialtySpinner2.setSelection(0);
	}

	private void changeSpinner2(Context context, int parentId) {
		List<Specialty> specialtiesChild = new ArrayList<Specialty>();
		Specialty specialty = new Specialty();
		specialty.setSpecialtyid(-1);
		specialty.setSpecialtyname("不限");
		specialtiesChild.add(specialty);

		specialtiesChild.addAll(SpecialtyDao.selectSpecialtyByParentId(
				KnowledgeSearchActivity.this, parentId));
		ArrayAdapter<Specialty> cAdapter = new ArrayAdapter<Specialty>(context,
				R.layout.spinner_item, specialtiesChild);
		// A fresh adapter and listener replace the previous ones each time spinner 1's selection
		// changes.
		specialtySpinner2.setAdapter(cAdapter);
		specialtySpinner2
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						Specialty value = (Specialty) parent
								.getItemAtPosition(position);
						Log.d("spinner2_selectedValue:",
								value.getSpecialtyname());

						Log.d("spinner2_selectedValue:",
								value.getSpecialtyid() + "");
						specialtyId2 = value.getSpecialtyid();
						changeSpinner3(parent.getContext(),
								value.getSpecialtyid());
						Log.d("specialtyId:", specialtyId + "");
					}

					public void onNothingSelected(AdapterView<?> parent) {
						Log.d("child_spinner", "子分类未选");
						// Clears the spinner-3 field rather than specialtyId2, so getSpecialtyId
						// falls back to the second or first level.
						specialtyId = -1;
						Log.d("specialtyId:", specialtyId + "");
					}
				});
	}

	private void changeSpinner3(Context context, int parentId) {
		List<Specialty> specialtiesChild = new ArrayList<Specialty>();
		Specialty specialty = new Specialty();
		specialty.setSpecialtyid(-1);
		specialty.setSpecialtyname("不限");
		specialtiesChild.add(specialty);

		specialtiesChild.addAll(SpecialtyDao.selectSpecialtyByParentId(
				KnowledgeSearchActivity.this, parentId));
		ArrayAdapter<Specialty> cAdapter = new ArrayAdapter<Specialty>(context,
				R.layout.spinner_item, specialtiesChild);
		specialtySpinner3.setAdapter(cAdapter);
		specialtySpinner3
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						Specialty value = (Specialty) parent
								.getItemAtPosition(position);
						Log.d("spinner3_selectedValue:",
								value.getSpecialtyname());
						Log.d("spinner3_selectedValue:",
								value.getSpecialtyid() + "");
						// This is the deepest level, so a non-(-1) id here wins in getSpecialtyId
						// over both higher spinners.
						specialtyId = value.getSpecialtyid();
						Log.d("specialtyId:", specialtyId + "");
					}

					public void onNothingSelected(AdapterView<?> parent) {
						Log.d("child_spinner", "子分类未选");
						specialtyId = -1;
						Log.d("specialtyId:", specialtyId + "");
					}
				});
	}
}
