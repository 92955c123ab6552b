/*
 * Collects a username, password, confirmation and email for an ordinary account, checks them
 * locally, and sends them as URL parameters to the ADD_USER endpoint on a background thread.
 * onCreate looks up the views once, then the click listeners drive submit, reset and navigation to
 * the lawyer sign-up and agreement screens. A RegisterHandler is built with this activity, and
 * registerCallBack takes the outcome: on success it stores the member and its settings and opens
 * the workspace, otherwise it shows the reason and hides the progress overlay.
 */
package com.raltaro.fx.activities.userActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.RegisterResult;
import com.raltaro.fx.domain.UserSetting;
import com.raltaro.fx.handlers.RegisterHandler;
import com.raltaro.fx.utils.Utils;

public class RegActivity extends FxActivity {

	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;
	
	private Button submitBtn;
	private Button resetBtn;
	private Button lawyerRegBtn;
	
	private TextView protocol;
	
	private EditText userNameEt;
	private EditText emailEt;
	private EditText passwordEt;
	private EditText passwordConfirmEt;
		
	private CheckBox agreeCb;

	private LinearLayout progressLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_page);
		
		// Must run before bindEvents, because the listeners are attached to the fields assigned
		// here and would hit null views otherwise.
		findViews();
		bindEvents();

	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		refreshBtn.setVisibility(View.GONE);

		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("普通用户注册");
		
		lawyerRegBtn = (Button) findViewById(R.id.lawyer_reg_btn);
		protocol = (TextView) findViewById(R.id.protocol);
		
		
		userNameEt = (EditText) findViewById(R.id.user_name);
		passwordEt = (EditText) findViewById(R.id.password);
		passwordConfirmEt = (EditText) findViewById(R.id.password_confirm);
		emailEt = (EditText) findViewById(R.id.email);
		agreeCb = (CheckBox) findViewById(R.id.agree);
		submitBtn = (Button) findViewById(R.id.submit);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
	}

	private void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lawyerRegBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegActivity.this, LawyerRegActivity.class);
				startActivity(intent);
			}
		});
		
		protocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		// the progress overlay swallows all touches while a request is running
		progressLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
	
	}
	
	
	/**
	 * Nothing is sent unless the agreement box is ticked. The checks then run in a fixed order and
	 * stop at the first failure with its own toast. Name and password lengths of 5 to 17
	 * characters pass, so "abcd" (4) is too short and an 18-character entry too long.
	 */
	private void submit() {
		if (agreeCb.isChecked()) {
			String username = userNameEt.getText().toString();
			String password = passwordEt.getText().toString();
			String passwordConfirm = passwordConfirmEt.getText().toString();
			String email = emailEt.getText().toString();
			if (Utils.isBlank(username)) {
				Toast.makeText(this, "请填写您的用户名", Toast.LENGTH_LONG).show();
			} else if (username.length() < 5) {
				Toast.makeText(this, "您的用户名过短", Toast.LENGTH_LONG).show();
			} else if (username.length() > 17) {
				Toast.makeText(this, "您的用户名过长", Toast.LENGTH_LONG).show();
			} else if (Utils.isBlank(password)) {
				Toast.makeText(this, "请填写您的密码", Toast.LENGTH_LONG).show();
			} else if (password.length() < 5) {
				Toast.makeText(this, "您的密码过短", Toast.LENGTH_LONG).show();
			} else if (password.length() > 17) {
				Toast.makeText(this, "您的密码过长", Toast.LENGTH_LONG).show();
			} else if (Utils.isBlank(passwordConfirm) || !password.equals(passwordConfirm)) {
				Toast.makeText(this, "两次填写的密码不一致", Toast.LENGTH_LONG).show();
			} else if ("".equals(email)) {
				Toast.makeText(this, "请填写您的邮箱", Toast.LENGTH_LONG).show();
			} else if (!Utils.checkEmail(email)) {
				Toast.makeText(this, "Email格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				InterfaceUrl url = InterfaceUtil.ADD_USER;
				Msg msg = new Msg();
				msg.setMethod(url.getMethod());
				// Each value goes through Utils.encode before being concatenated, so characters
				// such as & or spaces cannot split the query.
				msg.setUrl(url.getUrl() + "&username=" + Utils.encode(username) + "&userpass="
						+ Utils.encode(password) + "&email=" + Utils.encode(email));
				RegisterHandler handler = new RegisterHandler(this, RegisterHandler.NORMAL_USER);
				// The request runs off the UI thread. Only the handler passed in is given a way
				// back to this activity.
				new Thread(new Connection(msg, handler)).start();  
				// The overlay goes up after the thread starts. Its touch listener then blocks a
				// second submit or field edits while the request is pending.
				progressLayout.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(this, "您需要同意示例在线网络服务协议", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Clears only the text fields. The agreement checkbox keeps its state.
	 */
	private void reset() {
		userNameEt.setText("");
		passwordEt.setText("");
		passwordConfirmEt.setText("");
		emailEt.setText("");
	}

	/**
	 * Success needs a non-null result with a nonzero code. A null result and code 0 both fail, but
	 * only a non-null result has a reason to show.
	 */
	public void registerCallBack(RegisterResult result) {
		if (result != null && result.getResult() != 0) {
			Member member = new Member();
			// The credentials are read back from the fields, which still hold the submitted values
			// because the overlay blocked edits meanwhile.
			member.setAccount(userNameEt.getText().toString());
			member.setPassword(passwordEt.getText().toString());
			member.setEmail(emailEt.getText().toString());
			member.setMemberID(result.getMemberId());
			member.setCategory(1);
			member.setAutoLogin(1);
			MemberDao.saveMember(this, member);
			
			City city = FxApp.getInstance().getCurrentCity();
			UserSetting setting = new UserSetting();
			setting.setMemberId(result.getMemberId());
			// The setting is saved without a city when the app has no current one.
			if (city != null) {
				setting.setCity(city);
			}
			UserSettingDao.saveSetting(this, setting);
			// The current user is reloaded by id from MemberDao rather than taken from the object
			// just built, so it matches what was stored.
			FxApp.getInstance().setCurrentUser(MemberDao.getMember(this, member.getMemberID()));
			Intent intent = new Intent(this, WorkspaceActivity.class);
			startActivity(intent);
		} else {
			if (result != null) {
				Toast.makeText(this, result.getReason(), Toast.LENGTH_SHORT).show();
			}
			// Hiding the overlay lets the user correct the form and submit again.
			progressLayout.setVisibility(View.GONE);
		}
	}
}
