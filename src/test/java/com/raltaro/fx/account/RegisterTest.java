/*
 * Tests for user and lawyer registration: the order in which each form checks its fields, the
 * agreement links, and what a successful registration stores on the server, in FxApp and in local
 * settings. userForm and lawyerForm overwrite every field and tick the agree box. submit() returns
 * the toast each click produces. Refused forms must stop before any request, which
 * server.requests() proves. A successful one logs the new user in and starts the workspace.
 */
package com.raltaro.fx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.userActivities.AgreementActivity;
import com.raltaro.fx.activities.userActivities.LawyerRegActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.Member;

public class RegisterTest extends ServerTestCase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Submits and returns the toast it shows at once or after the server's answer. */
	private String submit(Activity activity, int button) {
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Every field is overwritten and agree re-ticked, so a reused activity keeps nothing from the
	 * previous case.
	 */
	private static RegActivity userForm(RegActivity activity, String name, String password,
			String confirm, String email) {
		type(activity, R.id.user_name, name);
		type(activity, R.id.password, password);
		type(activity, R.id.password_confirm, confirm);
		type(activity, R.id.email, email);
		((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
		return activity;
	}

	@Test
	public void registerAUserAndEnter() {
		Activity start = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(start);
		// The chosen city 674 is copied into the new member's setting, checked further down.
		chooseCity(start, 674);
		RegActivity activity = userForm(Robolectric.buildActivity(RegActivity.class).setup().get(),
				"wangwu", "pass word", "pass word", "wang.wu@mail.example");
		activity.findViewById(R.id.submit).performClick();
		idleUntil(() -> FxApp.getInstance().getCurrentUser() != null);

		JSONObject row = server.store().find("members", "account", "wangwu");
		assertEquals("pass word", row.getString("password"));
		assertEquals("wang.wu@mail.example", row.getString("email"));
		// A user from this form gets category 1; the lawyer form gives category 2.
		assertEquals(1, row.getIntValue("category"));
		Member user = FxApp.getInstance().getCurrentUser();
		assertEquals(row.getIntValue("memberID"), user.getMemberID());
		assertEquals("wangwu", user.getAccount());
		// The new user is marked for auto-login.
		assertEquals(1, user.getAutoLogin());
		assertTrue(user.isPublicUser());
		assertEquals(674, UserSettingDao.getSetting(activity, user.getMemberID()).getCity().getCityID());
		assertEquals(WorkspaceActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void userChecksInTheirOrderAndATakenName() {
		RegActivity activity = userForm(Robolectric.buildActivity(RegActivity.class).setup().get(),
				"wangwu", "123456", "123456", "wangwu@mail.example");
		((CheckBox) activity.findViewById(R.id.agree)).setChecked(false);
		assertEquals("您需要同意示例在线网络服务协议", submit(activity, R.id.submit));
		// Rows are name, password, confirmation, email and expected toast, in check order, and
		// each breaks only its own field. A 4-letter name is too short and an 18-letter one too
		// long. Only the last row, valid but with the existing account zhangsan, reaches the
		// server, which refuses it.
		String[][] cases = {
				{ "", "123456", "123456", "ab@cd.cn", "请填写您的用户名" },
				{ "wang", "123456", "123456", "ab@cd.cn", "您的用户名过短" },
				{ "wangwu789012345678", "123456", "123456", "ab@cd.cn", "您的用户名过长" },
				{ "wangwu", "", "", "ab@cd.cn", "请填写您的密码" },
				{ "wangwu", "1234", "1234", "ab@cd.cn", "您的密码过短" },
				{ "wangwu", "123456789012345678", "123456789012345678", "ab@cd.cn", "您的密码过长" },
				{ "wangwu", "123456", "", "ab@cd.cn", "两次填写的密码不一致" },
				{ "wangwu", "123456", "123457", "ab@cd.cn", "两次填写的密码不一致" },
				{ "wangwu", "123456", "123456", "", "请填写您的邮箱" },
				{ "wangwu", "123456", "123456", "wangwu@mail", "Email格式不正确" },
				// the server refuses a taken name with its reason
				{ "zhangsan", "123456", "123456", "ab@cd.cn", "该用户名已存在" } };
		for (String[] c : cases) {
			userForm(activity, c[0], c[1], c[2], c[3]);
			// The message names the row, so a failure shows which case broke.
			assertEquals(c[0] + "/" + c[1], c[4], submit(activity, R.id.submit));
		}
		assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
		// The single request is the taken-name row; the member list size and the empty current
		// user show it added no one.
		assertEquals(1, server.requests().size());
		assertEquals(14, server.store().list("members").size());
		assertNull(FxApp.getInstance().getCurrentUser());
	}

	@Test
	public void protocolOpensTheAgreementAndLawyerButtonTheLawyerForm() {
		RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
		activity.findViewById(R.id.protocol).performClick();
		Intent intent = started();
		assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
		// The intent from the protocol link builds the agreement screen, whose WebView loads a
		// bundled asset file.
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
		assertEquals(agreement.getString(R.string.fx_agreement), text(agreement, R.id.title));
		assertEquals("file:///android_asset/agreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());

		activity.findViewById(R.id.lawyer_reg_btn).performClick();
		assertEquals(LawyerRegActivity.class.getName(), started().getComponent().getClassName());
		LawyerRegActivity lawyer = Robolectric.buildActivity(LawyerRegActivity.class).setup().get();
		lawyer.findViewById(R.id.protocol).performClick();
		assertEquals(AgreementActivity.class.getName(), started().getComponent().getClassName());
	}

	/**
	 * Fills the lawyer form's text fields and ticks agree; the law firm and the three spinners are
	 * left as they are.
	 */
	private static LawyerRegActivity lawyerForm(LawyerRegActivity activity, String name,
			String account, String password, String repeat, String email) {
		type(activity, R.id.lawyer_name, name);
		type(activity, R.id.username, account);
		type(activity, R.id.password, password);
		type(activity, R.id.repeat_password, repeat);
		type(activity, R.id.email, email);
		((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
		return activity;
	}

	/**
	 * Sets the position, then waits until the spinner reports it before the test goes on.
	 */
	private void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		idleUntil(() -> spinner.getSelectedItemPosition() == position);
	}

	@Test
	public void registerALawyerWithCityAndType() {
		Activity start = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(start);
		LawyerRegActivity activity = lawyerForm(Robolectric.buildActivity(LawyerRegActivity.class)
				.setup().get(), "王 律师", "lawyer01", "law+pass2", "law+pass2", "wang@law.example");
		Spinner provinces = activity.findViewById(R.id.province_sp);
		Spinner cities = activity.findViewById(R.id.city_sp);
		Spinner types = activity.findViewById(R.id.lawyer_type);
		// The lawyer type spinner offers four entries.
		assertEquals(4, types.getCount());
		// Province 600 is found by id, so the test does not depend on its position in the list.
		for (int i = 0; i < provinces.getCount(); i++) {
			if (((City) provinces.getItemAtPosition(i)).getCityID() == 600) {
				select(provinces, i);
			}
		}
		// Waits until the city spinner holds children of province 600 before searching it for city
		// 674.
		idleUntil(() -> ((City) cities.getItemAtPosition(0)).getParentid() == 600);
		for (int i = 0; i < cities.getCount(); i++) {
			if (((City) cities.getItemAtPosition(i)).getCityID() == 674) {
				select(cities, i);
			}
		}
		// Type position 2 is stored as isVip 2 on the lawyer row.
		select(types, 2);
		// With the law firm still empty, this is the first check that fails.
		assertEquals("请填写您所在的律师事务所", submit(activity, R.id.submit_btn));
		type(activity, R.id.lawfirm, "深圳 明理 律师事务所");
		// lawyer01 already exists. The server's refusal comes back as the toast, and the progress
		// layout is hidden again.
		assertEquals("该用户名已存在", submit(activity, R.id.submit_btn));
		assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());

		type(activity, R.id.username, "wanglawyer");
		// A free account succeeds. The lawyer row then holds city 674, isVip 2 and the firm, and
		// is linked to a category-2 member by memberId.
		assertEquals("注册成功", submit(activity, R.id.submit_btn));
		JSONObject lawyer = server.store().find("lawyers", "lawyerName", "王 律师");
		assertEquals(674, lawyer.getIntValue("cityId"));
		assertEquals(2, lawyer.getIntValue("isVip"));
		assertEquals("深圳 明理 律师事务所", lawyer.getString("lawfirm"));
		JSONObject member = server.store().find("members", "account", "wanglawyer");
		assertEquals(2, member.getIntValue("category"));
		assertEquals(member.getIntValue("memberID"), lawyer.getIntValue("memberId"));
		Member user = FxApp.getInstance().getCurrentUser();
		assertEquals(lawyer.getIntValue("lawyerId"), user.getLawyerId());
		assertEquals("王 律师", user.getLawyerName());
		assertTrue(user.isLawyer());
		assertEquals(674, UserSettingDao.getSetting(activity, user.getMemberID()).getCity().getCityID());
		assertEquals(WorkspaceActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(user.getMemberID(), MemberDao.getLastAutoLoginMember(activity).getMemberID());

		// the password reaches the server as typed: the lawyer logs in with it
		FxApp.getInstance().setCurrentUser(null);
		// Logging in with "law+pass2" shows the "+" was stored as typed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUserName, "wanglawyer");
		type(login, R.id.etPassword, "law+pass2");
		login.findViewById(R.id.btnLogin).performClick();
		idleUntil(login::isFinishing);
		assertEquals("wanglawyer", FxApp.getInstance().getCurrentUser().getAccount());
	}

	@Test
	public void lawyerChecksInTheirOrder() {
		// without the basic data the city spinners are empty: no city chosen
		String[][] cases = {
				{ "", "wanglawyer", "123456", "123456", "ab@cd.cn", "请填写您的姓名" },
				{ "王律师", "", "123456", "123456", "ab@cd.cn", "请填写您的用户名" },
				{ "王律师", "wanglawyer", "", "", "ab@cd.cn", "请填写您的密码" },
				{ "王律师", "wanglawyer", "1234", "1234", "ab@cd.cn", "您的密码过短" },
				{ "王律师", "wanglawyer", "123456789012345678", "123456789012345678", "ab@cd.cn", "您的密码过长" },
				{ "王律师", "wanglawyer", "123456", "123457", "ab@cd.cn", "两次填写的密码不一致" },
				{ "王律师", "wanglawyer", "123456", "123456", "", "请填写您的邮箱" },
				{ "王律师", "wanglawyer", "123456", "123456", "ab@cd", "Email格式不正确" },
				{ "王律师", "wanglawyer", "123456", "123456", "ab@cd.cn", "请填写您所在的城市" } };
		// Rows are name, account, password, repeat, email and expected toast, in check order. The
		// last is valid except that no city is chosen. The agreement check comes first, and no row
		// reaches the server.
		LawyerRegActivity activity = lawyerForm(Robolectric.buildActivity(LawyerRegActivity.class)
				.setup().get(), "王律师", "wanglawyer", "123456", "123456", "ab@cd.cn");
		// The law firm is filled once. lawyerForm never clears it, so its check never fires here.
		type(activity, R.id.lawfirm, "明理律师事务所");
		((CheckBox) activity.findViewById(R.id.agree)).setChecked(false);
		assertEquals("您需要同意\"示例平台网络服务使用协议\"", submit(activity, R.id.submit_btn));
		for (String[] c : cases) {
			lawyerForm(activity, c[0], c[1], c[2], c[3], c[4]);
			assertEquals(c[5], submit(activity, R.id.submit_btn));
		}
		assertTrue(server.requests().isEmpty());
	}
}
