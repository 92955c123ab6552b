/*
 * Drives the law-case screens end to end with Robolectric against a test server. Each test opens
 * activities with the static helpers imported from LawsTest, clicks views, and waits with
 * idleUntil for rows or a toast. It then checks the adapter rows and the last request the app sent
 * to a given interface. The latest, search-result and specialty lists all page by the id of the
 * last case shown, sent as lcid, so each expected request tail follows from the ids asserted just
 * before it. Some tests change the server store before opening a page, so the first load sees that
 * change.
 */
package com.raltaro.fx.law;

import static com.raltaro.fx.law.LawsTest.click;
import static com.raltaro.fx.law.LawsTest.open;
import static com.raltaro.fx.law.LawsTest.pickDate;
import static com.raltaro.fx.law.LawsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseClassificationActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSearchActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSearchResultActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSpotNewsActivity;
import com.raltaro.fx.views.listViews.LawCaseListView;

/**
 * Law cases (jobs I1-I4) against the replacement server's 21 seed cases: newest (highest id)
 * first, ten to a page, more by the last case id.
 */
public class LawCasesTest extends ServerTestCase {

	/**
	 * The page is reached as a user would reach it, from the workspace's more item, so the intent
	 * opened is the one groupActivity actually started rather than a bare Intent.
	 */
	@Test
	public void latestLawCasesFromMoreRowPageByTheLastIdAndRefresh() {
		WorkspaceActivity workspace = startWorkspace();
		loadBasicData(workspace);
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		groupActivity().findViewById(R.id.lawcase).performClick();
		LawCaseSpotNewsActivity page = open(LawCaseSpotNewsActivity.class, started(groupActivity()));
		LawCaseListView list = page.findViewById(R.id.law_case_spot_news_list_view);
		// Ten rows is one full page, newest id first.
		idleUntil(() -> ids(list).size() == 10);
		assertEquals("法律案例", text(page, R.id.title));
		assertEquals(Arrays.asList(21, 20, 19, 18, 17, 16, 15, 14, 13, 12), ids(list));
		Map<?, ?> first = (Map<?, ?>) rows(list.listView).getItem(0);
		assertEquals("某科技公司申请行政许可被拒诉讼案", first.get("title"));
		assertEquals("2024-06-05", first.get("settled_date"));
		assertEquals("何畅", first.get("judge"));
		assertEquals("已阅10次", first.get("count"));
		assertEquals("二审", first.get("trial_procedure"));

		// Each more click sends the id of the last row shown. The first sends 12 and gets cases 11
		// down to 2; the second sends 2 and gets only case 1.
		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 20);
		assertLast("lawcaselist", "&lcid=12");
		assertEquals(View.VISIBLE, list.footerLayout.getVisibility());
		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 21);
		assertLast("lawcaselist", "&lcid=2");
		// The short page (one row instead of ten) hides the footer, while the full page before it
		// left the footer visible.
		assertEquals(View.GONE, list.footerLayout.getVisibility());

		// Refresh replaces all 21 rows with the first page rather than appending to them, and
		// shows the footer again.
		page.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> ids(list).size() == 10);
		assertEquals(Arrays.asList(21, 20, 19, 18, 17, 16, 15, 14, 13, 12), ids(list));
		assertEquals(View.VISIBLE, list.footerLayout.getVisibility());

		// Both tabs only start another activity; started(page) reads the intent each one launched.
		page.findViewById(R.id.law_case_search).performClick();
		assertEquals(LawCaseSearchActivity.class.getName(), started(page).getComponent().getClassName());
		page.findViewById(R.id.law_case_classification).performClick();
		assertEquals(LawCaseClassificationActivity.class.getName(), started(page).getComponent().getClassName());
	}

	@Test
	public void noLawCasesOrNoServerLeaveTheLatestPageWithItsMessage() {
		// Emptying the store before the page opens makes the very first load return nothing.
		server.store().list("lawCases").clear();
		LawCaseSpotNewsActivity page = open(LawCaseSpotNewsActivity.class, new Intent());
		LawCaseListView list = page.findViewById(R.id.law_case_spot_news_list_view);
		// The empty latest-cases page reports with the same text the laws pages use, so the wait
		// matches that string.
		idleUntil(() -> "没有搜索到符合条件的法律法规".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ids(list).size());

		// With the server stopped, the refresh request fails, which shows the failure toast and
		// the retry layout.
		server.stop();
		page.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.retryLayout.getVisibility());
	}

	/**
	 * Every field of the form is filled, so one request carries all the filters and the result
	 * must be the single case that matches them all.
	 */
	@Test
	public void searchLawCasesByEveryFilterOfTheForm() {
		LawCaseSearchActivity form = searchForm();
		((EditText) form.findViewById(R.id.case_size)).setText("一般");
		select(form, R.id.cause1_id, "民事");
		select(form, R.id.cause_id, "合同纠纷");
		select(form, R.id.document_category_id, "判决书");
		select(form, R.id.trial_procedure, "二审");
		// Months are passed from 0, so month 3 is April and the request carries
		// settleddate=2023-4-20, without zero padding.
		pickDate(form, R.id.et_case_time, 2023, 3, 20);
		((EditText) form.findViewById(R.id.key_word)).setText("上诉");
		// type_text picks the type sent as type=2, searched over the full text.
		form.findViewById(R.id.type_text).performClick();
		LawCaseListView list = search(form);
		idleUntil(() -> ids(list).size() == 1);
		assertEquals("李某诉某物流公司违法解除劳动合同案", ((Map<?, ?>) rows(list.listView).getItem(0)).get("title"));
		// Decoding makes the Chinese values and spaces compare as typed.
		String request = URLDecoder.decode(lastRequest("searchlawcase"), StandardCharsets.UTF_8);
		for (String sent : new String[] { "&casesize=一般&", "&causeid=101&", "&dcid=1&", "&procedure=2&",
				"&settleddate=2023-4-20&", "&key=上诉&", "&type=2&" }) {
			// Replacing &lcid= with & and appending & makes every parameter end in &, so each pair
			// is matched whole. For example, &dcid=1& cannot match dcid=12, and the parameter just
			// before lcid or at the very end still matches.
			assertTrue(request, (request.replace("&lcid=", "&") + "&").contains(sent));
		}

		// the same word is in no title: nothing found, with the retry layout
		form.findViewById(R.id.type_title).performClick();
		// Each call clicks search again and opens a new result activity, so none is a different
		// list from the first result.
		LawCaseListView none = search(form);
		idleUntil(() -> "没有搜索到符合条件的法律案例".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, none.retryLayout.getVisibility());

		// a typed value with a space reaches the server
		form.findViewById(R.id.law_case_reset_btn).performClick();
		((EditText) form.findViewById(R.id.key_word)).setText("App 接单");
		// After reset only the spaced keyword is set, so case 9 can be the single match only if
		// the value reaches the server intact.
		form.findViewById(R.id.type_text).performClick();
		LawCaseListView spaced = search(form);
		idleUntil(() -> ids(spaced).size() == 1);
		assertEquals(9, ids(spaced).get(0).intValue());
	}

	/**
	 * Checks how search results page by lcid, and what an empty next page leaves on screen.
	 */
	@Test
	public void searchResultsLoadMoreAndAnEmptyNextPageKeepsTheList() {
		LawCaseSearchActivity form = searchForm();
		select(form, R.id.trial_procedure, "一审");
		LawCaseListView list = search(form);
		idleUntil(() -> ids(list).size() == 10);
		// Exactly ten 一审 cases exist, so the page is full and the footer stays visible even though
		// nothing follows.
		assertEquals(Arrays.asList(18, 16, 14, 12, 11, 7, 6, 5, 3, 1), ids(list));
		assertEquals(View.VISIBLE, list.footerLayout.getVisibility());

		// More sends lcid=1, the last id shown, and gets nothing back. The ten rows stay visible
		// and the retry layout stays hidden.
		list.footerLayout.performClick();
		idleUntil(() -> "没有更多的法律案例".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(lastRequest("searchlawcase").endsWith("&lcid=1"));
		assertEquals(10, ids(list).size());
		assertEquals(View.VISIBLE, list.listView.getVisibility());
		assertEquals(View.GONE, list.retryLayout.getVisibility());

		// Reset clears the procedure filter, so the next search covers all 21 cases and its more
		// request continues after id 12.
		form.findViewById(R.id.law_case_reset_btn).performClick();
		LawCaseListView all = search(form);
		idleUntil(() -> ids(all).size() == 10);
		all.footerLayout.performClick();
		idleUntil(() -> ids(all).size() == 20);
		assertTrue(lastRequest("searchlawcase").endsWith("&lcid=12"));
	}

	/**
	 * The query uses the current choices of the two spinners. The specialtyid values expected are
	 * the ones the app sends for each pair chosen here.
	 */
	@Test
	public void lawCasesBySpecialtyQueryTheSubSpecialtyAndLoadMore() {
		LawCaseSpotNewsActivity news = open(LawCaseSpotNewsActivity.class, new Intent());
		loadBasicData(news);
		news.findViewById(R.id.law_case_classification).performClick();
		LawCaseClassificationActivity page = open(LawCaseClassificationActivity.class, started(news));
		LawCaseListView list = page.findViewById(R.id.law_case_classification_list_view);
		// Until the first query the list is invisible, not just empty.
		assertEquals(View.INVISIBLE, list.getVisibility());

		// 婚姻家庭 / 离婚纠纷 are chosen first
		page.findViewById(R.id.query_button).performClick();
		idleUntil(() -> ids(list).size() == 1);
		// A fresh query carries no lcid; only a more request adds one.
		assertLast("getlawcasebyspecialty", "&specialtyid=11");
		assertEquals(12, ids(list).get(0).intValue());

		// Only the first spinner changes here, yet the id sent moves from 11 to 31.
		select(page, R.id.classification_spinner1, "劳动人事");
		page.findViewById(R.id.query_button).performClick();
		idleUntil(() -> ids(list).size() == 10);
		assertLast("getlawcasebyspecialty", "&specialtyid=31");
		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 11);
		// More appends lcid after the specialty id. Case 2 was the last row of the first page, and
		// the single case returned hides the footer.
		assertLast("getlawcasebyspecialty", "&specialtyid=31&lcid=2");
		assertEquals(View.GONE, list.footerLayout.getVisibility());

		select(page, R.id.classification_spinner2, "工伤赔偿");
		page.findViewById(R.id.query_button).performClick();
		idleUntil(() -> "没有搜索到符合条件的法律法规".equals(ShadowToast.getTextOfLatestToast()));
		assertLast("getlawcasebyspecialty", "&specialtyid=32");
		// A query with no results clears the earlier eleven rows instead of keeping them.
		assertEquals(0, ids(list).size());
	}

	@Test
	public void readingALawCaseNamesItsCauseAndCategoryAndCountsItInTheList() {
		// A controller is kept so the list page can be paused while the detail page is open and
		// resumed afterwards.
		ActivityController<LawCaseSpotNewsActivity> controller = Robolectric
				.buildActivity(LawCaseSpotNewsActivity.class, new Intent()).setup();
		LawCaseSpotNewsActivity news = controller.get();
		loadBasicData(news);
		LawCaseListView list = news.findViewById(R.id.law_case_spot_news_list_view);
		idleUntil(() -> ids(list).size() == 10);
		assertEquals("已阅10次", ((Map<?, ?>) rows(list.listView).getItem(0)).get("count"));
		click(list.listView, 0, R.id.law_case_item);
		// The pause comes before the detail page opens, so the resume later runs the list page's
		// return path.
		controller.pause();

		// The first row's click started the detail activity, for case 21.
		LawCaseItemInfActivity item = open(LawCaseItemInfActivity.class, started(news));
		idleUntil(() -> text(item, R.id.law_case_title).length() > 0);
		assertEquals("21", text(item, R.id.law_case_id));
		assertEquals("某科技公司申请行政许可被拒诉讼案", text(item, R.id.law_case_title));
		assertEquals("行政许可", text(item, R.id.cause));
		assertEquals("行政判决书", text(item, R.id.doc_category));
		assertEquals("一般案件", text(item, R.id.case_size));
		assertEquals("何畅", text(item, R.id.judge));
		assertEquals("2024-06-05", text(item, R.id.settled_date));
		assertEquals("广州市中级人民法院", text(item, R.id.court));
		assertTrue(text(item, R.id.intro).startsWith("行政机关不予许可的理由不成立"));
		// Opening the detail raised the stored read count from 10 to 11.
		assertEquals(11, server.store().find("lawCases", "lawCaseId", 21).getIntValue("count"));

		// Right after resume, with no wait, the first row already shows 11.
		controller.resume();
		assertEquals("已阅11次", ((Map<?, ?>) rows(list.listView).getItem(0)).get("count"));

		// An id with no stored case shows the not-found toast.
		LawCaseItemInfActivity missing = open(LawCaseItemInfActivity.class, new Intent().putExtra("lawCaseId", "99"));
		idleUntil(() -> "该法律法规不存在".equals(ShadowToast.getTextOfLatestToast()));
		// favourite and share wait for a case
		missing.findViewById(R.id.favorite).performClick();
		missing.findViewById(R.id.share).performClick();
		// While no case is loaded, neither click starts an activity.
		assertNull(shadowOf(missing).getNextStartedActivity());
	}

	/**
	 * With case 1 removed, 20 cases remain, so the second page is full and the footer still offers
	 * more.
	 */
	@Test
	public void anEmptyMorePageOfTheLatestCasesKeepsTheCursor() {
		server.store().list("lawCases").remove(server.store().find("lawCases", "lawCaseId", 1));
		LawCaseSpotNewsActivity page = open(LawCaseSpotNewsActivity.class, new Intent());
		LawCaseListView list = page.findViewById(R.id.law_case_spot_news_list_view);
		idleUntil(() -> ids(list).size() == 10);
		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 20);
		for (int i = 0; i < 2; i++) {
			// Resetting the toast each round makes the wait see a new toast, not the one left from
			// the round before.
			ShadowToast.reset();
			list.footerLayout.performClick();
			idleUntil(() -> "没有搜索到符合条件的法律法规".equals(ShadowToast.getTextOfLatestToast()));
			// Both empty more requests send lcid=2, the last id shown, so an empty page does not
			// move the cursor.
			assertLast("lawcaselist", "&lcid=2");
		}
		assertEquals(20, ids(list).size());
	}

	// ---- helpers

	/** The search form as the latest-cases page's search tab opens it. */
	private LawCaseSearchActivity searchForm() {
		// The form is opened from the intent the search tab starts, after loadBasicData on the
		// news page.
		LawCaseSpotNewsActivity news = open(LawCaseSpotNewsActivity.class, new Intent());
		loadBasicData(news);
		news.findViewById(R.id.law_case_search).performClick();
		return open(LawCaseSearchActivity.class, started(news));
	}

	/** Clicks 搜索 and opens the result page it starts; returns its list. */
	private LawCaseListView search(LawCaseSearchActivity form) {
		form.findViewById(R.id.law_case_search_btn).performClick();
		// The result activity holds its rows in a view with the latest-cases list id, and each
		// call builds a new result activity.
		return open(LawCaseSearchResultActivity.class, started(form))
				.findViewById(R.id.law_case_spot_news_list_view);
	}

	/**
	 * Unlike LawsTest.assertLast, this does not decode the request, so only plain ASCII endings
	 * are checked with it.
	 */
	private void assertLast(String service, String end) {
		String request = lastRequest(service);
		assertTrue(request, request.endsWith(end));
	}

	/**
	 * Returns the last request whose interface parameter is this service and is followed by
	 * another parameter, or null when none was sent.
	 */
	private String lastRequest(String service) {
		String last = null;
		for (String request : server.requests()) {
			// The trailing & stops a service name from matching a longer name that starts with it.
			if (request.contains("interface=" + service + "&")) {
				last = request;
			}
		}
		return last;
	}

	/**
	 * Collects law_case_id from each data row in display order; the unwrapped adapter leaves out
	 * the footer.
	 */
	private static List<Integer> ids(LawCaseListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		ListAdapter rows = rows(list.listView);
		for (int i = 0; i < rows.getCount(); i++) {
			ids.add((Integer) ((Map<?, ?>) rows.getItem(i)).get("law_case_id"));
		}
		return ids;
	}
}
