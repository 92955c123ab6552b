/*
 * Covers the legal-knowledge pages: the latest list, keyword and specialty search, browsing by
 * specialty, item detail and the list by date. Each page is built from an intent, usually one a
 * previous page started, and the main looper is idled so its first request can run. Lists are read
 * through the wrapped adapter of KnowledgeListView. Paging is checked through the last request to
 * each interface. The latest and specialty lists pass the last shown id as kid, while the date
 * list passes the last shown date. Some tests call a handler or initListView directly with empty
 * or null data to reach those branches.
 */
package com.raltaro.fx.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseListActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeClassificationActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeSearchActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeSearchResultActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeSpotNewsActivity;
import com.raltaro.fx.handlers.KnowledgeHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.views.listViews.KnowledgeListView;

/**
 * Legal knowledge (jobs J1-J5) against the replacement server's 24 seed items: newest first by
 * date, ten to a page.
 */
public class KnowledgeTest extends ServerTestCase {

	/**
	 * The latest list's first ten titles, newest first. The date list and every refresh must
	 * reproduce this page.
	 */
	private static final List<String> FIRST_PAGE = Arrays.asList("遗嘱的几种法定形式", "劳动合同到期不续签有补偿吗",
			"签订买卖合同需要注意什么", "离婚财产分割的基本原则", "家庭暴力受害方的救济途径", "正当防卫的界限",
			"离婚后子女探望权如何行使", "未签书面劳动合同的双倍工资", "离婚时住房公积金是否分割", "法定继承人的范围和顺序");

	@Test
	public void latestKnowledgeFromHomeAndMorePagesByTheLastIdAndRefreshes() {
		WorkspaceActivity workspace = startWorkspace();
		loadBasicData(workspace);
		// The home page's more link must start the latest page. The test then reaches it through
		// the more tab and opens that intent.
		groupActivity().findViewById(R.id.more_knowledge).performClick();
		assertEquals(KnowledgeSpotNewsActivity.class.getName(), started(groupActivity()).getComponent().getClassName());
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		groupActivity().findViewById(R.id.knowledge).performClick();
		KnowledgeSpotNewsActivity page = open(KnowledgeSpotNewsActivity.class, started(groupActivity()));
		KnowledgeListView list = page.findViewById(R.id.knowledge_spot_news_list_view);
		idleUntil(() -> titles(list).size() == 10);
		assertEquals(FIRST_PAGE, titles(list));
		assertEquals("继承纠纷", row(list, 0).get("knowledge_specialty_id"));
		assertEquals("已阅9次", row(list, 0).get("knowledge_read_times"));

		// The footer pages by the last shown id: after ten rows the request ends with kid=19,
		// after twenty with kid=9. With all 24 rows shown, the footer hides.
		list.footerLayout.performClick();
		idleUntil(() -> titles(list).size() == 20);
		assertTrue(lastRequest("knowledgelist").endsWith("&kid=19"));
		assertEquals("网购商品七天无理由退货", titles(list).get(10));
		assertEquals(View.VISIBLE, list.footerLayout.getVisibility());
		list.footerLayout.performClick();
		idleUntil(() -> titles(list).size() == 24);
		assertTrue(lastRequest("knowledgelist").endsWith("&kid=9"));
		assertEquals("协议离婚的办理流程", titles(list).get(23));
		assertEquals(View.GONE, list.footerLayout.getVisibility());

		page.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> titles(list).size() == 10);
		assertEquals(FIRST_PAGE, titles(list));
		// The search and classification buttons only start their pages; the started intents are
		// checked.
		page.findViewById(R.id.law_case_search).performClick();
		assertEquals(KnowledgeSearchActivity.class.getName(), started(page).getComponent().getClassName());
		page.findViewById(R.id.law_case_classification).performClick();
		assertEquals(KnowledgeClassificationActivity.class.getName(), started(page).getComponent().getClassName());

