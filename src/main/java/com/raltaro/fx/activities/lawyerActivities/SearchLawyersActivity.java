/*
 * Shows an advanced lawyer-search form inside a grouped activity host and turns the user's choices
 * into extras for a LawyerListActivity launch. bindEvents fills every lookup spinner from its DAO,
 * and each fill builds a pair of arrays (names, ids) indexed by spinner position with an extra
 * leading entry whose id is -1. Picking a top-level specialty rebuilds the second specialty
 * spinner from that specialty's children. searchLayer reads the selected positions back through
 * the id arrays, so each spinner's adapter and its id array must always be rebuilt together.
 */
package com.raltaro.fx.activities.lawyerActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.InGroupActivity;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.dao.ChargeDao;
import com.raltaro.fx.dao.DialectDao;
import com.raltaro.fx.dao.LanguageDao;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.dao.WorkYearDao;
import com.raltaro.fx.domain.Charge;
import com.raltaro.fx.domain.Dialect;
import com.raltaro.fx.domain.Language;
import com.raltaro.fx.domain.Specialty;
import com.raltaro.fx.domain.WorkYear;
import com.raltaro.fx.views.BottomToolbar;
import com.raltaro.fx.views.CascadeCitySelector;
import com.raltaro.fx.views.SearchTitleLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Navigation to sibling screens goes through startActivityInGroup, which takes the target's id and
 * this screen's activityId as the source.
 */
public class SearchLawyersActivity extends InGroupActivity {
	/**
	 * Passed as the source id whenever this screen opens another screen in the group.
	 */
	public static final String activityId = "SearchLawyersActivity";

	private Button searchBtn;
	private Button resetBtn;
	private SearchTitleLayout titleLayout;
	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spSpecialty;
	private Spinner spSpecialty2;
	private Spinner spWorkYear;
	private Spinner spLanguage;
	private Spinner spDialect;
	private Spinner spCharge;
	
	private EditText etFamilyName;
	private EditText etNname;
	private EditText etOther;
	private RadioGroup radioSex;
	
	/**
	 * Created at the end of bindEvents, so it is null while initViews runs; the reset listener
	 * only reads it once clicked, after setup is done.
	 */
	private CascadeCitySelector cascadeCitySelector;
	//this is for spSpecialty
	private String[] specialtyNameArr;
	/**
	 * Parallel to specialtyNameArr: the id at index i belongs to the name shown at spinner
	 * position i.
	 */
	private int[] specialtyIdArr;
	
	//this is for spSpecialty2
	private String[] specialtyNameArr2;
	/**
	 * Null until spSpecialty first reports a selection; every later selection on spSpecialty
	 * replaces both arrays and spSpecialty2's adapter.
	 */
	private int[] specialtyIdArr2;
	
	//work_year
	private String[] workYearNameArr;
	private int[] workYearIdArr;
	
	//language
	private String[] languageNameArr;
	private int[] languageIdArr;
	
	//dialect
	private String[] dialectNameArr;
	private int[] dialectIdArr;
	
