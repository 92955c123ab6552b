/*
 * Tests for the login screen and what a login leaves behind: the next started activity, FxApp's
 * current user, the saved user setting, the "user" shared preferences and the local member record.
 * login() fills the form, sets both remember boxes to one flag and clicks. The test then waits on
 * isFinishing or on the info text for the server's reply. Whether loadBasicData and chooseCity
 * were run decides if a city is known, and that picks the workspace or the city selector as the
 * next page.
 */
package com.raltaro.fx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.CitySelectorActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.LoadingActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.handlers.LoginHandler;
import com.raltaro.fx.utils.Result;

public class LoginTest extends ServerTestCase {

	/**
	 * Both remember checkboxes follow one flag, so a login either remembers account and member
	 * together or remembers neither.
	 */
	private LoginActivity login(String account, String password, boolean remember) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etUserName)).setText(account);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		((CheckBox) activity.findViewById(R.id.cbRemeberAccount)).setChecked(remember);
		((CheckBox) activity.findViewById(R.id.cbRemeberMe)).setChecked(remember);
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	/**
	 * Pops the next intent recorded on the application shadow; each call takes one, so calls must
	 * follow start order.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void loginRemembersAccountAndMemberAndGoesHome() {
		Activity start = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(start);
		chooseCity(start, 674);
		LoginActivity activity = login("zhangsan", "123456", true);
		idleUntil(activity::isFinishing);

		Intent next = started();
		assertEquals(WorkspaceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("main", next.getStringExtra("goto"));
		assertEquals(1, FxApp.getInstance().getCurrentUser().getMemberID());
		assertEquals(674, UserSettingDao.getSetting(activity, 1).getCity().getCityID());
		assertEquals("zhangsan", activity.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("account", ""));
		// A freshly built login screen prefills the remembered account.
		assertEquals("zhangsan", Robolectric.buildActivity(LoginActivity.class).setup().get()
				.<EditText>findViewById(R.id.etUserName).getText().toString());

		// the next start logs the remembered member in by itself
		FxApp.getInstance().setCurrentUser(null);
		// Starting LoadingActivity logs the remembered member in without the form; the wait ends
		// once FxApp holds a user again.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		idleUntil(() -> FxApp.getInstance().getCurrentUser() != null);
		assertEquals("zhangsan", FxApp.getInstance().getCurrentUser().getAccount());
	}

	@Test
	public void loginWithoutCityAsksForTheCityAndRemembersNothing() {
		// With no city chosen and remember off, login opens the city selector. No local member row
		// or saved account is kept.
		LoginActivity activity = login("lawyer01", "123456", false);
		idleUntil(activity::isFinishing);

		assertEquals(CitySelectorActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(101, FxApp.getInstance().getCurrentUser().getMemberID());
		assertTrue(FxApp.getInstance().getCurrentUser().isLawyer());
		assertNull(MemberDao.getMember(activity, 101));
		assertEquals("", activity.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("account", ""));
	}

	@Test
	public void checksWrongPasswordAndEmptyReplyShowTheirMessages() {
		// Empty fields are refused on the device before any request, which the empty request list
		// below confirms.
		LoginActivity activity = login("", "123456", false);
		assertEquals("请输入您的用户名", text(activity, R.id.tvLoginInfo));
		activity = login("zhangsan", "", false);
		assertEquals("请输入您的密码", text(activity, R.id.tvLoginInfo));
		assertTrue(server.requests().isEmpty());

		// a space in the password reaches the server too
		activity = login("zhangsan", "123 456", false);
		LoginActivity shown = activity;
		idleUntil(() -> text(shown, R.id.tvLoginInfo).length() > 0);
		assertEquals("用户名或密码不正确", text(activity, R.id.tvLoginInfo));
		assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
		// The request ends in the form-encoded query, where the space in the password is sent as
		// "+".
		assertTrue(server.requests().get(0).endsWith("&username=zhangsan&psd=123+456"));
		assertNull(FxApp.getInstance().getCurrentUser());

		// an empty reply does not log in either
		((TextView) activity.findViewById(R.id.tvLoginInfo)).setText("");
		// A Result whose data is an empty string, passed straight to LoginHandler.success, is
		// handled as a refused login.
		Result empty = new Result();
		empty.setData("");
		new LoginHandler(activity, LoginHandler.LOGIN_ACTIVITY).success(empty);
		assertEquals("用户名或密码不正确", text(activity, R.id.tvLoginInfo));
	}

	@Test
	public void enterWithoutLoginAndRegister() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Entering without login opens the workspace with no "goto" extra, closes the login screen
		// and sets no current user.
		activity.findViewById(R.id.tvEnterWithoutLogin).performClick();
		Intent next = started();
		assertEquals(WorkspaceActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getStringExtra("goto"));
		assertTrue(activity.isFinishing());
		assertNull(FxApp.getInstance().getCurrentUser());

		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.btnRegister).performClick();
		assertEquals(RegActivity.class.getName(), started().getComponent().getClassName());
	}
}
