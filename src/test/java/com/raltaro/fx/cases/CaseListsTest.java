/*
 * Tests of the cases tab (tab 3) with its all-cases and my-city lists, case search, and the
 * toolbar that swaps activities inside the tab. openCasesTab() loads basic data, chooses a city,
 * starts the workspace and clicks the tab, then returns the group's activity. The static helpers
 * also serve the other case tests: rows() reads a list's data rows, clickRow() taps a row,
 * lastStarted() drains the started-activity queue, and sent() matches a request's exact query.
 */
package com.raltaro.fx.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.caseActivities.CaseAllActivity;
import com.raltaro.fx.activities.caseActivities.CaseItemInfoActivity;
import com.raltaro.fx.activities.caseActivities.CaseLocalActivity;
import com.raltaro.fx.activities.caseActivities.CaseSearchActivity;
import com.raltaro.fx.activities.caseActivities.CaseSearchResultActivity;
import com.raltaro.fx.activities.caseActivities.SubmitCaseActivity;
import com.raltaro.fx.domain.Case;
import com.raltaro.fx.views.listViews.CaseListView;

import stubserver.CaseApi;
import stubserver.FxServer;

/**
 * All cases (tab 3), the cases of my city and the case search: pages, the toolbar inside the tab, a
 * row opening its case. Its static helpers serve the other case tests too.
 */
public class CaseListsTest extends ServerTestCase {

	@Test
	public void allCasesShowNewestFirstPageThenMoreAfterLastCaseAndOpenARow() {
		CaseAllActivity all = openCasesTab(674);
		// The first page holds 10 cases, newest first, and shows the footer because the page is
		// full.
		idleUntil(() -> rows(all.caseListView).size() == 10);
		Map<String, Object> first = rows(all.caseListView).get(0);
		assertEquals("合伙协议纠纷代理", first.get("title"));
		assertEquals("广东省深圳市南山区", first.get("city"));
		assertEquals("5万-10万元", first.get("amount"));
		assertEquals(View.VISIBLE, all.caseListView.footerLayout.getVisibility());

		all.caseListView.footerLayout.performClick();
		idleUntil(() -> rows(all.caseListView).size() == 12);
		// "More" asks for the cases after the last one shown, case 3. It gets 2 more, 12 in total,
		// and hides the footer because that page is short.
		assertTrue(sent(server, "interface=getCasesList&caseId=3"));
		assertEquals("装修公司延期交房索赔", rows(all.caseListView).get(11).get("title"));
		assertEquals(View.GONE, all.caseListView.footerLayout.getVisibility());

		clickRow(all.caseListView, 1);
		Intent opened = lastStarted();
		assertEquals(CaseItemInfoActivity.class.getName(), opened.getComponent().getClassName());
		// Row 1 opens case 11, with the id passed as a String.
		assertEquals("11", opened.getStringExtra("caseId"));
	}

	@Test
	public void toolbarSwitchesInsideTheTabAndLocalListsMyCityWithItsTowns() {
		CaseAllActivity all = openCasesTab(674);
		all.findViewById(R.id.local_cases).performClick();
		CaseLocalActivity local = (CaseLocalActivity) groupActivity();
		idleUntil(() -> rows(local.caseListView).size() == 6);
		// The first local page sends an empty caseId. sent() needs the whole query, so a request
		// with any caseId would not match.
		assertTrue(sent(server, "interface=getCasesByCityId&cityId=674&caseId="));
		for (Map<String, Object> row : rows(local.caseListView)) {
			// Every one of the 6 rows belongs to city 674's region, with its towns included.
			assertTrue(row.toString(), ((String) row.get("city")).startsWith("广东省深圳市"));
		}
		assertEquals(View.GONE, local.caseListView.footerLayout.getVisibility());

		// Each toolbar button replaces the activity inside the same tab group.
		local.findViewById(R.id.search_cases).performClick();
		assertTrue(groupActivity() instanceof CaseSearchActivity);
		groupActivity().findViewById(R.id.submit_case).performClick();
		assertTrue(groupActivity() instanceof SubmitCaseActivity);
		groupActivity().findViewById(R.id.all_cases).performClick();
		assertTrue(groupActivity() instanceof CaseAllActivity);
	}

	@Test
	public void cityWithoutCasesSaysNoCasesAndOffersRetry() {
		CaseAllActivity all = openCasesTab(701);
		all.findViewById(R.id.local_cases).performClick();
		CaseLocalActivity local = (CaseLocalActivity) groupActivity();
		// City 701 has no cases, so the list shows the retry layout and no rows.
		idleUntil(() -> "没有案件委托".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, local.caseListView.retryLayout.getVisibility());
		assertEquals(0, rows(local.caseListView).size());

		// Moving case 12 to city 702 makes city 701's retry list it.
		server.store().find("cases", "caseId", 12).put("cityId", 702);
		local.caseListView.retryTv.performClick();
		idleUntil(() -> rows(local.caseListView).size() == 1);
		assertEquals("湖南省长沙市岳麓区", rows(local.caseListView).get(0).get("city"));
	}

