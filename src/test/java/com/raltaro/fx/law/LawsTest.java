/*
 * Drives the law screens with Robolectric against a test server, and holds the static helpers that
 * LawCasesTest imports. open builds and sets up an activity, then runs the main looper for 100 ms.
 * pickDate fills a date field through its dialog, click fires a listener on a child of a row, and
 * rows unwraps the list's header adapter. The latest list pages by the last law id (lid), while
 * the search and specialty lists page by page number. Tests act through clicks, wait with
 * idleUntil, then check rows and the decoded tail of the last request to an interface.
 */
package com.raltaro.fx.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.lawActivities.LawItemInfActivity;
import com.raltaro.fx.activities.lawActivities.LawsActivity;
import com.raltaro.fx.activities.lawActivities.LawsClassificationActivity;
import com.raltaro.fx.activities.lawActivities.LawsListActivity;
import com.raltaro.fx.activities.lawActivities.LawsSpotNewsActivity;
import com.raltaro.fx.views.listViews.LawListView;

/**
 * Laws (jobs H1-H4) against the replacement server's 23 seed laws: the newest by id, searches and
 * specialty lists by page, ten to a page.
 */
public class LawsTest extends ServerTestCase {

	/**
	 * Walks from the workspace's more item to the latest-laws page, then pages through all 23 laws
	 * by the last id shown.
	 */
	@Test
	public void latestLawsFromMoreRowPageByTheLastIdAndRefreshWithoutDoubling() {
		WorkspaceActivity workspace = startWorkspace();
		loadBasicData(workspace);
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		groupActivity().findViewById(R.id.law).performClick();
		LawsSpotNewsActivity page = open(LawsSpotNewsActivity.class, started(groupActivity()));
		LawListView list = page.findViewById(R.id.law_list_view);
		idleUntil(() -> ids(list).size() == 10);
		assertEquals("法律法规", text(page, R.id.title));
		assertEquals(Arrays.asList(23, 22, 21, 20, 19, 18, 17, 16, 15, 14), ids(list));
		Map<?, ?> first = row(list, 0);
		assertEquals("关于工伤保险待遇调整和确定机制的指导意见", first.get("law_title"));
		assertEquals("人力资源社会保障部 财政部", first.get("promulgated_unit"));
		assertEquals("2017-07-28", first.get("promulgated_time"));
		assertEquals("已阅8次", first.get("count"));

		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 20);
		assertLast("lawslist", "&lid=14");
		assertEquals(View.VISIBLE, list.footerLayout.getVisibility());
		list.footerLayout.performClick();
		// lid=4 returns the last three laws, 3 to 1. This short page hides the footer.
		idleUntil(() -> ids(list).size() == 23);
		assertLast("lawslist", "&lid=4");
		// Row 22 is the last row, law 1.
		assertEquals("中华人民共和国劳动法", row(list, 22).get("law_title"));
		assertEquals(View.GONE, list.footerLayout.getVisibility());

