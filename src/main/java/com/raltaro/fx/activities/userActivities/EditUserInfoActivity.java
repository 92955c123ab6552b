/*
 * Lets the signed-in user edit contact details stored on the server. onCreate builds the views,
 * prefilled from the cached user, then fetches the full record on a new thread. isLawyer picks
 * either a lawyer record through LawyerHandler or a member record through MemberHandler.
 * receiveLawyer and receiveMember fill the fields from the first result. submit validates the
 * email and sends one of two update requests, and updateCallBack saves the new email into the
 * locally stored member before closing.
 */
package com.raltaro.fx.activities.userActivities;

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
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.RegisterResult;
import com.raltaro.fx.handlers.LawyerHandler;
import com.raltaro.fx.handlers.MemberHandler;
import com.raltaro.fx.handlers.RegisterHandler;
import com.raltaro.fx.utils.Utils;

import java.util.List;

public class EditUserInfoActivity extends FxActivity {

	private Button backBtn, 
					refreshBtn, 
					submitBtn, 
					resetBtn;

	private TextView 
					pageTitleTv, 
					userNameEt;

	private EditText 
					emailEt, 
					mobileEt, 
					phoneEt, 
					addressEt;

	private LinearLayout 	memberInfoLayout, 
							lawyerInfoLayout,
							progressLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_user_info_page);
		findViews();
		bindEvents();

		Member user = FxApp.getInstance().getCurrentUser();
		if (user == null) {
			Utils.gotoLoginPage(this);
		} else if (user.isLawyer()) {
			// The member ID is turned into text by concatenation, so an ID of 42 is sent as "42"
			// in the query string.
			loadLawyer("" + user.getMemberID());
		} else {
			loadMember("" + user.getMemberID());
		}
	}
	
	private void loadMember(String memberId) {
		InterfaceUrl memberUrl = InterfaceUtil.GET_MEMBER_BY_MEMBER_ID;
		Msg msg = new Msg();
		msg.setUrl(memberUrl.getUrl() + "&memberId=" + memberId);
		msg.setMethod(memberUrl.getMethod());
		MemberHandler handler = new MemberHandler(this, MemberHandler.MEMBER_INFO);
		// Unlike submit, loading does not show the progress overlay, so the form stays usable
		// while the fetch runs.
		new Thread(new Connection(msg, handler)).start();
	}
	
	private void loadLawyer(String memberId) {
		InterfaceUrl lawyerUrl = InterfaceUtil.GET_LAWYER_BY_MEMBER_ID;
		Msg msg = new Msg();
		msg.setUrl(lawyerUrl.getUrl() + "&memberId=" + memberId);
		msg.setMethod(lawyerUrl.getMethod());
		LawyerHandler handler = new LawyerHandler(this, LawyerHandler.LAWYER_INFO);
		new Thread(new Connection(msg, handler)).start();
	}
	
	public void receiveMember(List<Member> memberList) {
		// A null or empty list shows a not-found toast and leaves the prefilled fields as they
		// are; when several records come back, only the first is used.
		if (memberList == null || memberList.size() <= 0) {
			Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		Member member = memberList.get(0);
		userNameEt.setText(member.getAccount());
		emailEt.setText(member.getEmail());
	}

	public void receiveLawyer(List<Lawyer> lawyerList) {
		if (lawyerList == null || lawyerList.size() <= 0) {
			Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// The account name is not set here, so a lawyer's name field keeps the value prefilled
		// from the cached user.
		Lawyer lawyer = lawyerList.get(0);
		emailEt.setText(lawyer.getEmail());
		mobileEt.setText(lawyer.getMobile());
		phoneEt.setText(lawyer.getPhone());
		addressEt.setText(lawyer.getAdress());
	}
	
	private void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		refreshBtn.setVisibility(View.GONE);
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("修改基本信息");
		userNameEt = (TextView) findViewById(R.id.user_name);
		emailEt = (EditText) findViewById(R.id.email);
		mobileEt = (EditText) findViewById(R.id.mobile);
		phoneEt = (EditText) findViewById(R.id.phone);
		addressEt = (EditText) findViewById(R.id.address);
		submitBtn = (Button) findViewById(R.id.submit);
		resetBtn = (Button) findViewById(R.id.reset);

		memberInfoLayout = (LinearLayout) findViewById(R.id.member_info);
		lawyerInfoLayout = (LinearLayout) findViewById(R.id.lawyer_info);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		
		// Fields are filled from the cached user first, so the form shows something before the
		// server reply arrives.
		Member member = FxApp.getInstance().getCurrentUser();
		if (member != null) {
			userNameEt.setText(member.getAccount());
			emailEt.setText(member.getEmail());
	
			// Layout visibility is decided by isPublicUser, while onCreate and submit branch on
			// isLawyer. Public users see only the member section and everyone else only the lawyer
			// section.
			if (member.isPublicUser()) {
				lawyerInfoLayout.setVisibility(View.GONE);
			} else {
				memberInfoLayout.setVisibility(View.GONE);
			}
		} else {
			Utils.gotoLoginPage(this);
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
				EditUserInfoActivity.this.submit();
			}

		});
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditUserInfoActivity.this.reset();
			}
		});
		// Consumes all touches on the progress overlay while it is shown.
		progressLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void submit() {
		Member user = FxApp.getInstance().getCurrentUser();
		int memberId = user.getMemberID();
		String email = emailEt.getText().toString();
		String mobile, phone, address;
		
		InterfaceUrl editUserInfo;
		Msg msg = new Msg();
		// Lawyers need a well-formed email, but mobile, phone and address are sent without checks;
		// every value is passed through Utils.encode before being appended.
		if (user.isLawyer()) {
			if (!Utils.checkEmail(email)) {
				Toast.makeText(this, "Email格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			mobile = mobileEt.getText().toString();
			phone = phoneEt.getText().toString();
			address = addressEt.getText().toString();
			editUserInfo = InterfaceUtil.UPDATE_LAWYER_INFO;
			msg.setMethod(editUserInfo.getMethod());
			msg.setUrl(editUserInfo.getUrl() + "&email=" + Utils.encode(email) + "&mobile=" + Utils.encode(mobile) + "&phone=" + Utils.encode(phone)
					+ "&address=" + Utils.encode(address) + "&memberId=" + memberId);
		} else {
			// Other users get a separate empty-email message before the format check.
			if ("".equals(email)) {
				Toast.makeText(this, "请填写Email", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.checkEmail(email)) {
				Toast.makeText(this, "Email格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			editUserInfo = InterfaceUtil.UPDATE_USER_INFO;
			msg.setMethod(editUserInfo.getMethod());
			// Profile changes share the endpoint used for password changes, with userpass left
			// empty.
			msg.setUrl(editUserInfo.getUrl() + "&email=" + Utils.encode(email) + "&memberId=" + memberId + "&userpass=");
		}

		RegisterHandler handler = new RegisterHandler(this, RegisterHandler.UPDATE_INFO);
		new Thread(new Connection(msg, handler)).start();
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing the fields does not restore the loaded values and leaves the account name
	 * untouched.
	 */
	private void reset() {
		emailEt.setText("");
		mobileEt.setText("");
		phoneEt.setText("");
		addressEt.setText("");
	}
	
	public void updateCallBack(RegisterResult registerResult) {
		// Failure is a null result or a result code of 0; the overlay is hidden so the form can be
		// used again.
		if (registerResult == null || registerResult.getResult() == 0) {
			if (registerResult != null) {
				Toast.makeText(this, registerResult.getReason(), Toast.LENGTH_SHORT).show();
			}
			progressLayout.setVisibility(View.GONE);
		} else {
			Member user = FxApp.getInstance().getCurrentUser();
			// member aliases the current user, so only the email actually changes; lawyer mobile,
			// phone and address are not stored locally.
			Member member = user;
			member.setMemberID(user.getMemberID());
			// The email is read again from the field when the reply arrives, not taken from the
			// value that was submitted.
			member.setEmail(emailEt.getText().toString());
			member.setAutoLogin(user.getAutoLogin());
			MemberDao.saveMember(this, member);
			FxApp.getInstance().setCurrentUser(MemberDao.getMember(this, user.getMemberID()));
			Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
