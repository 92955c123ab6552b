/*
 * Exercises adding, removing and listing favourites for four item kinds, stored in the server's
 * collects table as type 1 to 4 with a typeId: lawyer, law, law case and knowledge, in that order.
 * Pages are reached through the workspace's more menu or built straight from an intent with open,
 * and idleUntil waits for each server round trip. Paging is checked through the last
 * getcollectlistbytype request. The first page and a refresh end with an empty collectId; each
 * further page passes the collectId of the last row already shown. Between clicks, server.store()
 * is read to confirm effects or changed to set up the next case.
 */
package com.raltaro.fx.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.collectActivities.MyCollectActivity;
import com.raltaro.fx.activities.collectActivities.MyCollectKnowledgeListActivity;
import com.raltaro.fx.activities.collectActivities.MyCollectLawCaseListActivity;
import com.raltaro.fx.activities.collectActivities.MyCollectLawsActivity;
import com.raltaro.fx.activities.collectActivities.MyCollectLawyerListActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.activities.lawActivities.LawItemInfActivity;
import com.raltaro.fx.activities.lawActivities.LawsListActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSearchResultActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.domain.CollectLawyer;
import com.raltaro.fx.views.listViews.CollectLawyerListView;
import com.raltaro.fx.views.listViews.FxListView;

import stubserver.Api;

/**
 * Favourites (jobs K1-K7): zhangsan (member 1) keeps eleven lawyers, laws, law cases and knowledge
 * items in collects.json, lisi2024 (member 2) none.
 */
public class FavouritesTest extends ServerTestCase {

	@Test
	public void addsAFavouriteFromEachDetailPage() {
		// The second member starts with no favourites and adds one of each kind.
		loginAs("lisi2024");
		// The lawyer page is opened by member id 108 yet shows and stores lawyer id 8.
		addFavourite(open(new Intent(app(), UserInfoActivity.class).putExtra("lawyerMemberId", "108")),
				R.id.lawyer_id, 1, 8);
		addFavourite(open(new Intent(app(), LawItemInfActivity.class).putExtra("lawId", "7")),
				R.id.law_id, 2, 7);
		addFavourite(open(new Intent(app(), LawCaseItemInfActivity.class).putExtra("lawCaseId", "6")),
				R.id.law_case_id, 3, 6);
		addFavourite(open(new Intent(app(), KnowCaseItemInfActivity.class).putExtra("knowledgeId", "5")),
				R.id.knowledge_id, 4, 5);
	}

	@Test
	public void addingNeedsALoginAndTheSameItemTwiceIsRefused() {
		// Opened with no one logged in, so the favourite click must stop at a login prompt and
		// send no AddConllect request.
		Activity law = open(new Intent(app(), LawItemInfActivity.class).putExtra("lawId", "23"));
		idleUntil(() -> "23".equals(text(law, R.id.law_id)));
		law.findViewById(R.id.favorite).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started(law).getComponent().getClassName());
		assertEquals(0, requests("AddConllect"));

		// Member 1 already holds law 23, so adding it again is refused and the store still holds
		// one row with typeId 23.
		loginAs("zhangsan");
		law.findViewById(R.id.favorite).performClick();
		idleUntil(() -> "收藏添加失败。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store().findAll("collects", "typeId", 23).size());
	}

	@Test
	public void removesAFavouriteFromTheDetailPageOpenedFromEachList() {
		loginAs("zhangsan");
		// removeFirst runs once per list kind. The knowledge detail page it returns is reused
		// below to remove an item that is already gone.
		removeFirst(MyCollectLawyerListActivity.class, R.id.lawyer_list_view, R.id.lawyer_item, "lawyer_id",
				R.id.lawyer_id, 1);
		removeFirst(MyCollectLawsActivity.class, R.id.law_list_view, R.id.item_layout, "law_id", R.id.law_id, 2);
		removeFirst(MyCollectLawCaseListActivity.class, R.id.my_collect_lawcase_list_view, R.id.law_case_item,
				"law_case_id", R.id.law_case_id, 3);
		Activity knowledge = removeFirst(MyCollectKnowledgeListActivity.class, R.id.knowledge_list_view,
				R.id.knowledge_item, "knowledge_id", R.id.knowledge_id, 4);

		// The second unfavourite fails. With the current user cleared, the next click sends
		// nothing. That gives five delcollect requests: four successes and one failure.
		knowledge.findViewById(R.id.unfavorite).performClick();
		idleUntil(() -> "取消收藏失败。".equals(ShadowToast.getTextOfLatestToast()));
		FxApp.getInstance().setCurrentUser(null);
		knowledge.findViewById(R.id.unfavorite).performClick();
		assertEquals(5, requests("delcollect"));
	}

