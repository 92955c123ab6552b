/*
 * Lets a logged-in member user publish a case. onCreate builds the tab row, the views and
 * listeners, the cascading region selector and the option spinners. Each onResume checks the user
 * again, shows a dialog to guests or lawyers, and fills in name and email from the account.
 * submitCase checks the form, sends every field as URL parameters in a Connection on a new thread
 * with an AddCaseHandler, and shows a touch-blocking overlay. callBack hides the overlay and, on
 * success, resets the form and moves to the all-cases page.
 */
package com.raltaro.fx.activities.caseActivities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.InGroupActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.AddCaseResult;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.caseHandlers.AddCaseHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.CascadeCitySelector;

import java.util.Calendar;

/**
 * Submit case page for member users.
 *
 */
public class SubmitCaseActivity extends InGroupActivity {

    /**
     * Passed as the caller id in every startActivityInGroup call below, so this page is identified
     * within its activity group.
     */
    public static final String activityId = "SubmitCaseActivity";

    private Spinner spProvince;
    private Spinner spCity;
    private Spinner spAmount;
    private Spinner spEffectiveTime;
    private Spinner spContactNumber;
    private Spinner spTown;

    private CascadeCitySelector cascadeCitySelector;

    private TextView tvCaseTime;
    private TextView tvSubmitCase;
    private TextView tvAllCases;
    private TextView tvLocalCases;
    private TextView tvSearchCases;

    private EditText etTitle;
    private EditText etIntro;
    private EditText etName;
    private EditText etPhone;
    private EditText etEmail;

    private Button btnSubmit;
    private Button btnReset;