		// refresh shows the first page once, and more goes on from it
		page.findViewById(R.id.refreshBtn).performClick();
		// The refresh toast is shown at once, before any wait.
		assertEquals("正在刷新", ShadowToast.getTextOfLatestToast());
		// The list view showing again marks the refresh as done. The ids then equal exactly the
		// first page, and none of the earlier 23 rows are kept.
		idleUntil(() -> list.listView.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList(23, 22, 21, 20, 19, 18, 17, 16, 15, 14), ids(list));
		// More after refresh asks for lid=14 again, so the cursor was reset along with the rows.
		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 20);
		assertLast("lawslist", "&lid=14");

		page.findViewById(R.id.search_laws).performClick();
		assertEquals(LawsActivity.class.getName(), started(page).getComponent().getClassName());
		page.findViewById(R.id.specialty_laws).performClick();
		assertEquals(LawsClassificationActivity.class.getName(), started(page).getComponent().getClassName());
	}

	@Test
	public void noLawsOrNoServerLeaveTheLatestPageWithItsMessage() {
		// Clearing the store before the page opens makes the first load empty.
		server.store().list("laws").clear();
		LawsSpotNewsActivity page = open(LawsSpotNewsActivity.class, new Intent());
		LawListView list = page.findViewById(R.id.law_list_view);
		idleUntil(() -> "没有搜索到符合条件的法律法规".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ids(list).size());
		// An empty first page hides the footer.
		assertEquals(View.GONE, list.footerLayout.getVisibility());

		server.stop();
		page.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.retryLayout.getVisibility());
	}

	@Test
	public void searchLawsByEveryFilterOfTheForm() {
		LawsActivity form = searchForm();
		((EditText) form.findViewById(R.id.key_word)).setText("劳动");
		// just_title is sent as type=1.
		form.findViewById(R.id.just_title).performClick();
		((EditText) form.findViewById(R.id.unit)).setText("常务委员会");
		((EditText) form.findViewById(R.id.dispatch_size)).setText("公告");
		select(form, R.id.status, "已修正");
		select(form, R.id.province, "广东省");
		select(form, R.id.city, "深圳市");
		// Months are passed from 0, so January 1 and December 31 of 2008 are sent as
		// sdate=2008-1-1 and edate=2008-12-31.
		pickDate(form, R.id.start_date, 2008, 0, 1);
		pickDate(form, R.id.end_date, 2008, 11, 31);
		LawListView list = search(form);
		idleUntil(() -> ids(list).size() == 1);
		assertEquals("深圳经济特区和谐劳动关系促进条例", row(list, 0).get("law_title"));
		// The whole tail is compared, so this also fixes the parameter order, the default order=1
		// and page=1. The status and city values are the ones the app sends for the items chosen.
		assertLast("searchlaws", "&key=劳动&type=1&unit=常务委员会&size=公告&status=3&city=674&sdate=2008-1-1"
				+ "&edate=2008-12-31&order=1&page=1");

		// a typed value with a space reaches the server
		form.findViewById(R.id.reset_btn).performClick();
		((EditText) form.findViewById(R.id.unit)).setText("人力资源社会保障部 财政部");
		LawListView joint = search(form);
		idleUntil(() -> ids(joint).size() == 1);
		assertEquals(23, ids(joint).get(0).intValue());
		// After reset every filter parameter is still sent, with an empty value. Only unit is
		// filled, and its space arrives intact after decoding.
		assertLast("searchlaws", "&key=&type=&unit=人力资源社会保障部 财政部&size=&status=&city=&sdate=&edate=&order=1&page=1");

		// a word only in the text: found in the full text, not in titles
		form.findViewById(R.id.reset_btn).performClick();
		((EditText) form.findViewById(R.id.key_word)).setText("试用期");
		// all_content searches the full text and finds laws 3 and 2. The same word under
		// just_title finds nothing, and that result page shows its retry layout.
		form.findViewById(R.id.all_content).performClick();
		LawListView text = search(form);
		idleUntil(() -> ids(text).size() == 2);
		assertEquals(Arrays.asList(3, 2), ids(text));
		form.findViewById(R.id.just_title).performClick();
		LawListView none = search(form);
		idleUntil(() -> "没有搜索到符合条件的法律法规".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, none.retryLayout.getVisibility());
	}

	@Test
	public void searchResultsFollowTheChosenOrderAndPageByNumberUntilNoneAreLeft() {
		LawsActivity form = searchForm();
		// With the order spinner left as it is, this law comes first.
		LawListView byPromulgation = search(form);
		idleUntil(() -> ids(byPromulgation).size() == 10);
		assertEquals("中华人民共和国公司法", row(byPromulgation, 0).get("law_title"));

		// Ordering by promulgation time sends order=2 and lists ids newest first.
		select(form, R.id.order, "按发布时间");
		LawListView list = search(form);
		idleUntil(() -> ids(list).size() == 10);
		assertEquals(Arrays.asList(23, 22, 21, 20, 19, 18, 17, 16, 15, 14), ids(list));
		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 20);
		// Search results page by number, not by id, so the second page is page=2.
		assertLast("searchlaws", "&order=2&page=2");
		// refresh starts again from the first page
		((Activity) list.getContext()).findViewById(R.id.refreshBtn).performClick();
		// Refresh returns the list to the first page, so the next more asks for page=2 again, not
		// page=3.
		idleUntil(() -> ids(list).size() == 10);
		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 20);
		assertLast("searchlaws", "&order=2&page=2");
		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 23);
		// Page 3 holds the last three laws, making 23 in all.
		assertLast("searchlaws", "&page=3");
		list.footerLayout.performClick();
		// Page 4 is empty: the toast shows, the 23 rows stay, and the footer hides.
		idleUntil(() -> "没有更多法律法规".equals(ShadowToast.getTextOfLatestToast()));
		assertLast("searchlaws", "&page=4");
		assertEquals(23, ids(list).size());
		assertEquals(View.GONE, list.footerLayout.getVisibility());
	}

	/**
	 * Each query sends the specialty id of the current spinner pair with page=1, and more goes on
	 * by page number.
	 */
	@Test
	public void lawsBySpecialtyQueryTheSubSpecialtyAndEachQueryCanLoadMore() {
		LawsSpotNewsActivity news = open(LawsSpotNewsActivity.class, new Intent());
		loadBasicData(news);
		news.findViewById(R.id.specialty_laws).performClick();
		LawsClassificationActivity page = open(LawsClassificationActivity.class, started(news));
		LawListView list = page.findViewById(R.id.laws_classification_list_view);
		// Before the first query the list is invisible, not just empty.
		assertEquals(View.INVISIBLE, list.getVisibility());

		// 婚姻家庭 / 离婚纠纷 are chosen first: one law, so no more
		page.findViewById(R.id.query_button).performClick();
		idleUntil(() -> ids(list).size() == 1);
		assertLast("getlawsbyspecialty", "&specialtyid=11&page=1");
		assertEquals("中华人民共和国婚姻法", row(list, 0).get("law_title"));
		// One law is a short page, so no more is offered.
		assertEquals(View.GONE, list.footerLayout.getVisibility());

		select(page, R.id.classification_spinner1, "劳动人事");
		select(page, R.id.classification_spinner2, "劳动合同");
		page.findViewById(R.id.query_button).performClick();
		idleUntil(() -> ids(list).size() == 10);
		assertLast("getlawsbyspecialty", "&specialtyid=31&page=1");
		assertEquals(View.VISIBLE, list.footerLayout.getVisibility());
		// Page 2 adds the two remaining laws, 12 in all, and hides the footer.
		list.footerLayout.performClick();
		idleUntil(() -> ids(list).size() == 12);
		assertLast("getlawsbyspecialty", "&specialtyid=31&page=2");
		assertEquals(View.GONE, list.footerLayout.getVisibility());

		select(page, R.id.classification_spinner1, "公司法务");
		select(page, R.id.classification_spinner2, "股权纠纷");
		page.findViewById(R.id.query_button).performClick();
		idleUntil(() -> "没有搜索到符合条件的法律法规".equals(ShadowToast.getTextOfLatestToast()));
		assertLast("getlawsbyspecialty", "&specialtyid=52&page=1");
		// The empty result clears the previous twelve rows.
		assertEquals(0, ids(list).size());
	}

	@Test
	public void readingALawShowsItAndCountsItInTheList() {
		ActivityController<LawsSpotNewsActivity> controller = Robolectric
				.buildActivity(LawsSpotNewsActivity.class, new Intent()).setup();
		LawsSpotNewsActivity news = controller.get();
		LawListView list = news.findViewById(R.id.law_list_view);
		idleUntil(() -> ids(list).size() == 10);
		// Rows run 23, 22, 21, so row 2 is law 21, read 19 times.
		assertEquals("已阅19次", row(list, 2).get("count"));
		// The listener sits on item_layout inside the row, so the helper builds that row's view
		// and clicks the child.
		click(list.listView, 2, R.id.item_layout);
		controller.pause();

		// The id travels as the string extra lawId.
		Intent intent = started(news);
		assertEquals("21", intent.getStringExtra("lawId"));
		LawItemInfActivity item = open(LawItemInfActivity.class, intent);
		idleUntil(() -> text(item, R.id.law_title).length() > 0);
		assertEquals("21", text(item, R.id.law_id));
		assertEquals("北京市住房租赁条例", text(item, R.id.law_title));
		assertEquals("北京市人民代表大会常务委员会", text(item, R.id.promulgated_unit));
		assertEquals("北京市人民代表大会常务委员会公告第78号", text(item, R.id.dispatch_size));
		assertEquals("2022-07-27", text(item, R.id.promulgated_time));
		assertEquals("2022-09-01", text(item, R.id.effective_time));
		assertEquals("有效", text(item, R.id.status));
		assertTrue(text(item, R.id.intro).startsWith("第二十二条 出租人不得采取暴力"));
		assertEquals(View.VISIBLE, item.findViewById(R.id.favorite).getVisibility());
		// Opening the detail raised the stored count from 19 to 20.
		assertEquals(20, server.store().find("laws", "lawsId", 21).getIntValue("count"));

		controller.resume();
		// Resume shows 20 at once. The refresh then loads 20 from the server, so the list does not
		// raise the count a second time.
		assertEquals("已阅20次", row(list, 2).get("count"));
		news.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> list.listView.getVisibility() == View.VISIBLE);
		assertEquals("已阅20次", row(list, 2).get("count"));

		Intent gone = new Intent().putExtra("lawId", "99");
		LawItemInfActivity missing = open(LawItemInfActivity.class, gone);
		idleUntil(() -> "该法律法规不存在".equals(ShadowToast.getTextOfLatestToast()));
		// favourite and share wait for a law
		missing.findViewById(R.id.favorite).performClick();
		missing.findViewById(R.id.share).performClick();
		// While no law is loaded, neither click starts an activity.
		assertNull(shadowOf(missing).getNextStartedActivity());
	}

	/**
	 * Opened with an empty intent, the page has no filters, so refresh, retry and more must all
	 * send nothing.
	 */
	@Test
	public void searchListOpenedWithoutFiltersLoadsNothingOnRefreshOrMore() {
		LawsListActivity page = open(LawsListActivity.class, new Intent());
		LawListView list = page.findViewById(R.id.law_list_view);
		page.findViewById(R.id.refreshBtn).performClick();
		list.retryTv.performClick();
		list.footerLayout.performClick();
		// Runs the main looper for 100 ms so that any request posted by the clicks would have been
		// sent before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// lastRequest gives null when no request to that interface was made.
		assertNull(lastRequest("searchlaws"));
		assertEquals(View.VISIBLE, list.listView.getVisibility());
	}

	// ---- helpers


	/** The search form as the latest-laws page's search tab opens it. */
	private LawsActivity searchForm() {
		LawsSpotNewsActivity news = open(LawsSpotNewsActivity.class, new Intent());
		loadBasicData(news);
		news.findViewById(R.id.search_laws).performClick();
		return open(LawsActivity.class, started(news));
	}

	/** Clicks 查询 and opens the result page it starts; returns its list. */
	private LawListView search(LawsActivity form) {
		// Each call opens a new LawsListActivity from the intent the form started.
		form.findViewById(R.id.search_btn).performClick();
		return open(LawsListActivity.class, started(form)).findViewById(R.id.law_list_view);
	}

	/** Taps a date field and sets the date in the picker it opens (month from 0). */
	static void pickDate(Activity form, int id, int year, int month, int day) {
		form.findViewById(id).performClick();
		// The click on the field opened this dialog, so it is the latest one shown.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// Pressing the positive button hands the date to the dialog's date-set listener.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the field show the new date before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() creates, starts and resumes the activity. The 100 ms idle then runs main-looper
		// tasks that are due in that time, so work posted during setup has run before the test
		// looks.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/** Clicks the view of a list row that carries the row's listener. */
	static void click(ListView list, int position, int id) {
		// getView builds a fresh view for the row. Clicking its child reaches only listeners set
		// on the row's children, not the list's item-click listener.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	/** Asserts the app's last request to the service ends so (decoded). */
	void assertLast(String service, String end) {
		// Decoding with UTF-8 turns percent escapes, and +, back into the characters typed, so
		// Chinese text and spaces compare literally.
		String request = URLDecoder.decode(lastRequest(service), StandardCharsets.UTF_8);
		assertTrue(request, request.endsWith(end));
	}

	String lastRequest(String service) {
		String last = null;
		for (String request : server.requests()) {
			// A request matches when the service name is followed by another parameter or ends the
			// request, so a longer name that starts with this one never matches.
			if (request.contains("interface=" + service + "&") || request.endsWith("interface=" + service)) {
				last = request;
			}
		}
		// Each later match overwrites an earlier one, so this is the last match, or null when
		// there was none.
		return last;
	}

	/**
	 * Returns the data row at that position as the map the adapter holds.
	 */
	static Map<?, ?> row(LawListView list, int position) {
		return (Map<?, ?>) rows(list.listView).getItem(position);
	}

	/**
	 * Collects law_id from each data row in display order, without the footer.
	 */
	private static List<Integer> ids(LawListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		ListAdapter rows = rows(list.listView);
		for (int i = 0; i < rows.getCount(); i++) {
			ids.add((Integer) ((Map<?, ?>) rows.getItem(i)).get("law_id"));
		}
		return ids;
	}

	static ListAdapter rows(ListView list) {
		// The cast needs the list's adapter to be a HeaderViewListAdapter. Its wrapped adapter
		// holds only the data rows, so counts and positions leave out the footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