	@Test
	public void searchByKeywordAndRegionListsMatchingCasesOfThatCityAndItsTowns() {
		CaseAllActivity all = openCasesTab(674);
		all.findViewById(R.id.search_cases).performClick();
		Activity search = groupActivity();
		((EditText) search.findViewById(R.id.key_word)).setText("纠纷");
		select(search, R.id.province, "广东省");
		select(search, R.id.city, "深圳市");
		search.findViewById(R.id.search_btn).performClick();
		Intent intent = lastStarted();
		// Choosing province and city passes that city's id, 674, as a String.
		assertEquals("674", intent.getStringExtra("cityId"));
		CaseSearchResultActivity result = Robolectric.buildActivity(CaseSearchResultActivity.class, intent).setup().get();
		// The keyword with the region matches 3 cases, listed newest first.
		idleUntil(() -> rows(result.caseListView).size() == 3);
		assertEquals("案件委托", text(result, R.id.title));
		assertEquals("合伙协议纠纷代理", rows(result.caseListView).get(0).get("title"));
		assertEquals("房屋买卖合同纠纷", rows(result.caseListView).get(1).get("title"));
		assertEquals("劳动合同纠纷代理", rows(result.caseListView).get(2).get("title"));

		search.findViewById(R.id.reset_btn).performClick();
		search.findViewById(R.id.search_btn).performClick();
		intent = lastStarted();
		// Reset clears both fields, so the next search sends empty strings.
		assertEquals("", intent.getStringExtra("keyword"));
		assertEquals("", intent.getStringExtra("cityId"));
	}

	@Test
	public void listMadeInCodeTakesAndClearsCases() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		// A CaseListView built in code, outside any activity, takes a list of cases and can be
		// emptied again.
		CaseListView view = new CaseListView(activity);
		Case item = new Case();
		item.setTitle("合同纠纷");
		item.setCityId(674);
		view.addCaseListToListView(new ArrayList<Case>(Arrays.asList(item)), 2);
		assertEquals("合同纠纷", rows(view).get(0).get("title"));
		view.clearListView();
		assertEquals(0, rows(view).size());
	}

	@Test
	public void aFullPageWithACaseAlreadyShownKeepsTheFooterForMore() {
		CaseAllActivity all = openCasesTab(674);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseSearchResultActivity.class)
				.putExtra("keyword", "").putExtra("cityId", "");
		CaseSearchResultActivity result = Robolectric.buildActivity(CaseSearchResultActivity.class, intent).setup().get();
		idleUntil(() -> rows(all.caseListView).size() == 10 && rows(result.caseListView).size() == 10);
		// Each list already shows 10 cases, case 3 among them. The page adds 10 more, of which
		// case 3 is a repeat, giving 10 + 9 = 19 rows. The footer stays because the page was full.
		all.addToListView(pageWithCase3(), 3, true);
		result.addToListView(pageWithCase3(), 3, true);
		for (CaseListView list : new CaseListView[] { all.caseListView, result.caseListView }) {
			assertEquals(19, rows(list).size());
			assertEquals(View.VISIBLE, list.footerLayout.getVisibility());
		}
	}

	/** A full page as a load-more answers it: case 3, shown already, and nine more. */
	private List<Case> pageWithCase3() {
		List<Case> page = new ArrayList<Case>();
		// Ids run from 3 down to -6, which makes ten cases. Each is a copy of case 3's row with
		// only its id changed.
		for (int id = 3; id > -7; id--) {
			Case c = JSON.parseObject(CaseApi.caseRow(server.store().find("cases", "caseId", 3)).toJSONString(), Case.class);
			c.setCaseId(id);
			page.add(c);
		}
		return page;
	}

	/** Basic data loaded, the city chosen, the tab host open on tab 3 (all cases). */
	private CaseAllActivity openCasesTab(int cityId) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, cityId);
		startWorkspace();
		WorkspaceActivity.bottomBar.getEntrustCaseItem().performClick();
		return (CaseAllActivity) groupActivity();
	}

	static List<Map<String, Object>> rows(CaseListView view) {
		return rows(view.listView);
	}

	/** The data rows of a list (its header and footer left out). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(ListView list) {
		// Header and footer items are not Maps, so only the data rows are kept.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Map) {
				rows.add((Map<String, Object>) adapter.getItem(i));
			}
		}
		return rows;
	}

	static void clickRow(CaseListView view, int position) {
		// Draws the row fresh and taps its case_item view, which holds the click handler.
		view.listView.getAdapter().getView(position, null, view.listView).findViewById(R.id.case_item).performClick();
	}

	/** The activity the app started last (the others started before it are dropped). */
	static Intent lastStarted() {
		// Returns null when nothing was started. Every earlier intent is consumed along the way.
		Intent last = null;
		for (Intent next = nextStarted(); next != null; next = nextStarted()) {
			last = next;
		}
		return last;
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether the app sent a request with exactly this query. */
	static boolean sent(FxServer server, String query) {
		for (String request : server.requests()) {
			// Matching the end after "?" means the query must match in full, not as a prefix.
			if (request.endsWith("?" + query)) {
				return true;
			}
		}
		return false;
	}
}