	@Test
	public void menuFromMoreOpensTheFourLists() {
		loginAs("zhangsan");
		startWorkspace();
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		// The menu is opened from the intent the my-collects row started. The asks row is hidden,
		// and each of the four rows must start its own list page.
		groupActivity().findViewById(R.id.layout_my_collects).performClick();
		Activity menu = open(started(groupActivity()));
		assertTrue(menu instanceof MyCollectActivity);
		assertEquals("我的收藏", text(menu, R.id.title));
		assertEquals(View.GONE, menu.findViewById(R.id.layout_asks).getVisibility());
		int[] rows = { R.id.layout_lawyers, R.id.layout_laws, R.id.layout_knowledge, R.id.layout_cases };
		Class<?>[] pages = { MyCollectLawyerListActivity.class, MyCollectLawsActivity.class,
				MyCollectKnowledgeListActivity.class, MyCollectLawCaseListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			assertEquals(pages[i].getName(), started(menu).getComponent().getClassName());
		}
	}

	@Test
	public void lawyersPageByTheLastFavouriteAndRefresh() {
		Activity page = openList(MyCollectLawyerListActivity.class, "我收藏的律师");
		FxListView list = page.findViewById(R.id.lawyer_list_view);
		// Ids come newest first. The next page passes collectId 5, the tenth row's favourite, and
		// yields lawyer 3. The request after collectId 1 returns nothing and shows the end
		// message.
		pages(list, "lawyer_id", Arrays.asList("4", "10", "6", "11", "2", "9", "5", "12", "1", "7"), "3", 5, 1, "没有更多律师了");
		Map<?, ?> row = row(list, 0);
		assertEquals("刘洋律师", row.get("lawyer_name"));
		// The phone column carries its label prefix and spacing as part of the value.
		assertEquals("联系电话：  13800000004", row.get("phone"));
		refresh(page, list, "lawyer_id");
	}

	@Test
	public void lawsPageByTheLastFavouriteAndRefresh() {
		Activity page = openList(MyCollectLawsActivity.class, "法律法规");
		FxListView list = page.findViewById(R.id.law_list_view);
		pages(list, "law_id", Arrays.asList("3", "15", "9", "20", "2", "19", "12", "8", "5", "1"), "23", 6, 2, "没有更多法律法规");
		// The laws list request also carries a memberId parameter.
		assertTrue(lastRequest(), lastRequest().contains("&memberId="));
		assertEquals("中华人民共和国劳动合同法实施条例", row(list, 0).get("law_title"));
		assertEquals("国务院", row(list, 0).get("promulgated_unit"));
		refresh(page, list, "law_id");
	}

	@Test
	public void lawsSearchPageInFavouriteModePagesByTheLastFavourite() {
		loginAs("zhangsan");
		// The general laws list enters favourites mode through isFavoriteList 1 and the params
		// JSON, and then pages exactly like the dedicated page.
		Intent intent = new Intent(app(), LawsListActivity.class).putExtra("isFavoriteList", 1)
				.putExtra("params", "{\"classType\":\"my_collect_activity\"}");
		FxListView list = open(intent).findViewById(R.id.law_list_view);
		pages(list, "law_id", Arrays.asList("3", "15", "9", "20", "2", "19", "12", "8", "5", "1"), "23", 6, 2, "没有更多法律法规");
		// A row click in favourites mode marks the detail intent with isFavorite 1, so the detail
		// page offers removal.
		rows(list).getView(0, null, list.listView).findViewById(R.id.item_layout).performClick();
		Intent law = started((Activity) list.getContext());
		assertEquals(1, law.getIntExtra("isFavorite", 0));
		assertEquals("3", law.getStringExtra("lawId"));
	}