		// without the server the page shows the connection's message
		server.stop();
		page.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchByKeywordInTitleOrInTheWholeText() {
		KnowledgeSearchActivity form = searchForm();
		((EditText) form.findViewById(R.id.key_word)).setText("离婚 财产");
		KnowledgeListView list = search(form);
		idleUntil(() -> titles(list).size() == 1);
		assertEquals("离婚财产分割的基本原则", titles(list).get(0));
		// The space between the two words is encoded as a plus sign. The title search needs both
		// words, which leaves one match.
		assertTrue(lastRequest("seachknowledge").contains("key=%E7%A6%BB%E5%A9%9A+%E8%B4%A2%E4%BA%A7"));

		// type_text switches to full-text search, which finds four items where the title search
		// found one.
		form.findViewById(R.id.type_text).performClick();
		KnowledgeListView text = search(form);
		idleUntil(() -> titles(text).size() == 4);
		assertEquals(Arrays.asList("离婚财产分割的基本原则", "离婚时住房公积金是否分割", "婚前购买的房产离婚时归谁",
				"协议离婚的办理流程"), titles(text));

		// a word only in the text finds nothing in titles: the blank answer, with the page's message
		KnowledgeListView none = searchAfterReset(form, "经济补偿");
		idleUntil(() -> "没有搜索到符合条件的法律法规".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, titles(none).size());
		// Switched to full text again, the word is found in one item's text.
		form.findViewById(R.id.type_text).performClick();
		KnowledgeListView found = search(form);
		idleUntil(() -> titles(found).size() == 1);
		assertEquals("劳动合同到期不续签有补偿吗", titles(found).get(0));
	}

	@Test
	public void searchBySpecialtyAtEachLevelTakesInItsChildrenAndLoadsMore() {
		KnowledgeSearchActivity form = searchForm();
		// Position 1 on the first spinner sends specialty 1; the deeper spinners send 11 and 111.
		// Results include items filed under child specialties.
		select(form, R.id.classification_spinner1, 1);
		KnowledgeListView family = search(form);
		idleUntil(() -> titles(family).size() == 10);
		// (&.*)? allows further parameters after the id but no further digits, so specialtyid=1
		// does not also match 11.
		assertTrue(lastRequest("seachknowledge").matches(".*&specialtyid=1(&.*)?"));
		family.footerLayout.performClick();
		// Fourteen items in all: one more page after kid 12, then the footer hides.
		idleUntil(() -> titles(family).size() == 14);
		assertTrue(lastRequest("seachknowledge").endsWith("&kid=12"));
		assertEquals(View.GONE, family.footerLayout.getVisibility());

		select(form, R.id.classification_spinner2, 1);
		KnowledgeListView divorce = search(form);
		idleUntil(() -> titles(divorce).size() == 10);
		assertTrue(lastRequest("seachknowledge").matches(".*&specialtyid=11(&.*)?"));

		select(form, R.id.classification_spinner3, 1);
		KnowledgeListView property = search(form);
		idleUntil(() -> titles(property).size() == 3);
		assertTrue(lastRequest("seachknowledge").matches(".*&specialtyid=111(&.*)?"));
		assertEquals(Arrays.asList("离婚时住房公积金是否分割", "夫妻共同债务如何认定", "婚前购买的房产离婚时归谁"),
				titles(property));
	}