    private LinearLayout progressLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_case_page);
        initTopToolbar();
        findViews();
        bindEvents();
        // Built after findViews because it needs the three region spinners; submitCase reads the
        // chosen city from it and resetCase resets its spinners.
        cascadeCitySelector = new CascadeCitySelector(SubmitCaseActivity.this, spProvince, spCity, spTown, null);

        // The three option spinners are filled from string-array resources; submitCase sends the
        // selected position, not the text, so the order of each array is what the server receives.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.amount));
        spAmount.setAdapter(adapter1);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.effective_time));
        spEffectiveTime.setAdapter(adapter2);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.contact_times));
        spContactNumber.setAdapter(adapter3);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every resume, so the login state is checked again when the user comes back
        // from the login or registration page. initUserInfo also replaces whatever was typed in
        // the name and email fields with the account values.
        showAlter();
        initUserInfo();
    }

    /**
     * init user info if the member has logined in.
     */
    private void initUserInfo() {
        Member user = FxApp.getInstance().getCurrentUser();
        if (user != null) {
            etName.setText(user.getAccount());
            etEmail.setText(user.getEmail());
        }
    }

    /**
     * Picks one of three cases from the current user. A guest gets a dialog that leads to
     * registration or login, and a lawyer gets a dialog saying lawyers cannot submit. Only a
     * logged-in member hides the progress overlay; the first two cases leave its visibility
     * unchanged.
     */
    private void showAlter() {
        Member currentUser = FxApp.getInstance().getCurrentUser();
        if (currentUser == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您尚未登录，请登录后发布案件委托。");
            builder.setNeutralButton("注册", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The dialog is dismissed before the next activity starts; this page stays
                    // below it, and its onResume checks the user again on return.
                    Intent intent = new Intent(SubmitCaseActivity.this, RegActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent intent = new Intent(SubmitCaseActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            builder.create().show();
        } else if (currentUser.isLawyer()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("律师用户不能发布案件委托。");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        tvCaseTime = (TextView) findViewById(R.id.case_time);
        spProvince = (Spinner) findViewById(R.id.province);
        spCity = (Spinner) findViewById(R.id.city);
        spTown = (Spinner) findViewById(R.id.town);
        spAmount = (Spinner) findViewById(R.id.amount);
        spEffectiveTime = (Spinner) findViewById(R.id.effective_time);
        spContactNumber = (Spinner) findViewById(R.id.contact_number);

        etTitle = (EditText) findViewById(R.id.title);
        etIntro = (EditText) findViewById(R.id.intro);
        etName = (EditText) findViewById(R.id.name);
        etPhone = (EditText) findViewById(R.id.phone);
        etEmail = (EditText) findViewById(R.id.email);

        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnReset = (Button) findViewById(R.id.reset_btn);

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
    }

    private void bindEvents() {
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; //disable events below the layout when show progress layout
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCase();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCase();
            }
        });

        tvCaseTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, taken from the default Calendar.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(SubmitCaseActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, hence month + 1: month 2 and day 5 become
                        // "year-3-5", with no zero padding. This text is what submitCase sends as
                        // caseTime.
                        tvCaseTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void submitCase() {
        Member user = FxApp.getInstance().getCurrentUser();
        // Lawyers and logged-out users get the same dialog as on resume instead of a request.
        if (user == null || user.isLawyer()) {
            showAlter();
        } else {
            String caseTime = tvCaseTime.getText().toString();
            int cityId = cascadeCitySelector.getCityId();
            // Positions start at 0, so the first option in each list is sent as 0.
            int amount = spAmount.getSelectedItemPosition();
            int effectiveTime = spEffectiveTime.getSelectedItemPosition();
            int pickedNumber = spContactNumber.getSelectedItemPosition();
            String title = etTitle.getText().toString();
            String intro = etIntro.getText().toString();
            String name = etName.getText().toString();
            String telephone = etPhone.getText().toString();
            String email = etEmail.getText().toString();

            // Fields are checked in the order below, and only the first problem gets a toast. A
            // cityId of -1 is treated as no region chosen; the three option spinners are not
            // checked.
            if (Utils.isBlank(caseTime)) {
                Toast.makeText(SubmitCaseActivity.this, "请填写涉案时间", Toast.LENGTH_SHORT).show();
            } else if (cityId == -1) {
                Toast.makeText(SubmitCaseActivity.this, "请选择地区", Toast.LENGTH_SHORT).show();
            } else if (Utils.isBlank(title)) {
                Toast.makeText(SubmitCaseActivity.this, "请填写案件标题", Toast.LENGTH_SHORT).show();
            } else if (Utils.isBlank(intro)) {
                Toast.makeText(SubmitCaseActivity.this, "请填写案情概况", Toast.LENGTH_SHORT).show();
            } else if (Utils.isBlank(name)) {
                Toast.makeText(SubmitCaseActivity.this, "请填写您的称谓", Toast.LENGTH_SHORT).show();
            } else if (Utils.isBlank(telephone)) {
                Toast.makeText(SubmitCaseActivity.this, "请填写您的电话", Toast.LENGTH_SHORT).show();
            } else if (Utils.isBlank(email)) {
                Toast.makeText(SubmitCaseActivity.this, "请填写您的邮箱", Toast.LENGTH_SHORT).show();
            } else {
                InterfaceUrl addCaseUrl = InterfaceUtil.ADD_CASE;
                String memberId = "" + user.getMemberID();
                Msg msg = new Msg();
                msg.setMethod(addCaseUrl.getMethod());
                // amount, effectiveTime and pickNumber are spinner positions. caseTime and cityId
                // go into the URL without passing through Utils.encode.
                msg.setUrl(addCaseUrl.getUrl() + "&title=" + Utils.encode(title) + "&intro=" + Utils.encode(intro)
                        + "&amount=" + amount + "&effectiveTime=" + effectiveTime + "&cityId=" + cityId
                        + "&caseTime=" + caseTime + "&pickNumber=" + pickedNumber + "&memberId=" + memberId
                        + "&name=" + Utils.encode(name) + "&phone=" + Utils.encode(telephone) + "&email=" + Utils.encode(email));

                AddCaseHandler handler = new AddCaseHandler(SubmitCaseActivity.this, 0);
                new Thread(new Connection(msg, handler)).start();

                // The overlay is shown after the request thread starts and is hidden again in
                // callBack.
                progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears every text field and returns the region selector and option spinners to their first
     * choices; callBack also runs this after a successful submit.
     */
    private void resetCase() {
        tvCaseTime.setText("");

        cascadeCitySelector.resetSpinners();

        spAmount.setSelection(0);
        spEffectiveTime.setSelection(0);
        spContactNumber.setSelection(0);
        etTitle.setText("");
        etIntro.setText("");
        etName.setText("");
        etPhone.setText("");
        etEmail.setText("");

        ((RadioButton) findViewById(R.id.lawyer)).setChecked(true);
    }

    /**
     * Handles the add-case result. Code 1 shows success, clears the form and switches the group to
     * the all-cases page; any other code shows the server's reason. The overlay is hidden in both
     * branches.
     */
    public void callBack(AddCaseResult result) {
        Log.d("submit case", result.getReason() + ",  " + result.getReason());
        if (result.getResult() == 1) {
            Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
            resetCase();
            // redirect to case all list page.
            Intent caseAll = new Intent(this, CaseAllActivity.class);
            startActivityInGroup("CaseAllActivity", SubmitCaseActivity.activityId, caseAll);
        } else {
            Toast.makeText(this, result.getReason(), Toast.LENGTH_SHORT).show();
        }

        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up the tab row shared by the case pages. This page's tab gets the selected background,
     * and each other tab starts its activity in the group under its class name, with this page's
     * id as the caller.
     */
    private void initTopToolbar() {
        tvSubmitCase = (TextView) findViewById(R.id.submit_case);
        tvAllCases = (TextView) findViewById(R.id.all_cases);
        tvLocalCases = (TextView) findViewById(R.id.local_cases);
        tvSearchCases = (TextView) findViewById(R.id.search_cases);
        tvSubmitCase.setBackgroundResource(R.drawable.s_title_sel_bg);

        tvAllCases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent caseAll = new Intent(SubmitCaseActivity.this, CaseAllActivity.class);
                startActivityInGroup("CaseAllActivity", SubmitCaseActivity.activityId, caseAll);
            }
        });

        tvLocalCases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent caseA = new Intent(SubmitCaseActivity.this, CaseLocalActivity.class);
                startActivityInGroup("CaseLocalActivity", SubmitCaseActivity.activityId, caseA);
            }
        });

        tvSearchCases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent search = new Intent(SubmitCaseActivity.this, CaseSearchActivity.class);
                startActivityInGroup("CaseSearchActivity", SubmitCaseActivity.activityId, search);
            }
        });
    }

}
