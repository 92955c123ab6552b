/*
 * Shows a login form that is prefilled with the account name kept in the "user" preferences. It
 * sends the username and password to the login interface on a background thread, and LoginHandler
 * reports the outcome to loginCallBack. On success the member becomes the current user, stored
 * through MemberDao first when remember-me is checked, and the account name is saved if requested.
 * The user then goes to the workspace, or to city selection when neither a stored setting nor an
 * app-wide current city exists. While a request runs, a progress overlay absorbs touches.
 */
package com.raltaro.fx.activities.userActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.CitySelectorActivity;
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
import com.raltaro.fx.domain.UserSetting;
import com.raltaro.fx.handlers.LoginHandler;
import com.raltaro.fx.utils.Utils;

/**
 * 登录界面
 */
public class LoginActivity extends FxActivity {
	private EditText etUserName;
	private EditText etPassword;
	private CheckBox cbRemeberAccount;
	private CheckBox cbRemeberMe;
	private TextView tvEnterWithoutLogin;
	private Button btnLogin;
	private Button btnRegister;
	private TextView tvLoginInfo;
	
	private LinearLayout progressLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		getViews();
		bindEvents();
	}

	public void getViews() {
		tvLoginInfo = (TextView) findViewById(R.id.tvLoginInfo);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		cbRemeberAccount = (CheckBox) findViewById(R.id.cbRemeberAccount);
		cbRemeberMe = (CheckBox) findViewById(R.id.cbRemeberMe);
		tvEnterWithoutLogin = (TextView) findViewById(R.id.tvEnterWithoutLogin);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		
		// Reads the key that loginCallBack writes when remember-account is checked; if nothing was
		// saved, the empty default leaves the field blank.
		String account = 
				getSharedPreferences("user", Context.MODE_PRIVATE)
					.getString("account", "");
		etUserName.setText(account);
	}

	public void bindEvents() {
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any of these keyboard actions starts a login. Returning false means the event is
				// not consumed, so default handling still happens.
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_GO)
						|| (actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (actionId == EditorInfo.IME_ACTION_SEND)) {
					login();
				}
				return false;
			}

		});

		// Button事件
		tvEnterWithoutLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						WorkspaceActivity.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack.
				finish();
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegActivity.class);
				startActivity(intent);
				// The login screen is closed here as well, so leaving the registration page does
				// not return to it.
				finish();
			}

		});

		progressLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void login() {
		// 密码输入完毕点击键盘上的"提交"按钮后隐藏键盘。
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard before validation, so error text in tvLoginInfo is not covered.
		imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
		// Clears any previous message, so stale errors do not stay on screen.
		tvLoginInfo.setText("");

		String userName = etUserName.getText().toString();
		String password = etPassword.getText().toString();

		if (checkInputs(userName, password)) {

			progressLayout.setVisibility(View.VISIBLE);

			LoginHandler handler = new LoginHandler(this, LoginHandler.LOGIN_ACTIVITY);
			InterfaceUrl url = InterfaceUtil.LOGIN;
			Msg msg = new Msg();
			// Both values are URL-encoded, and each parameter starts with '&' after the
			// interface's base URL.
			msg.setUrl(url.getUrl() + "&username=" + Utils.encode(userName) + "&psd="
					+ Utils.encode(password));
			msg.setMethod(url.getMethod());
			new Thread(new Connection(msg, handler)).start();
		}
	}

	/**
	 * Writes a message only for the first empty field, checking the username before the password.
	 */
	private Boolean checkInputs(String userName, String password) {
		Boolean b;
		if ("".equals(userName)) {
			tvLoginInfo.setText("请输入您的用户名");
			b = false;
		} else if ("".equals(password)) {
			tvLoginInfo.setText("请输入您的密码");
			b = false;
		} else {
			b = true;
		}
		return b;
	}

	public void loginCallBack(Boolean logged, Member member) {
		if (logged && (member != null)) {
			Log.d("login", "logged");
			
			
			// With remember-me, the typed password and auto-login are stored and the current user
			// is reloaded from storage. Otherwise the member is kept only in memory.
			if (cbRemeberMe.isChecked()) {
				String password = etPassword.getText().toString();
				member.setPassword(password);
				member.setAutoLogin(1);
				MemberDao.saveMember(this, member);
				
				FxApp.getInstance().setCurrentUser(
						MemberDao.getMember(this, member.getMemberID()));
			} else {
				FxApp.getInstance().setCurrentUser(member);
			}

			if (cbRemeberAccount.isChecked()) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"user", Context.MODE_PRIVATE); // 本地用户信息
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("account", member.getAccount());
				// commit writes the preference synchronously before continuing.
				editor.commit();
			}
			
			// An existing setting for this member means a city is already known, so the main page
			// opens directly.
			UserSetting setting = UserSettingDao.getSetting(this, member.getMemberID());
			if (setting != null) {
				gotoMainPage();
			} else {
				//如果的程序的初始城市不为空,则直接设置用户的城市信息,否则跳转至城市选择页面
				City city = FxApp.getInstance().getCurrentCity();
				if (city == null) {
					Intent intent = new Intent(this, CitySelectorActivity.class);
					// If the city selector is already on top of the task, it is reused instead of
					// a second copy being started.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					UserSetting setting1 = new UserSetting();
					setting1.setMemberId(member.getMemberID());
					setting1.setCity(city);
					UserSettingDao.saveSetting(this, setting1);
					gotoMainPage();
				}
				
			}
			
			// Runs on every success path, including the one that opens city selection, so the
			// login screen never stays behind.
			this.finish();
		} else {
			Log.d("login", "failed");
			tvLoginInfo.setText("用户名或密码不正确");
			// The form stays filled, and hiding the overlay lets the user try again.
			progressLayout.setVisibility(View.GONE);
		}
	}
	
	private void gotoMainPage() {
		Intent intent = new Intent(this, WorkspaceActivity.class);
		// The "goto" extra is set to "main" only on this path; entering without logging in opens
		// the workspace without it.
		intent.putExtra("goto", "main");
		startActivity(intent);
	}
}
