/*
 * Shows a case search form: tapping the time field opens a date picker whose choice is written
 * back into the field as year, month and day text, and tapping the search button opens the case
 * list screen. Dialogs go through the Activity's managed-dialog calls: showDialog passes an int id
 * to onCreateDialog, which builds the matching picker.
 */
package com.raltaro.fx.activities.knowledgeActivities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;

import java.util.Calendar;

public class KnowCaseActivity extends FxActivity {
	
	/**
	 * Filled in by the picker callbacks. Those run only after onCreate has assigned this field, so
	 * they never see it as null.
	 */
	private EditText et_casetime = null;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; each id needs its own case there, or
	 * onCreateDialog returns null.
	 */
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.know_casepage);
		
		et_casetime = (EditText) findViewById(R.id.et_case_time);
		et_casetime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The framework calls onCreateDialog only the first time an id is shown and reuses
				// that dialog afterwards, so the picker starts at the date of its first opening.
				showDialog(DATE_DIALOG);
			}
		});
		
		TextView searcebtn = (TextView) findViewById(R.id.case_search_btn);
		searcebtn.setClickable(true);
		searcebtn.setFocusable(true);
		
		searcebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No extras are attached, so the list screen loads its entries on its own and
				// ignores anything typed into the time field.
				Intent intent = new Intent(KnowCaseActivity.this,
						KnowCaseListActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // An id with no matching case leaves this null, and null is what gets returned.
        Dialog dialog = null;
        switch(id){
            case DATE_DIALOG:
            	// 获取当前时间
                Calendar dateCalendar = Calendar.getInstance();
                // 跳转到日期选择器
                dialog = new DatePickerDialog(
                    this,
                    new DatePickerDialog.OnDateSetListener(){
                        // The picker's month is zero-based, which is why one is added: month 2 and
                        // day 5 in year y become "y年3月5日".
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        	//编辑框设置日期
                        	et_casetime.setText(year + "年" + (month+1) + "月" + dayOfMonth + "日");
                        }
                    },
                    dateCalendar.get(Calendar.YEAR), //传入年份
                    dateCalendar.get(Calendar.MONTH), //传入月份
                    dateCalendar.get(Calendar.DAY_OF_MONTH) //传入天数
                ); 
                break;
            case TIME_DIALOG:
            	// 获取当前时间
                Calendar timeCalendar = Calendar.getInstance();
            	// The false argument selects a 12-hour picker, but hourOfDay still arrives as 0 to
            	// 23, and the minute is not zero-padded: hour 9 and minute 5 give "9时5分".
            	dialog = new TimePickerDialog(
            			this, 
            			new TimePickerDialog.OnTimeSetListener(){
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            	//编辑框设置时间
                            	et_casetime.setText(hourOfDay + "时" + minute + "分");
                            }
            			},
            			timeCalendar.get(Calendar.HOUR_OF_DAY), //传入小时
            			timeCalendar.get(Calendar.MINUTE), //传入分
            			false);
            	break;
        } 
        return dialog;
    }
}
