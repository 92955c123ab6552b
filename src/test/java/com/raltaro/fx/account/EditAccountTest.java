/*
 * Robolectric tests that drive the account-edit and password-change screens against the
 * ServerTestCase server, typing into fields, clicking submit and reading the toast that follows.
 * Each test logs in with loginAs and waits with idleUntil for the screen's load or the server's
 * reply. It then checks the toast, the rows in server.store() and FxApp's current user. Validation
 * cases run in order on one activity, and each case overwrites the fields the previous one typed
 * before its own submit.
 */
package com.raltaro.fx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.userActivities.EditPasswordActivity;
import com.raltaro.fx.activities.userActivities.EditUserInfoActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.domain.Member;

public class EditAccountTest extends ServerTestCase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Submits and returns the toast it shows at once or after the server's answer. */
	private String submit(Activity activity) {
		// The reset is required so the wait below ends only on the toast this click produces. A
		// toast left from an earlier submit would end the wait at once and return the old message.
		ShadowToast.reset();
		activity.findViewById(R.id.submit).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Returns only once the prefilled field shows value. That marks the member data as loaded, so
	 * text typed after this cannot be overwritten by the form being filled in.
	 */
	private EditUserInfoActivity editInfo(int prefilled, String value) {
		EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		idleUntil(() -> value.equals(text(activity, prefilled)));
		return activity;
	}

	@Test
	public void editMyMemberInfo() {
		loginAs("zhangsan");
		// The stored email is set before the screen opens, so the prefill wait on the next line
		// has a known value to match.
		server.store().find("members", "account", "zhangsan").put("email", "zs@old.example");
		EditUserInfoActivity activity = editInfo(R.id.email, "zs@old.example");
		assertEquals(View.GONE, activity.findViewById(R.id.lawyer_info).getVisibility());
		type(activity, R.id.email, "");
		assertEquals("请填写Email", submit(activity));
		// With no dot after the @, the address fails the format check, which comes after the empty
		// check on the previous submit.
		type(activity, R.id.email, "zs@new");
		assertEquals("Email格式不正确", submit(activity));
		type(activity, R.id.email, "zs@new.example");
		assertEquals("修改成功", submit(activity));
		assertTrue(activity.isFinishing());
		assertEquals("zs@new.example", server.store().find("members", "memberID", 1).getString("email"));
		// The password column must keep its value, which shows the info edit leaves the password
		// untouched.
		assertEquals("123456", server.store().find("members", "memberID", 1).getString("password"));
		// The in-memory user takes the new email too, while the account stays the same.
		Member user = FxApp.getInstance().getCurrentUser();
		assertEquals("zs@new.example", user.getEmail());
		assertEquals("zhangsan", user.getAccount());
	}

	@Test
	public void editMyLawyerInfo() {
		loginAs("lawyer01");
		// For a lawyer the wait uses the mobile field. The next lines then show the email and
		// address came from the same load.
		EditUserInfoActivity activity = editInfo(R.id.mobile, "13800000001");
		assertEquals("lawyer01@mail.example", text(activity, R.id.email));
		assertEquals("深圳明法律师事务所办公室", text(activity, R.id.address));
		assertEquals(View.GONE, activity.findViewById(R.id.member_info).getVisibility());
		type(activity, R.id.email, "zhangwei@law");
		assertEquals("Email格式不正确", submit(activity));
		type(activity, R.id.email, "zhangwei@law.example");
		type(activity, R.id.phone, "0755 8800 0009");
		type(activity, R.id.address, "深圳市 福田区 1号");
		assertEquals("修改成功", submit(activity));
		// The lawyer row is keyed by memberId 101, and its address is stored under "adress". The
		// mobile keeps its prefilled value, and the new email is also written to the members row.
		JSONObject lawyer = server.store().find("lawyers", "memberId", 101);
		assertEquals("深圳市 福田区 1号", lawyer.getString("adress"));
		assertEquals("0755 8800 0009", lawyer.getString("phone"));
		assertEquals("13800000001", lawyer.getString("mobile"));
		assertEquals("zhangwei@law.example", lawyer.getString("email"));
		assertEquals("zhangwei@law.example", server.store().find("members", "memberID", 101).getString("email"));
		assertTrue(FxApp.getInstance().getCurrentUser().isLawyer());
	}

	@Test
	public void anUnknownMemberIsRefusedAndNoMemberIsSentToLogin() {
		Member ghost = new Member();
		ghost.setMemberID(999);
		ghost.setAccount("ghost");
		ghost.setCategory(1);
		FxApp.getInstance().setCurrentUser(ghost);
		// For a member id the server does not know, the screen's own load fails and shows the
		// toast before any click.
		EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.email, "ghost@mail.example");
		assertEquals("用户不存在", submit(activity));
		// After a refused submit the progress layout is hidden again and the activity stays open
		// for another try.
		assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
		assertFalse(activity.isFinishing());

		// With no current user, both edit screens refuse and start the login screen. The toast is
		// reset per page, so each page's own message is checked.
		FxApp.getInstance().setCurrentUser(null);
		Class<?>[] pages = { EditUserInfoActivity.class, EditPasswordActivity.class };
		for (Class<?> page : pages) {
			ShadowToast.reset();
			Robolectric.buildActivity(page.asSubclass(Activity.class)).setup();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
					.getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Logs in as zhangsan with the given password. It waits until the screen finishes (accepted)
	 * or tvLoginInfo shows text (refused), so callers can check either outcome.
	 */
	private LoginActivity login(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUserName, "zhangsan");
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		idleUntil(() -> login.isFinishing() || text(login, R.id.tvLoginInfo).length() > 0);
		return login;
	}

	@Test
	public void changeMyPasswordThenOnlyTheNewOneLogsIn() {
		loginAs("zhangsan");
		EditPasswordActivity activity = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
		assertEquals("zhangsan", text(activity, R.id.user_name));
		// Each row holds password, confirmation and expected toast, in check order. "1234" is too
		// short and the 18-character value too long. The 8-character "new pass" passes the length
		// checks, then fails on an empty or different confirmation. Only the last row is sent.
		String[][] cases = { { "", "", "请填写您的密码" }, { "1234", "1234", "您的密码过短" },
				{ "123456789012345678", "123456789012345678", "您的密码过长" },
				{ "new pass", "", "两次填写的密码不一致" }, { "new pass", "new pas", "两次填写的密码不一致" },
				{ "new pass", "new pass", "修改成功" } };
		for (String[] c : cases) {
			type(activity, R.id.password, c[0]);
			type(activity, R.id.password_confirm, c[1]);
			assertEquals(c[2], submit(activity));
		}
		assertTrue(activity.isFinishing());
		// One request in total shows the five refused rows were caught on the device.
		assertEquals(1, server.requests().size());
		assertEquals("new pass", server.store().find("members", "memberID", 1).getString("password"));
		assertEquals("zhangsan@mail.example", server.store().find("members", "memberID", 1).getString("email"));

		FxApp.getInstance().setCurrentUser(null);
		// After the change the old password 123456 is refused, and the new one logs in member 1.
		assertEquals("用户名或密码不正确", text(login("123456"), R.id.tvLoginInfo));
		assertTrue(login("new pass").isFinishing());
		assertEquals(1, FxApp.getInstance().getCurrentUser().getMemberID());
	}
}