	//charge
	private String[] chargeNameArr;
	private int[] chargeIdArr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_lawyers_page);
		initViews();
		bindEvents();
	}
	/**
	 * Back does not finish this screen; it switches the group to MainActivity instead.
	 */
	public void onBackPressed(){
		Log.d("back", "search activity");
		Intent intent = new Intent(this, MainActivity.class);
		startActivityInGroup("MainActivity", SearchLawyersActivity.activityId, intent);
	}
	@Override
	protected void onResume() {
		WorkspaceActivity.bottomBar.selectItem(BottomToolbar.FINDLAWYER);
		super.onResume();
	}
	/**
	 * Only looks views up and marks the advanced-search tab as selected; data loading happens in
	 * bindEvents.
	 */
	public void initViews(){
		titleLayout = (SearchTitleLayout)findViewById(R.id.searchTitleLayout);
		titleLayout.selectItem(titleLayout.getAdvancedSearchItem());
		
		searchBtn = (Button)findViewById(R.id.search_btn);
		resetBtn = (Button)findViewById(R.id.reset_btn);
		
		spProvince = (Spinner)findViewById(R.id.province_sp);
		spCity = (Spinner)findViewById(R.id.city_sp);
		spSpecialty = (Spinner)findViewById(R.id.specialty_sp);
		spSpecialty2 = (Spinner)findViewById(R.id.specialty_2_sp);
		spWorkYear = (Spinner)findViewById(R.id.work_year_sp);
		spLanguage = (Spinner)findViewById(R.id.language_sp);
		spDialect = (Spinner)findViewById(R.id.dialect_sp);
		spCharge = (Spinner)findViewById(R.id.charge_sp);
		
		etFamilyName = (EditText)findViewById(R.id.family_name_et);
		etNname = (EditText)findViewById(R.id.name_et);
		etOther = (EditText)findViewById(R.id.other_et);
		
		radioSex = (RadioGroup)findViewById(R.id.sex_radio);
	}
	/**
	 * Wires the title tabs, reset and search buttons, then builds the city selector and loads the
	 * five lookup spinners, which query their DAOs once per call.
	 */
	public void bindEvents(){
		titleLayout.getNearbySearchItem().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchLawyersActivity.this, SearchNearbyActivity.class);
				startActivityInGroup("SearchNearbyActivity", SearchLawyersActivity.activityId, intent);				
			}
		});
		
		titleLayout.getRecommendItem().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchLawyersActivity.this, RecommandLawyerActivity.class);
				startActivityInGroup(RecommandLawyerActivity.activityId, SearchLawyersActivity.activityId, intent);
			}
		});
		
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets province and city through the selector, which owns both spinners.
				cascadeCitySelector.resetSpinners();
				// Setting position 0 fires the top-level listener when the selection changes,
				// which rebuilds spSpecialty2 from parent id -1, so the second spinner is reset
				// indirectly.
				spSpecialty.setSelection(0);
				spWorkYear.setSelection(0);
				spLanguage.setSelection(0);
				spDialect.setSelection(0);
				spCharge.setSelection(0);
				etFamilyName.setText("");
				etNname.setText("");
				etOther.setText("");
				// In a RadioGroup, checking -1 clears the selection, so searchLayer later sends
				// sex -1.
				radioSex.check(-1);
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLayer();
			}
		});
		// Asks the selector to preselect the user's own city; no third spinner is passed, so only
		// province and city are handled.
		Map<String, String> options = new HashMap<String, String>();
		options.put("show_user_city_by_default", "true");
		cascadeCitySelector = new CascadeCitySelector(this,spProvince,spCity,null,options);
		initSpecialtySpinner();
		initWorkYearSpinner();
		initLanguageSpinner();
		initDialectSpinner();
		initChargeSpinner();
	}
	/**
	 * Maps each spinner's position to an id through its id array and sends all criteria as extras;
	 * position 0 on any spinner yields -1.
	 */
	private void searchLayer(){
		Intent intent = new Intent(this, LawyerListActivity.class);
		int cityId = cascadeCitySelector.getCityId();
		
		// -1 stays as the "any" value when an array has no entries to read.
		int speId = -1;
		int workYearId = -1;
		int languageId = -1;
		int dialectId = -1;
		int chargeId = -1;
		// The specialty sent is the second-level one; the top-level choice only decides which
		// children spSpecialty2 lists. The length test always passes, since every array holds at
		// least the leading -1 entry.
		if(specialtyNameArr2.length > 0){
			String firstSpecialtyName = specialtyNameArr2[spSpecialty2.getSelectedItemPosition()];
			speId = specialtyIdArr2[spSpecialty2.getSelectedItemPosition()];
			Log.d("spinner","选择的是:"+firstSpecialtyName+","+speId);
		}
		if(workYearNameArr.length > 0){
			String workYearName = workYearNameArr[spWorkYear.getSelectedItemPosition()];
			workYearId = workYearIdArr[spWorkYear.getSelectedItemPosition()];
			Log.d("spinner","选择的是:"+workYearName+","+workYearId);
		}
		if(languageNameArr.length > 0){
			String languageName = languageNameArr[spLanguage.getSelectedItemPosition()];
			languageId = languageIdArr[spLanguage.getSelectedItemPosition()];
			Log.d("spinner","选择的是:"+languageName+","+languageId);
		}
		if(dialectNameArr.length > 0){
			String dialectName = dialectNameArr[spDialect.getSelectedItemPosition()];
			dialectId = dialectIdArr[spDialect.getSelectedItemPosition()];
			Log.d("spinner","选择的是:"+dialectName+","+dialectId);
		}
		if(chargeNameArr.length > 0){
			String chargeName = chargeNameArr[spCharge.getSelectedItemPosition()];
			chargeId = chargeIdArr[spCharge.getSelectedItemPosition()];
			Log.d("spinner","选择的是:"+chargeName+","+chargeId);
		}
		
		// The extra keys pTime, la, dia and charge carry the work-year, language, dialect and
		// charge ids; the receiver must read these same keys.
		intent.putExtra("cityId",cityId);
		intent.putExtra("speId", speId);
		intent.putExtra("pTime", workYearId);
		intent.putExtra("la", languageId);
		intent.putExtra("dia", dialectId);
		// The name field goes under "name", the family-name field under "last", and the free-text
		// field under "title".
		intent.putExtra("name", etNname.getText().toString());
		intent.putExtra("last", etFamilyName.getText().toString());
		intent.putExtra("title", etOther.getText().toString());
		intent.putExtra("charge", chargeId);
		// Sex is encoded as 1 for male, 0 for female and -1 when neither is checked, because
		// getCheckedRadioButtonId returns -1 then.
		int btnId = radioSex.getCheckedRadioButtonId();
		if(btnId == R.id.male){
			intent.putExtra("sex", 1);
		}else if(btnId == R.id.female){
			intent.putExtra("sex", 0);
		}else{
			intent.putExtra("sex", -1);
		}
		startActivity(intent);
	}

	/**
	 * Loads the specialties with parent id 0, which are the top level, and puts them after the
	 * leading entry. Example: if the DAO returns 3 rows, both arrays get length 4 and position 2
	 * maps to list.get(1).
	 */
	private void initSpecialtySpinner(){ 
		List<Specialty> list = SpecialtyDao.selectSpecialtyByParentId(this, 0);
		int arrSize = list.size();
		specialtyNameArr = new String[arrSize+1];
		specialtyIdArr = new int[arrSize+1];
		specialtyNameArr[0] = "不限";
		specialtyIdArr[0] = -1;
		for(int i=0;i<arrSize;i++){
			Specialty specialty = list.get(i);
			specialtyNameArr[i+1] = specialty.getSpecialtyname();
			specialtyIdArr[i+1] = specialty.getSpecialtyid();
		}
		ArrayAdapter<String> speAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,specialtyNameArr);
		spSpecialty.setAdapter(speAdapter);
		// Also fires for the first automatic selection after setAdapter, so spSpecialty2 gets
		// filled once at startup without user action.
		spSpecialty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This test always passes because the array always holds the leading entry;
				// position indexes the arrays directly.
				if(specialtyIdArr.length > 0){
					int parentSpeId = specialtyIdArr[position];
					Log.d("spinner","选择的是:"+specialtyNameArr[position]+","+specialtyIdArr[position]);
					initSpecialtySpinner2(parentSpeId);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Same array layout as initSpecialtySpinner, but lists the children of parentSpeId. For parent
	 * -1 it shows whatever the DAO returns for that id after the leading entry.
	 */
	private void initSpecialtySpinner2(int parentSpeId) {

		List<Specialty> list = SpecialtyDao.selectSpecialtyByParentId(this, parentSpeId);
		int arrSize = list.size();
		specialtyNameArr2 = new String[arrSize+1];
		specialtyIdArr2 = new int[arrSize+1];
		specialtyNameArr2[0] = "不限";
		specialtyIdArr2[0] = -1;
		for(int i=0;i<arrSize;i++){
			Specialty specialty = list.get(i);
			specialtyNameArr2[i+1] = specialty.getSpecialtyname();
			specialtyIdArr2[i+1] = specialty.getSpecialtyid();
		}
		ArrayAdapter<String> speAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,specialtyNameArr2);
		spSpecialty2.setAdapter(speAdapter);
	}
	
	/**
	 * Languages get the same leading -1 entry, with each row's value as the label and its language
	 * id in the matching slot.
	 */
	private void initLanguageSpinner(){
		List<Language> list = LanguageDao.selectAll(this);
		int arrSize = list.size();
		languageNameArr = new String[arrSize+1];
		languageIdArr = new int[arrSize+1];
		languageNameArr[0] = "不限";
		languageIdArr[0] = -1;
		for(int i=0;i<arrSize;i++){
			Language object = list.get(i);
			languageNameArr[i+1] = object.getValue();
			languageIdArr[i+1] = object.getLanguageid();
		}
		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,languageNameArr);
		spLanguage.setAdapter(languageAdapter);
	}
	
	/**
	 * Same layout for dialects: index 0 is the "any" entry, then each row's value and dialect id.
	 */
	private void initDialectSpinner(){
		List<Dialect> list = DialectDao.selectAll(this);
		int arrSize = list.size();
		dialectNameArr = new String[arrSize+1];
		dialectIdArr = new int[arrSize+1];
		dialectNameArr[0] = "不限";
		dialectIdArr[0] = -1;
		for(int i=0;i<arrSize;i++){
			Dialect object = list.get(i);
			dialectNameArr[i+1] = object.getValue();
			dialectIdArr[i+1] = object.getDialectid();
		}
		ArrayAdapter<String> dialectAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,dialectNameArr);
		spDialect.setAdapter(dialectAdapter);
	}
	
	/**
	 * Same layout for charges; the chosen id is sent under the "charge" extra.
	 */
	private void initChargeSpinner(){
		List<Charge> list = ChargeDao.selectAll(this);
		int arrSize = list.size();
		chargeNameArr = new String[arrSize+1];
		chargeIdArr = new int[arrSize+1];
		chargeNameArr[0] = "不限";
		chargeIdArr[0] = -1;
		for(int i=0;i<arrSize;i++){
			Charge object = list.get(i);
			chargeNameArr[i+1] = object.getValue();
			chargeIdArr[i+1] = object.getChargeid();
		}
		ArrayAdapter<String> chargeAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,chargeNameArr);
		spCharge.setAdapter(chargeAdapter);
	}
	
	/**
	 * Same layout for work years; the chosen id is sent under the "pTime" extra.
	 */
	private void initWorkYearSpinner(){
		List<WorkYear> list = WorkYearDao.selectAll(this);
		int arrSize = list.size();
		workYearNameArr = new String[arrSize+1];
		workYearIdArr = new int[arrSize+1];
		workYearNameArr[0] = "不限";
		workYearIdArr[0] = -1;
		for(int i=0;i<arrSize;i++){
			WorkYear object = list.get(i);
			workYearNameArr[i+1] = object.getValue();
			workYearIdArr[i+1] = object.getWorkyearid();
		}
		ArrayAdapter<String> workYearAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,workYearNameArr);
		spWorkYear.setAdapter(workYearAdapter);
	}
}
