/*
 * Lets the signed-in user change their password. submit checks the two password fields, sends the
 * update on a new thread with a RegisterHandler and shows the progress overlay. updateCallBack
 * then handles the outcome. On failure it hides the overlay; on success it writes the new password
 * into the locally saved member, refreshes the current user and closes the screen.
 */
package com.raltaro.fx.activities.userActivities;

import android.content.Intent;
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
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.RegisterResult;
import com.raltaro.fx.handlers.RegisterHandler;
import com.raltaro.fx.utils.Utils;

public class EditPasswordActivity extends FxActivity {

	private Button backBtn, 
					refreshBtn, 
					submitBtn;

	private TextView pageTitleTv;
	private TextView userNameEt;
	private EditText passwordEt;
	private EditText passwordConfirmEt;
	private LinearLayout progressLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_password_page);
		findViews();
		bindEvents();
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		refreshBtn.setVisibility(View.GONE);
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("修改密码");
		userNameEt = (TextView) findViewById(R.id.user_name);
		passwordEt = (EditText) findViewById(R.id.password);
		passwordConfirmEt = (EditText) findViewById(R.id.password_confirm);
		submitBtn = (Button) findViewById(R.id.submit);
		
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		
		// With no current user this activity is not finished; it starts the login screen on top of
		// itself and shows a toast.
		Member member = FxApp.getInstance().getCurrentUser();
		
		if (member != null) {
			userNameEt.setText(member.getAccount());
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
		}
	}

	private void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}

		});
		// Returning true consumes every touch on the progress overlay, so touches on it while a
		// request is running are not passed on.
		progressLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void submit() {
		
		String password = passwordEt.getText().toString();
		String passwordConfirm = passwordConfirmEt.getText().toString();
		
		// The checks run in this order and only the first failure is shown. Accepted lengths are 5
		// to 17 characters, so a 4-character password reports too short and an 18-character one
		// too long.
		if (Utils.isBlank(password)) {
			Toast.makeText(this, "请填写您的密码", Toast.LENGTH_LONG).show();
		} else if (password.length() < 5) {
			Toast.makeText(this, "您的密码过短", Toast.LENGTH_LONG).show();
		} else if (password.length() > 17) {
			Toast.makeText(this, "您的密码过长", Toast.LENGTH_LONG).show();
		} else if (Utils.isBlank(passwordConfirm) || !password.equals(passwordConfirm)) {
			Toast.makeText(this, "两次填写的密码不一致", Toast.LENGTH_LONG).show();
		} else {
			InterfaceUrl registerUrl = InterfaceUtil.UPDATE_USER_INFO;
			
			Member member = FxApp.getInstance().getCurrentUser();
			// The ternary avoids calling getMemberID on a null user; in that case the request
			// carries an empty memberId.
			String memberId = member == null ? "" : member.getMemberID() + "";
			
			Msg msg = new Msg();
			msg.setMethod(registerUrl.getMethod());
			// The password uses the same update endpoint as profile changes, with email left
			// empty; only the password goes through Utils.encode.
			msg.setUrl(registerUrl.getUrl() + "&userpass=" + Utils.encode(password) + "&memberId=" + memberId + "&email=");
	
			RegisterHandler handler = new RegisterHandler(this, RegisterHandler.UPDATE_PASSWORD);
			new Thread(new Connection(msg, handler)).start();
			// The overlay is shown after the thread starts and is hidden again only by the failure
			// branch of updateCallBack.
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	

	public void updateCallBack(RegisterResult registerResult) {
		// A null result and a result code of 0 both count as failure; the server's reason is shown
		// only when a result object exists.
		if (registerResult == null || registerResult.getResult() == 0) {
			if (registerResult != null) {
				Toast.makeText(this, registerResult.getReason(), Toast.LENGTH_SHORT).show();
			}
			progressLayout.setVisibility(View.GONE);
		} else {
			Member user = FxApp.getInstance().getCurrentUser();
			// member is the same object as the current user. The ID and auto-login setters just
			// rewrite their own values, and the password change applies to the cached user in
			// place.
			Member member = user;
			member.setMemberID(user.getMemberID());
			// The password is read from the field again here, so it is whatever the field holds
			// when the reply arrives.
			member.setPassword(passwordEt.getText().toString());
			member.setAutoLogin(user.getAutoLogin());
			MemberDao.saveMember(this, member);
			FxApp.getInstance().setCurrentUser(MemberDao.getMember(this, user.getMemberID()));
			Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
