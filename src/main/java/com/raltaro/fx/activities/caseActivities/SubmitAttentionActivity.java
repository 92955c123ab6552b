/*
 * Lets a logged-in lawyer respond to one case, given by the "caseId" intent extra, with a
 * reference fee and a reason. Submit checks the user and both fields, then sends one request in a
 * Connection on a new thread with an AttentionHandler. It also shows a progress overlay that
 * swallows touches. callBack then either closes the page on success or hides the overlay and
 * reports failure. Reset only clears the two text fields.
 */
package com.raltaro.fx.activities.caseActivities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.AnswerResult;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.basicDataHandlers.AttentionHandler;
import com.raltaro.fx.utils.Utils;

/**
 * Lawyer users can attention the case submitted by member users.
 *
 */
public class SubmitAttentionActivity extends FxActivity {

    private Button btnBack;
    private Button btnSubmit;
    private Button btnReset;
    private LinearLayout progressLayout;

    private EditText etFee;
    private EditText etIntro;

    /**
     * Falls back to 0 when the intent has no "caseId" extra, and that 0 is then sent as is in the
     * request.
     */
    private int caseId = 0;
    private int lawyerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_attention_page);

        caseId = getIntent().getIntExtra("caseId", 0);

        Member user = FxApp.getInstance().getCurrentUser();
        // A user who is not logged in or is not a lawyer is sent to the login page, but this
        // activity is not finished here, so the views below are still set up.
        if (user != null && user.isLawyer()) {
            lawyerId = user.getLawyerId();
        } else {
            Utils.gotoLoginPage(this);
        }

        findViews();
        bindEvents();

    }

    private void findViews() {
        btnBack = (Button) findViewById(R.id.backBtn);
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText("接洽案例");

        findViewById(R.id.refreshBtn).setVisibility(View.GONE);

        etFee = (EditText) findViewById(R.id.fee);
        etIntro = (EditText) findViewById(R.id.intro);

        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnReset = (Button) findViewById(R.id.reset_btn);

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
    }

    private void bindEvents() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubmitAttentionActivity.this.finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAttention();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAttention();
            }
        });

        //disable events below the layout when show progress layout
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    private void submitAttention() {
        // The fee is taken as free text and only encoded, never parsed as a number, before it is
        // sent as refereeMoney.
        String fee = etFee.getText().toString();
        String intro = etIntro.getText().toString();

        Member user = FxApp.getInstance().getCurrentUser();
        // The user is checked again at submit time, and the lawyerId sent is read from that user,
        // so a login after onCreate counts.
        if (user == null) {
            Toast.makeText(this, "登录后方可发布委托，请先登录", Toast.LENGTH_LONG).show();
        } else if (Utils.isBlank(fee)) {
            Toast.makeText(this, "请填写参考费用", Toast.LENGTH_LONG).show();
        } else if (Utils.isBlank(intro)) {
            Toast.makeText(this, "请填写接洽理由", Toast.LENGTH_LONG).show();
        } else {
            // Reading the lawyer id again from the current user replaces the one stored in
            // onCreate.
            lawyerId = user.getLawyerId();
            InterfaceUrl attentionUrl = InterfaceUtil.ADD_CASE_ATTENTION;
            Msg msg = new Msg();
            msg.setMethod(attentionUrl.getMethod());
            msg.setUrl(attentionUrl.getUrl() + "&caseId=" + caseId + "&lawyerId=" + lawyerId + "&intro=" + Utils.encode(intro) + "&refereeMoney=" + Utils.encode(fee));
            AttentionHandler handler = new AttentionHandler(this, 0);
            new Thread(new Connection(msg, handler)).start();

            // The overlay is shown after the thread starts and stays until callBack hides it or
            // the activity finishes.
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void resetAttention() {
        etFee.setText("");
        etIntro.setText("");
    }

    /**
     * Only a non-null result with code 1 counts as success; it shows a toast and finishes the
     * activity. Anything else, null included, hides the overlay so the form can be submitted
     * again.
     */
    public void callBack(AnswerResult result) {
        if (result != null && result.getResult() == 1) {
            Toast.makeText(this, "接洽成功", Toast.LENGTH_LONG).show();
            finish();
        } else {
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(this, "接洽失败，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }
}