	@Test
	public void lawCasesPageByTheLastFavouriteAndRefresh() {
		Activity page = openList(MyCollectLawCaseListActivity.class, "我收藏的法律案例");
		FxListView list = page.findViewById(R.id.my_collect_lawcase_list_view);
		pages(list, "law_case_id", Arrays.asList("12", "5", "16", "10", "2", "18", "7", "13", "1", "4"), "21", 7, 3,
				"没有更多法律案例了");
		assertEquals("刘某与张某离婚纠纷案", row(list, 0).get("title"));
		assertEquals("卫红", row(list, 0).get("judge"));
		refresh(page, list, "law_case_id");
	}

	@Test
	public void lawCaseSearchPageInFavouriteModeRefreshesRetriesAndPagesTheFavourites() {
		loginAs("zhangsan");
		// classType alone puts the law-case search result page into favourites mode.
		Intent intent = new Intent(app(), LawCaseSearchResultActivity.class).putExtra("classType", "my_collect_activity");
		Activity page = open(intent);
		FxListView list = page.findViewById(R.id.law_case_spot_news_list_view);
		idleUntil(() -> ids(list, "law_case_id").size() == 10);
		// This page loads on opening, so the refresh is checked first and must give back the same
		// ten ids.
		refresh(page, list, "law_case_id");
		assertEquals(Arrays.asList("12", "5", "16", "10", "2", "18", "7", "13", "1", "4"), ids(list, "law_case_id"));
		list.footerLayout.performClick();
		idleUntil(() -> ids(list, "law_case_id").size() == 11);
		assertEquals("21", ids(list, "law_case_id").get(10));
		// The footer pages from collectId 7, the tenth row's favourite.
		assertTrue(lastRequest(), lastRequest().endsWith("&collectId=7"));

		// The second member has no law-case favourites, so the retry layout shows. A favourite
		// added to the store meanwhile appears once retry is pressed.
		loginAs("lisi2024");
		FxListView none = open(intent).findViewById(R.id.law_case_spot_news_list_view);
		idleUntil(() -> none.retryLayout.getVisibility() == View.VISIBLE);
		server.store().add("collects", Api.obj("collectId", server.store().nextId("collects", "collectId"), "memberId", 2,
				"type", 3, "typeId", 3, "datetime", "2024-07-01 10:00:00"));
		none.retryTv.performClick();
		idleUntil(() -> ids(none, "law_case_id").equals(Arrays.asList("3")));
	}

	@Test
	public void knowledgePagesByTheLastFavouriteAndRefresh() {
		Activity page = openList(MyCollectKnowledgeListActivity.class, "我收藏的法律知识");
		FxListView list = page.findViewById(R.id.knowledge_list_view);
		pages(list, "knowledge_id", Arrays.asList("8", "14", "20", "2", "12", "5", "17", "9", "1", "3"), "24", 8, 4,
				"没有更多法律知识了");
		assertEquals("民间借贷利率的上限", row(list, 0).get("knowledge_name"));
		assertEquals("已阅15次", row(list, 0).get("knowledge_read_times"));
		refresh(page, list, "knowledge_id");
	}

	@Test
	public void emptyListsSayWhatIsMissingAndRetryReloads() {
		loginAs("lisi2024");
		// Each kind shows its own empty toast. typeId 3 is stored for each kind in turn, so the
		// retry must list just that id.
		empty(MyCollectLawyerListActivity.class, R.id.lawyer_list_view, "您还没有收藏律师", 1, 3, "lawyer_id");
		empty(MyCollectLawsActivity.class, R.id.law_list_view, "没有法律法规", 2, 3, "law_id");
		empty(MyCollectLawCaseListActivity.class, R.id.my_collect_lawcase_list_view, "您还没有收藏法律案例", 3, 3,
				"law_case_id");
		empty(MyCollectKnowledgeListActivity.class, R.id.knowledge_list_view, "您还没有收藏法律知识", 4, 3,
				"knowledge_id");
	}

