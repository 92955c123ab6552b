/*
 * Tests for the More tab reached through the workspace's bottom bar, for a logged-out visitor, a
 * member and a lawyer. They check which rows show, their labels, the page each row starts and the
 * logout dialog. moreTab() loads basic data, saves a setting with city 674, starts the workspace,
 * switches tab and clears the started-activity queue. After that, every intent read comes from a
 * row click. open() and logout() both read the shared application shadow, so intents are checked
 * in click order.
 */
package com.raltaro.fx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.CitySelectorActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.MoreActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.askActivities.MyAsksActivity;
import com.raltaro.fx.activities.caseActivities.LawyerCaseListActivity;
import com.raltaro.fx.activities.caseActivities.MemberCaseListActivity;
import com.raltaro.fx.activities.caseActivities.StatusCaseListActivity;
import com.raltaro.fx.activities.collectActivities.MyCollectActivity;
import com.raltaro.fx.activities.consultAcitivies.MyConsultActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeSpotNewsActivity;
import com.raltaro.fx.activities.lawActivities.LawsSpotNewsActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSpotNewsActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.UserSetting;

public class MoreTabTest extends ServerTestCase {

	/** The More tab reached by the bottom bar, with the city chosen for the app or for member. */
	private MoreActivity moreTab(int member) {
		Activity start = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(start);
		UserSetting setting = new UserSetting();
		setting.setMemberId(member);
		setting.setCity(CityDao.selectById(start, 674));
		UserSettingDao.saveSetting(start, setting);
		startWorkspace();
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		idleUntil(() -> groupActivity() instanceof MoreActivity);
		// Starting the workspace and switching tabs record intents of their own. Clearing them
		// keeps open() from reading one of those in place of the row's.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return (MoreActivity) groupActivity();
	}

	/**
	 * Clicks a row, asserts the next started intent targets page and returns it so callers can
	 * check its extras.
	 */
	private static Intent open(Activity more, int row, Class<?> page) {
		more.findViewById(row).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void assertShown(Activity more, int visibility, int... rows) {
		for (int row : rows) {
			assertEquals(visibility, more.findViewById(row).getVisibility());
		}
	}

	private static void assertLabels(Activity more, String asks, String consults, String cases) {
		assertEquals(asks, text(more, R.id.text_my_asks));
		assertEquals(consults, text(more, R.id.text_my_consults));
		assertEquals(cases, text(more, R.id.text_my_cases));
	}

	/**
	 * Confirms the logout dialog and idles the main looper so the positive button's work runs. It
	 * then checks the tab is back in its logged-out state: login and register shown, lawyer and
	 * logout rows hidden, member wording on the labels.
	 */
	private static void logout(Activity more) {
		more.findViewById(R.id.text_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出登录？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户已退出", ShadowToast.getTextOfLatestToast());
		assertNull(FxApp.getInstance().getCurrentUser());
		assertShown(more, View.VISIBLE, R.id.layout_register, R.id.layout_login);
		assertShown(more, View.GONE, R.id.text_logout, R.id.layout_my_not_answered_consults,
				R.id.layout_my_not_cases);
		assertLabels(more, "我的公开咨询", "我的一对一咨询", "我的委托");
	}

	@Test
	public void loggedOutRowsOpenTheirPagesOrTheLoginGate() {
		MoreActivity more = moreTab(0);
		assertEquals("更多", text(more, R.id.title));
		assertShown(more, View.VISIBLE, R.id.layout_register, R.id.layout_login);
		assertShown(more, View.GONE, R.id.text_logout, R.id.layout_my_not_answered_consults,
				R.id.layout_my_not_cases);
		assertLabels(more, "我的公开咨询", "我的一对一咨询", "我的委托");
		open(more, R.id.knowledge, KnowledgeSpotNewsActivity.class);
		open(more, R.id.lawcase, LawCaseSpotNewsActivity.class);
		open(more, R.id.law, LawsSpotNewsActivity.class);
		open(more, R.id.layout_register, RegActivity.class);
		open(more, R.id.layout_login, LoginActivity.class);
		// These rows need a user. Each one opens the login screen with the please-log-in toast,
		// and the reset makes each row's own toast count.
		int[] gated = { R.id.layout_my_info, R.id.layout_my_collects, R.id.layout_my_cases,
				R.id.layout_my_asks, R.id.layout_my_consults };
		for (int row : gated) {
			ShadowToast.reset();
			open(more, row, LoginActivity.class);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aMembersRowsAndLogout() {
		loginAs("zhangsan");
		MoreActivity more = moreTab(0);
		assertShown(more, View.GONE, R.id.layout_register, R.id.layout_login,
				R.id.layout_my_not_answered_consults, R.id.layout_my_not_cases);
		assertShown(more, View.VISIBLE, R.id.text_logout);
		// The info row passes the member id as a String extra, "1" for zhangsan.
		assertEquals("1", open(more, R.id.layout_my_info, UserInfoActivity.class).getStringExtra("memberId"));
		open(more, R.id.layout_my_collects, MyCollectActivity.class);
		open(more, R.id.layout_my_cases, MemberCaseListActivity.class);
		open(more, R.id.layout_my_asks, MyAsksActivity.class);
		// The default 0 makes an absent extra fail; the consult row sends consult_type 1.
		assertEquals(1, open(more, R.id.layout_my_consults, MyConsultActivity.class)
				.getIntExtra("consult_type", 0));

		logout(more);
		// the app's city is known: no city selector
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aLawyersRowsAndLogoutWithoutAnAppCity() {
		Member lawyer = loginAs("lawyer01");
		// The setting is saved only for member 101, so the app itself has no city once the lawyer
		// logs out.
		MoreActivity more = moreTab(101);
		// Saving the lawyer with auto-login 1 gives logout a flag to clear. After logout it reads
		// 0 and no auto-login member is left.
		lawyer.setAutoLogin(1);
		MemberDao.saveMember(more, lawyer);
		assertLabels(more, "我解答过的公开咨询", "我解答过的一对一咨询", "我已接洽的委托");
		assertShown(more, View.VISIBLE, R.id.layout_my_not_answered_consults, R.id.layout_my_not_cases);
		open(more, R.id.layout_my_not_cases, StatusCaseListActivity.class);
		open(more, R.id.layout_my_cases, LawyerCaseListActivity.class);
		// The default -1 makes the 0 count only if really sent. The not-answered row passes
		// consult_type 0, the consult row 1.
		assertEquals(0, open(more, R.id.layout_my_not_answered_consults, MyConsultActivity.class)
				.getIntExtra("consult_type", -1));
		assertEquals(1, open(more, R.id.layout_my_consults, MyConsultActivity.class)
				.getIntExtra("consult_type", 0));

		logout(more);
		assertEquals(0, MemberDao.getMember(more, 101).getAutoLogin());
		assertNull(MemberDao.getLastAutoLoginMember(more));
		// With no app city left after logout, the city selector is started.
		assertEquals(CitySelectorActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