	@Test
	public void knowledgeBySpecialtyQueriesTheSubSpecialtyAndLoadsMore() {
		KnowledgeSpotNewsActivity news = open(KnowledgeSpotNewsActivity.class, new Intent());
		loadBasicData(news);
		news.findViewById(R.id.law_case_classification).performClick();
		KnowledgeClassificationActivity page = open(KnowledgeClassificationActivity.class, started(news));
		KnowledgeListView list = page.findViewById(R.id.knowledge_classification_list_view);
		// The list stays invisible until a query is made.
		assertEquals(View.INVISIBLE, list.getVisibility());

		// 婚姻家庭 / 离婚纠纷 are chosen first; 离婚纠纷 takes in 财产分割 and 离婚损害赔偿
		page.findViewById(R.id.query_button).performClick();
		idleUntil(() -> titles(list).size() == 10);
		assertTrue(lastRequest("getknowledgebyspecialtyid").endsWith("&specialtyid=11"));
		list.footerLayout.performClick();
		idleUntil(() -> titles(list).size() == 11);
		// Further pages keep the specialty and add kid of the tenth item.
		assertTrue(lastRequest("getknowledgebyspecialtyid").endsWith("&specialtyid=11&kid=7"));
		assertEquals("协议离婚的办理流程", titles(list).get(10));
		assertEquals(View.GONE, list.footerLayout.getVisibility());

		// Positions 4 and 1 select specialty 52, which has no items. The toast shows and the list
		// is cleared to zero rows.
		select(page, R.id.classification_spinner1, 4);
		select(page, R.id.classification_spinner2, 1);
		page.findViewById(R.id.query_button).performClick();
		idleUntil(() -> "没有搜索到符合条件的法律知识".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(lastRequest("getknowledgebyspecialtyid").endsWith("&specialtyid=52"));
		assertEquals(0, titles(list).size());
		// With the second spinner back at position 0, the query finds one item.
		select(page, R.id.classification_spinner2, 0);
		page.findViewById(R.id.query_button).performClick();
		idleUntil(() -> titles(list).size() == 1);
		assertEquals("设立有限责任公司的条件", titles(list).get(0));
	}

	@Test
	public void readingAnItemShowsItAndCountsItInTheList() {
		// A controller lets the list pause while the item page opens and resume afterwards, so the
		// read count can be checked on the same list.
		ActivityController<KnowledgeSpotNewsActivity> controller = Robolectric
				.buildActivity(KnowledgeSpotNewsActivity.class, new Intent()).setup();
		KnowledgeSpotNewsActivity news = controller.get();
		loadBasicData(news);
		KnowledgeListView list = news.findViewById(R.id.knowledge_spot_news_list_view);
		idleUntil(() -> titles(list).size() == 10);
		// Row 3 is item 1, with a count of 35. Opening it raises the stored count to 36.
		assertEquals("已阅35次", row(list, 3).get("knowledge_read_times"));
		list.listView.getAdapter().getView(3, null, list.listView).findViewById(R.id.knowledge_item).performClick();
		controller.pause();

		KnowCaseItemInfActivity item = open(KnowCaseItemInfActivity.class, started(news));
		idleUntil(() -> text(item, R.id.knowledge_title).length() > 0);
		assertEquals("1", text(item, R.id.knowledge_id));
		assertEquals("离婚财产分割的基本原则", text(item, R.id.knowledge_title));
		assertEquals("张伟", text(item, R.id.author));
		assertEquals("法律知识库", text(item, R.id.source));
		assertEquals("离婚纠纷", text(item, R.id.doc_category));
		assertEquals("2024-05-20 09:00:00", text(item, R.id.date));
		WebView intro = item.findViewById(R.id.intro);
		// The body is rendered in a WebView through loadDataWithBaseURL, so it is checked in the
		// shadow's last loaded data.
		assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("夫妻共同财产原则上均等分割"));
		assertEquals(36, server.store().find("knowledge", "knowledgeId", 1).getIntValue("count"));

		controller.resume();
		// On resume the row already reads 36 before any reload, and a refresh from the server
		// keeps it.
		assertEquals("已阅36次", row(list, 3).get("knowledge_read_times"));
		news.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> titles(list).size() == 10);
		assertEquals("已阅36次", row(list, 3).get("knowledge_read_times"));
	}

	@Test
	public void anItemTheServerDoesNotHaveOrAnEmptyReplyLeavesThePageEmpty() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowCaseItemInfActivity.class);
		KnowCaseItemInfActivity item = open(KnowCaseItemInfActivity.class, intent.putExtra("knowledgeId", "99"));
		// There is no view change to wait for. The wait ends once a request has gone out and
		// appThreadRunning reports false, and idling the main looper then delivers the reply.
		idleUntil(() -> !server.requests().isEmpty() && !appThreadRunning());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(item, R.id.knowledge_title));

		Result empty = new Result();
		// Empty data passed straight to the handler also leaves the title blank.
		empty.setData("");
		new KnowledgeHandler(item, KnowledgeHandler.KNOWLEDGE_INFO).success(empty);
		assertEquals("", text(item, R.id.knowledge_title));
	}

	@Test
	public void knowledgeOfADateListsTheNewestThenOlderByTheLastDate() {
		KnowCaseActivity form = open(KnowCaseActivity.class, new Intent());
		loadBasicData(form);
		form.findViewById(R.id.et_case_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month index 4 is the fifth month, since months are zero-based. The field shows the
		// choice in its own Chinese date format.
		picker.updateDate(2024, 4, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024年5月1日", text(form, R.id.et_case_time));

		form.findViewById(R.id.case_search_btn).performClick();
		KnowCaseListActivity page = open(KnowCaseListActivity.class, started(form));
		KnowledgeListView list = page.findViewById(R.id.knowledge_list_view);
		idleUntil(() -> titles(list).size() == 10);
		assertEquals(FIRST_PAGE, titles(list));
		list.footerLayout.performClick();
		idleUntil(() -> titles(list).size() == 20);
		// The date list pages by the date of the last row shown, sent in ISO form with a T
		// separator.
		assertTrue(lastRequest("knowledgelistbydate").endsWith("&date=2024-04-22T11:20:00"));
		assertEquals("网购商品七天无理由退货", titles(list).get(10));
		list.footerLayout.performClick();
		idleUntil(() -> titles(list).size() == 24);
		assertTrue(lastRequest("knowledgelistbydate").endsWith("&date=2024-02-05T09:40:00"));
		assertEquals(View.GONE, list.footerLayout.getVisibility());

		page.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> titles(list).size() == 10);
		assertEquals(FIRST_PAGE, titles(list));
	}

	@Test
	public void aNullListFromTheHandlerShowsNoKnowledge() {
		KnowledgeSpotNewsActivity news = open(KnowledgeSpotNewsActivity.class, new Intent());
		loadBasicData(news);
		KnowledgeListView list = news.findViewById(R.id.knowledge_spot_news_list_view);
		idleUntil(() -> titles(list).size() == 10);
		// With a null list, the latest page only toasts and keeps its ten rows, and the
		// classification page empties its list. The search result page shows the search page's
		// message.
		news.initListView(null);
		assertEquals("没有搜索到符合条件的法律知识", ShadowToast.getTextOfLatestToast());
		assertEquals(10, titles(list).size());
		news.findViewById(R.id.law_case_classification).performClick();
		KnowledgeClassificationActivity page = open(KnowledgeClassificationActivity.class, started(news));
		page.initListView(null);
		assertEquals(0, titles(page.findViewById(R.id.knowledge_classification_list_view)).size());
		KnowledgeSearchResultActivity result = open(KnowledgeSearchResultActivity.class, new Intent()
				.putExtra("classType", KnowledgeSearchActivity.KNOWLEDGE_SEARCH_ACTIVITY).putExtra("key", "无此词"));
		result.initListView(null);
		assertEquals("没有搜索到符合条件的法律法规", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	/** The search form as the latest-knowledge page's search tab opens it. */
	private KnowledgeSearchActivity searchForm() {
		KnowledgeSpotNewsActivity news = open(KnowledgeSpotNewsActivity.class, new Intent());
		// Basic data is loaded before the search tab is clicked, so the form opens with it in
		// place.
		loadBasicData(news);
		news.findViewById(R.id.law_case_search).performClick();
		return open(KnowledgeSearchActivity.class, started(news));
	}

	/** Clicks 搜索 and opens the result page it starts; returns its list. */
	private KnowledgeListView search(KnowledgeSearchActivity form) {
		form.findViewById(R.id.knowledge_search_btn).performClick();
		return open(KnowledgeSearchResultActivity.class, started(form))
				.findViewById(R.id.knowledge_search_result_list_view);
	}

	/** 重置 (back to title search), the keyword typed again, then 搜索. */
	private KnowledgeListView searchAfterReset(KnowledgeSearchActivity form, String keyword) {
		// Reset returns the form to title search and the keyword must be typed again after it.
		form.findViewById(R.id.knowledge_reset_btn).performClick();
		((EditText) form.findViewById(R.id.key_word)).setText(keyword);
		return search(form);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling the main looper runs posted work, so the page's first load can start before the
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Chooses a spinner entry and lets the page's listener run. */
	private void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// setSelection posts the listener call, so the looper is idled before the next step reads
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastRequest(String service) {
		String last = null;
		for (String request : server.requests()) {
			// A request with no further parameters ends with the interface name, so both forms are
			// matched. The last match is returned.
			if (request.contains("interface=" + service + "&") || request.endsWith("interface=" + service)) {
				last = request;
			}
		}
		return last;
	}

	private static Map<?, ?> row(KnowledgeListView list, int position) {
		return (Map<?, ?>) rows(list).getItem(position);
	}

	private static List<String> titles(KnowledgeListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter rows = rows(list);
		for (int i = 0; i < rows.getCount(); i++) {
			// Titles are read from each row map's knowledge_name key.
			titles.add((String) ((Map<?, ?>) rows.getItem(i)).get("knowledge_name"));
		}
		return titles;
	}

	private static ListAdapter rows(KnowledgeListView list) {
		// Unwraps the header and footer adapter so only item rows are counted and read.
		return ((HeaderViewListAdapter) list.listView.getAdapter()).getWrappedAdapter();
	}
}
