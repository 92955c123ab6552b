/*
 * Builds the law case search form: cause, sub-cause, document category and trial procedure
 * spinners, a case-size field, a settlement date picked from a dialog, a keyword box and a title
 * or full-text choice. Spinner choices live in parallel name and id arrays whose slot 0 is the 不限
 * entry with id -1, which the search handler turns into an empty parameter. Picking a top-level
 * cause reloads the sub-cause spinner from CauseDao. Pressing search packs every field as a string
 * into a Bundle, tags it with LAW_CASE_SEARCH_ACTIVITY and starts LawCaseSearchResultActivity with
 * it; reset returns every control to its first state.
 */
package com.raltaro.fx.activities.lawCaseActivities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.dao.CauseDao;
import com.raltaro.fx.dao.DocumentCategoryDao;
import com.raltaro.fx.domain.Cause;
import com.raltaro.fx.domain.DocumentCategory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LawCaseSearchActivity extends FxActivity {
	private Button backBtn,searchBtn,resetBtn;
	private TextView pageTitleTv;
	
	private Spinner bigCauseSp, causeSp, docSp, procedureSp;
	/**
	 * Only procedureNameArr gets the inline array; the other three name arrays stay null until the
	 * init methods fill them.
	 */
	private String[] bigCauseNameArr, causeNameArr, docNameArr, procedureNameArr = { "不限", "一审", "二审", "再审", "其他程序" };
	/**
	 * Likewise only procedureIdArr is initialised here, position for position with
	 * procedureNameArr, so spinner position 2 maps to id 2 and position 0 maps to -1.
	 */
	private int[] bigCauseIdArr, causeIdArr, docIdArr, procedureIdArr = { -1, 1, 2, 3, 4 };
	/**
	 * Sent as classType so the result activity builds a condition query instead of loading
	 * favourites.
	 */
	public static String LAW_CASE_SEARCH_ACTIVITY = "law_case_search_activity";
	/**
	 * Reset to the current time each time a picker dialog is built, and only read for the picker's
	 * starting values.
	 */
	private Calendar c = null;
	TextView et_casetime = null;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews looks up views, and findViews must run before
		// bindEvents, which sets listeners on the fields findViews assigns.
		setContentView(R.layout.law_case_search_page);
		findViews();
		bindEvents();
		initSecondTopToolbar();
	};
	
	public void findViews() {
		backBtn = (Button)findViewById(R.id.backBtn);
		searchBtn = (Button)findViewById(R.id.law_case_search_btn);
		pageTitleTv = (TextView)findViewById(R.id.title);
		pageTitleTv.setText("法律案例");
		bigCauseSp = (Spinner) findViewById(R.id.cause1_id);
		causeSp = (Spinner) findViewById(R.id.cause_id);
		docSp = (Spinner) findViewById(R.id.document_category_id);
		procedureSp = (Spinner) findViewById(R.id.trial_procedure);
		resetBtn=(Button)findViewById(R.id.law_case_reset_btn);
		et_casetime=(TextView)findViewById(R.id.et_case_time);

		Button refreshBtn = (Button)findViewById(R.id.refreshBtn); 
		// Hidden because this form has nothing to refresh.
		refreshBtn.setVisibility(View.INVISIBLE);

		// The sub-cause spinner is filled later by the big-cause selection listener, not here.
		initBigCauseSp();
		initDocumentSp();
		initProcedureSp();
	}
	
	public void bindEvents() {
		et_casetime.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Uses the managed dialog API, so onCreateDialog builds the date picker once and
				// later taps reshow the same instance.
				showDialog(DATE_DIALOG);
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LawCaseSearchActivity.this.finish();
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText caseSize = (EditText)LawCaseSearchActivity.this.findViewById(R.id.case_size);
				String caseSizeText = caseSize.getText().toString();
				
				String causeidText;
				// Sub-cause wins over top-level cause; -1 means neither was chosen and becomes an
				// empty parameter.
				int causeidInt = LawCaseSearchActivity.this.getCauseId();
				if(causeidInt==-1){
					causeidText="";
				}else{
					causeidText = causeidInt + "";
				}
				
				String dcidText;
				// The spinner position indexes the parallel id array, so position 0 yields -1.
				int dcidInt = LawCaseSearchActivity.this.docIdArr[LawCaseSearchActivity.this.docSp.getSelectedItemPosition()];
				if(dcidInt==-1){
					dcidText="";
				}else{
					dcidText  = dcidInt + "";
				}
				
				TextView case_time = (TextView)LawCaseSearchActivity.this.findViewById(R.id.et_case_time);
				// Sent as shown in the field: either the year-month-day text written by the date
				// picker, or empty.
				String caseTimeText=case_time.getText().toString();
				
				
				String procedureText;
				Map<String,String> pro = new HashMap<String,String>();
				int procedureInt = LawCaseSearchActivity.this.procedureIdArr[LawCaseSearchActivity.this.procedureSp.getSelectedItemPosition()];
				if(procedureInt==-1){
					procedureText="";
				}else{
					procedureText = procedureInt + "";
				}
				
				EditText keyWord = (EditText)LawCaseSearchActivity.this.findViewById(R.id.key_word);
				String keyText=keyWord.getText().toString();
				RadioGroup typeRG = (RadioGroup) LawCaseSearchActivity.this.findViewById(R.id.type);
				int type_int=typeRG.getCheckedRadioButtonId();
				Log.d("type_int", type_int+"");
				// Maps the checked radio button's label to the code sent as type: 标题 gives 1 and
				// 全文 gives 2.
				pro.put("标题", "1");
				pro.put("全文", "2");
				// Looks up the label of the checked button by its id; type is whatever the map
				// returns for that text.
				String type_=((RadioButton)typeRG.findViewById(type_int)).getText().toString();
				String type= pro.get(type_);
				
				Bundle bundle = new Bundle();
				bundle.putString("casesize", caseSizeText);
				bundle.putString("causeid", causeidText);
				bundle.putString("dcid", dcidText);
				bundle.putString("settleddate", caseTimeText);
				bundle.putString("procedure", procedureText);
				bundle.putString("key", keyText);
				bundle.putString("type", type);
				// The result activity reads this entry and removes it before turning the rest into
				// query parameters.
				bundle.putString("classType", LAW_CASE_SEARCH_ACTIVITY);
				
				// Debug logging of each value being sent; it does not change the bundle.
				Set<String> keySet = bundle.keySet();            
				Log.d("keySet.size", keySet.size()+"");
				for (String key : keySet) {  
				    Object value = bundle.get(key);  
				    Log.d("searchValues:", value.toString());
				}  
				Intent intent = new Intent(LawCaseSearchActivity.this, LawCaseSearchResultActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d("resetBtn", "resetBtn is Clicked.");
				EditText caseSize = (EditText)LawCaseSearchActivity.this.findViewById(R.id.case_size);
				TextView settledDate = (TextView)LawCaseSearchActivity.this.findViewById(R.id.et_case_time);

				EditText keyWord = (EditText)LawCaseSearchActivity.this.findViewById(R.id.key_word);
				
				
		        /* Spinner 默认选择第一项、TextView、EditText 清空 */
				caseSize.setText("");
				// If the position changes, the big-cause listener fires and rebuilds the sub-cause
				// spinner for the 不限 entry.
				bigCauseSp.setSelection(0);
				causeSp.setSelection(0);
				docSp.setSelection(0);
				procedureSp.setSelection(0);
				settledDate.setText("");
				keyWord.setText("");
				
				
				/* 设置单选按钮 */
				
				RadioButton	rbTitle = (RadioButton) LawCaseSearchActivity.this.findViewById(R.id.type_title);
				// Returns the type choice to title search.
				rbTitle.setChecked(true);
				caseSize.isFocused();
				caseSize.setFocusable(true);
				caseSize.setFocusableInTouchMode(true);
				// Puts the cursor back in the first field so the user can start a new query.
				caseSize.requestFocus();
				caseSize.requestFocusFromTouch();
			}
		});
		
	}
	
	
	/**
	 * Returns the selected sub-cause id, or the top-level cause id when the sub-cause is 不限.
	 * Example: a sub-cause at position 0 gives -1, so with the top-level spinner at position 2 the
	 * result is bigCauseIdArr[2]; if both spinners are at 0, the result is -1.
	 */
	private int getCauseId() {
		int id = causeIdArr[causeSp.getSelectedItemPosition()];
		if(id != -1) return id;
		return bigCauseIdArr[bigCauseSp.getSelectedItemPosition()];
	}
	
	private void initSecondTopToolbar() {
		TextView classification,lawSearch,spotNews;
		lawSearch = (TextView)findViewById(R.id.law_case_search);
		// Highlights the search tab in the shared second toolbar; the other two tabs open their
		// own activities.
		lawSearch.setBackgroundResource(R.drawable.s_title_sel_bg);
		spotNews = (TextView)findViewById(R.id.law_case_spot_news);
		spotNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawCaseSearchActivity.this, LawCaseSpotNewsActivity.class);
				startActivity(intent);
			}
		});
		
		classification = (TextView)findViewById(R.id.law_case_classification);
		classification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawCaseSearchActivity.this, LawCaseClassificationActivity.class);
				startActivity(intent);
			}
		});		
	}
	
	
	
	
	
    private void initBigCauseSp() {
    	// Parent id 0 selects the top-level causes. Each array is one longer than the list to hold
    	// the 不限 entry at index 0, so list item i lands at i+1.
    	List<Cause> causeList = CauseDao.selectCauseByParentId(this, 0);
    	bigCauseNameArr = new String[causeList.size()+1];
    	bigCauseIdArr = new int[causeList.size()+1];
    	bigCauseNameArr[0] = "不限";
    	bigCauseIdArr[0] = -1;
    	for(int i=0; i < causeList.size(); i++) {
    		Cause cause = causeList.get(i);
    		bigCauseNameArr[i+1] = cause.getName();
    		bigCauseIdArr[i+1] = cause.getCauseId();
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, bigCauseNameArr);
    	bigCauseSp.setAdapter(adapter);
    	bigCauseSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Bounds guard before indexing the id array with the adapter position.
				if(bigCauseIdArr.length > position) {
					// Position 0 passes -1 as the parent id.
					initCauseSp(bigCauseIdArr[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    }
    
    private void initCauseSp(int parentId) {
    	// Replaces both sub-cause arrays and the adapter, so any earlier sub-cause choice is
    	// dropped and the spinner starts at 不限.
    	List<Cause> causeList = CauseDao.selectCauseByParentId(this, parentId);
    	causeNameArr = new String[causeList.size()+1];
    	causeIdArr = new int[causeList.size()+1];
    	causeNameArr[0] = "不限";
    	causeIdArr[0] = -1;
    	for(int i=0; i < causeList.size(); i++) {
    		Cause cause = causeList.get(i);
    		causeNameArr[i+1] = cause.getName();
    		causeIdArr[i+1] = cause.getCauseId();
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, causeNameArr);
    	causeSp.setAdapter(adapter);
    }
    
    private void initDocumentSp() {
    	// Loads only top-level document categories, laid out like the cause arrays with -1 at
    	// index 0.
    	List<DocumentCategory> docList = DocumentCategoryDao.selectByParentId(this, 0);
    	docNameArr = new String[docList.size()+1];
    	docIdArr = new int[docList.size()+1];
    	docNameArr[0] = "不限";
    	docIdArr[0] = -1;
    	for(int i=0; i < docList.size(); i++) {
    		DocumentCategory doc = docList.get(i);
    		docNameArr[i+1] = doc.getName();
    		docIdArr[i+1] = doc.getDocumentCategoryID();
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, docNameArr);
    	docSp.setAdapter(adapter);
    }
    
    private void initProcedureSp() {
    	// Uses the fixed procedure labels, with no DAO lookup.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, procedureNameArr);
    	procedureSp.setAdapter(adapter);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
     Dialog dialog=null;
        switch(id)
        {
	        case DATE_DIALOG:	        	
		    // Starts the picker at today's date when the dialog is first built.
		    c = Calendar.getInstance();
	        dialog = new DatePickerDialog(
	        	this,
	        	new DatePickerDialog.OnDateSetListener() {
	        		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
	        			// The callback's month is zero-based, hence the +1. Parts are not
	        			// zero-padded, so month index 2 and day 5 produce year-3-5.
	        			et_casetime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
	        			Log.d("et_casetime", et_casetime.getText().toString());
	        		}
	        	},
	        	c.get(Calendar.YEAR),
	        	c.get(Calendar.MONTH),
	        	c.get(Calendar.DAY_OF_MONTH)
		);
	        break;
	        
	        case TIME_DIALOG:
        	c = Calendar.getInstance();
        	dialog = new TimePickerDialog(
	        	this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Writes the hour and minute with 时 and 分 suffixes into the same field; the
					// false argument asks for a 12-hour picker view.
					et_casetime.setText(hourOfDay + "时" + minute + "分");
				}
        	},
        	c.get(Calendar.HOUR_OF_DAY),
        	c.get(Calendar.MINUTE), false);
        	break;
	        
        }	
      // Null for any other id.
      return dialog;
           
    }
}