	@Test
	public void loggedOutUsersAreSentToLogin() {
		startWorkspace();
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		groupActivity().findViewById(R.id.layout_my_collects).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started(groupActivity()).getComponent().getClassName());
		Class<?>[] pages = { MyCollectLawyerListActivity.class, MyCollectLawsActivity.class,
				MyCollectKnowledgeListActivity.class, MyCollectLawCaseListActivity.class };
		for (Class<?> page : pages) {
			ShadowToast.reset();
			Activity list = open(new Intent(app(), page));
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), started(list).getComponent().getClassName());
		}
		// The logged-out path redirects before any list request is made.
		assertEquals(0, requests("getcollectlistbytype"));
	}

	@Test
	public void unreachableServerLeavesTheRetryLayout() {
		loginAs("zhangsan");
		// Setting http.proxyPort to 1 is what this test relies on to make the list requests fail.
		// Each list must then show retry with its rows hidden.
		System.setProperty("http.proxyPort", "1");
		int[] lists = { R.id.lawyer_list_view, R.id.law_list_view, R.id.knowledge_list_view,
				R.id.my_collect_lawcase_list_view };
		Class<?>[] pages = { MyCollectLawyerListActivity.class, MyCollectLawsActivity.class,
				MyCollectKnowledgeListActivity.class, MyCollectLawCaseListActivity.class };
		for (int i = 0; i < pages.length; i++) {
			FxListView list = open(new Intent(app(), pages[i])).findViewById(lists[i]);
			idleUntil(() -> list.retryLayout.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, list.listView.getVisibility());
		}
	}

	@Test
	public void aLawyerWithoutIntroIsListed() {
		// A lawyer with no intro still renders; the intro label is followed by nothing.
		CollectLawyerListView list = new CollectLawyerListView(Robolectric.buildActivity(Activity.class).setup().get());
		CollectLawyer lawyer = new CollectLawyer();
		lawyer.setLawyerName("刘洋");
		list.addToListView(new ArrayList<CollectLawyer>(Arrays.asList(lawyer)), FxListView.BOTTOM);
		assertEquals("简介：  ", row(list, 0).get("intro"));
	}

	// ---- helpers

	/** Waits for the page's item, adds it to the favourites and checks the stored row. */
	private void addFavourite(Activity page, int idView, int type, int typeId) {
		// Waiting for the id means the item has loaded before the click. Resetting toasts keeps an
		// earlier success toast from ending the wait early.
		idleUntil(() -> String.valueOf(typeId).equals(text(page, idView)));
		ShadowToast.reset();
		page.findViewById(R.id.favorite).performClick();
		idleUntil(() -> "收藏添加成功。".equals(ShadowToast.getTextOfLatestToast()));
		// Stored under member 2, the account the adding test logs in.
		assertNotNull(stored(2, type, typeId));
	}

	/**
	 * Opens a list of zhangsan's favourites, opens its first row's item, removes it there and
	 * checks the list no longer holds it when shown again; returns the detail page.
	 */
	private Activity removeFirst(Class<? extends Activity> listPage, int listId, int rowId, String key, int idView,
			int type) {
		// The list is built through a controller rather than open, so it can be paused while the
		// detail page runs and resumed afterwards to make it reload.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(listPage).setup();
		FxListView list = controller.get().findViewById(listId);
		idleUntil(() -> ids(list, key).size() == 10);
		String id = ids(list, key).get(0);
		rows(list).getView(0, null, list.listView).findViewById(rowId).performClick();
		Intent intent = started(controller.get());
		// isFavorite 1 is what makes the detail page hide favourite and show unfavourite, as
		// asserted below.
		assertEquals(1, intent.getIntExtra("isFavorite", 0));
		controller.pause();
		Activity detail = open(intent);
		idleUntil(() -> id.equals(text(detail, idView)));
		assertEquals(View.GONE, detail.findViewById(R.id.favorite).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.unfavorite).getVisibility());
		detail.findViewById(R.id.unfavorite).performClick();
		idleUntil(() -> "取消收藏成功。".equals(ShadowToast.getTextOfLatestToast()));
		// Member 1's row for this item must be gone from the store.
		assertNull(stored(1, type, Integer.parseInt(id)));
		// Reset so this success toast cannot satisfy a later wait.
		ShadowToast.reset();
		controller.resume();
		// After resume the list refills to ten without the removed id; the next favourite takes
		// its place.
		idleUntil(() -> ids(list, key).size() == 10 && !ids(list, key).contains(id));
		return detail;
	}

	private Activity openList(Class<? extends Activity> page, String title) {
		loginAs("zhangsan");
		Activity activity = open(new Intent(app(), page));
		assertEquals(title, text(activity, R.id.title));
		return activity;
	}

	/**
	 * First page newest first, more after the last favourite's id (then the eleventh's), then the
	 * end message.
	 */
	private void pages(FxListView list, String key, List<String> first, String eleventh, int tenthCollectId,
			int eleventhCollectId, String end) {
		idleUntil(() -> ids(list, key).size() == 10);
		assertEquals(first, ids(list, key));
		// The first request ends with an empty collectId, meaning no cursor.
		assertTrue(lastRequest().endsWith("&collectId="));
		list.footerLayout.performClick();
		idleUntil(() -> ids(list, key).size() == 11);
		assertEquals(eleventh, ids(list, key).get(10));
		assertTrue(lastRequest(), lastRequest().endsWith("&collectId=" + tenthCollectId));
		list.footerLayout.performClick();
		// The third request, after the eleventh favourite, returns nothing, so the end toast shows
		// and the footer hides.
		idleUntil(() -> end.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.footerLayout.getVisibility());
		assertTrue(lastRequest().endsWith("&collectId=" + eleventhCollectId));
	}

	private void refresh(Activity page, FxListView list, String key) {
		page.findViewById(R.id.refreshBtn).performClick();
		idleUntil(() -> ids(list, key).size() == 10);
		// A refresh drops the cursor back to empty and reloads the first ten.
		assertTrue(lastRequest().endsWith("&collectId="));
	}

	/** An empty list shows its message and the retry layout; retry shows a favourite stored meanwhile. */
	private void empty(Class<? extends Activity> page, int listId, String message, int type, int typeId, String key) {
		ShadowToast.reset();
		FxListView list = open(new Intent(app(), page)).findViewById(listId);
		// An empty list is reported by toast, so the wait is on the page's own message.
		idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.retryLayout.getVisibility());
		// nextId supplies the new row's collectId. The row belongs to member 2, the logged-in
		// account.
		server.store().add("collects", Api.obj("collectId", server.store().nextId("collects", "collectId"), "memberId", 2,
				"type", type, "typeId", typeId, "datetime", "2024-07-01 10:00:00"));
		list.retryTv.performClick();
		idleUntil(() -> ids(list, key).equals(Arrays.asList(String.valueOf(typeId))));
	}

	private Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			// The component class named by the intent is built with that same intent, so the
			// activity reads its extras.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// A condition that is always true gives pending work one pass before the activity is
			// returned.
			idleUntil(() -> true);
			return activity;
		} catch (ClassNotFoundException e) {
			// A class missing from the classpath fails the test instead of passing on a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stored favourite of a member, or null. */
	private JSONObject stored(int memberId, int type, int typeId) {
		// Only this member's rows are scanned, then matched on both type and typeId, because the
		// same typeId can occur under different kinds.
		for (JSONObject row : server.store().findAll("collects", "memberId", memberId)) {
			if (row.getIntValue("type") == type && row.getIntValue("typeId") == typeId) {
				return row;
			}
		}
		return null;
	}

	private String lastRequest() {
		String last = null;
		for (String request : server.requests()) {
			// Requiring & after the interface name stops a longer name with the same start from
			// matching. The last match wins, so the newest request is returned, or null if none
			// was made.
			if (request.contains("interface=getcollectlistbytype&")) {
				last = request;
			}
		}
		return last;
	}

	private int requests(String service) {
		int n = 0;
		for (String request : server.requests()) {
			// Counts requests to one interface, using the same & boundary as lastRequest.
			if (request.contains("interface=" + service + "&")) {
				n++;
			}
		}
		return n;
	}

	private static Map<?, ?> row(FxListView list, int position) {
		return (Map<?, ?>) rows(list).getItem(position);
	}

	private static List<String> ids(FxListView list, String key) {
		List<String> ids = new ArrayList<String>();
		ListAdapter rows = rows(list);
		for (int i = 0; i < rows.getCount(); i++) {
			// String.valueOf makes ids comparable as strings whatever type the row map holds.
			ids.add(String.valueOf(((Map<?, ?>) rows.getItem(i)).get(key)));
		}
		return ids;
	}

	private static ListAdapter rows(FxListView list) {
		// The list view wraps its adapter with header and footer views. Reading the wrapped
		// adapter counts only item rows.
		return ((HeaderViewListAdapter) list.listView.getAdapter()).getWrappedAdapter();
	}
}
