/*
 * Tests of the case lists reached from the More tab: a member's own cases, and the cases a lawyer
 * has or has not taken on. openFromMore() logs in and opens the More tab when given an account.
 * With null it clicks in the group activity already showing, so it depends on an earlier call.
 * Either way it starts the list activity named by the intent that the row click produced.
 */
package com.raltaro.fx.cases;

import static com.raltaro.fx.cases.CaseListsTest.lastStarted;
import static com.raltaro.fx.cases.CaseListsTest.rows;
import static com.raltaro.fx.cases.CaseListsTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.caseActivities.CaseListActivity;
import com.raltaro.fx.activities.caseActivities.MemberCaseListActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;

/**
 * My cases from the More tab: a member's own cases, the cases a lawyer took on and those he has not.
 */
public class MyCasesTest extends ServerTestCase {

	@Test
	public void memberSeesHisOwnCasesAndRefreshShowsANewOne() {
		CaseListActivity mine = openFromMore("zhangsan", R.id.layout_my_cases);
		assertEquals("我的委托", text(mine, R.id.title));
		// zhangsan has 6 cases, all belonging to member "1".
		idleUntil(() -> rows(mine.caseListView).size() == 6);
		for (Map<String, Object> row : rows(mine.caseListView)) {
			assertEquals("1", row.get("member_id"));
		}
		assertEquals("合伙协议纠纷代理", rows(mine.caseListView).get(0).get("title"));

		JSONObject copy = (JSONObject) server.store().find("cases", "caseId", 2).clone();
		// A copy of case 2 saved as case 13. Refresh shows it first, giving 7 rows.
		server.store().add("cases", copy.fluentPut("caseId", 13).fluentPut("title", "新的委托"));
		mine.btnRefresh.performClick();
		idleUntil(() -> rows(mine.caseListView).size() == 7);
		assertEquals("新的委托", rows(mine.caseListView).get(0).get("title"));
	}

	@Test
	public void lawyerSeesCasesHeTookOnAndThoseHeHasNot() {
		CaseListActivity taken = openFromMore("lawyer01", R.id.layout_my_cases);
		assertEquals("我已接洽的委托", text(taken, R.id.title));
		idleUntil(() -> rows(taken.caseListView).size() == 2);
		assertEquals("合伙协议纠纷代理", rows(taken.caseListView).get(0).get("title"));
		assertEquals("工伤认定及赔偿", rows(taken.caseListView).get(1).get("title"));

		// null reuses the More tab opened by the call above, still logged in as lawyer01.
		CaseListActivity open = openFromMore(null, R.id.layout_my_not_cases);
		assertEquals("我未接洽的委托", text(open, R.id.title));
		// The not-taken list fills a page of 10, leaves out the case he took, and shows the
		// footer.
		idleUntil(() -> rows(open.caseListView).size() == 10);
		assertFalse(rows(open.caseListView).toString().contains("工伤认定及赔偿"));
		assertEquals(View.VISIBLE, open.caseListView.footerLayout.getVisibility());
		open.caseListView.footerLayout.performClick();
		idleUntil(() -> "没有案件委托".equals(ShadowToast.getTextOfLatestToast()));
		// The next page is asked for after case 1 and comes back empty. The list toasts, hides the
		// footer and keeps its 10 rows.
		assertTrue(sent(server, "interface=getCasesByStatu&lawyerId=1&caseId=1"));
		assertEquals(View.GONE, open.caseListView.footerLayout.getVisibility());
		assertEquals(10, rows(open.caseListView).size());
	}

	@Test
	public void loggedOutListOpensLoginAndAsksNothing() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberCaseListActivity.class);
		Robolectric.buildActivity(MemberCaseListActivity.class, intent).setup();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), lastStarted().getComponent().getClassName());
		// The logged-out list toasts, starts the login page, and never asks the server for cases.
		assertFalse(server.requests().toString().contains("getCasesBymemberId"));
	}

	/**
	 * Clicks a row of the More tab (logging in first when an account is given) and starts the list
	 * it opens.
	 */
	private CaseListActivity openFromMore(String account, int row) {
		if (account != null) {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			loadBasicData(activity);
			chooseCity(activity, 674);
			loginAs(account);
			startWorkspace();
			WorkspaceActivity.bottomBar.getMoreItem().performClick();
		}
		groupActivity().findViewById(row).performClick();
		Intent intent = lastStarted();
		return Robolectric.buildActivity(listClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends CaseListActivity> listClass(Intent intent) {
		try {
			// The activity class comes from the intent's component. A class that cannot be found
			// fails the test.
			return (Class<? extends CaseListActivity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
