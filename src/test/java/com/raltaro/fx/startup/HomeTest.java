/*
 * Robolectric tests of the home page shown inside WorkspaceActivity's tab host, with its lists
 * checked against the test server's store. startHome chooses city 674, starts the tab host and
 * waits until all five home blocks have rows. The tests then find rows with row, rowWithText and
 * rowTexts, click them, and check the started intent with opened. opened consumes the
 * application's next started activity, so each click that opens a page must be checked exactly
 * once and in click order.
 */
package com.raltaro.fx.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.MoreActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.askActivities.SquareActivity;
import com.raltaro.fx.activities.askActivities.SquareItemInfActivity;
import com.raltaro.fx.activities.caseActivities.CaseAllActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeSpotNewsActivity;
import com.raltaro.fx.activities.lawActivities.LawItemInfActivity;
import com.raltaro.fx.activities.lawActivities.LawsSpotNewsActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSpotNewsActivity;
import com.raltaro.fx.activities.lawyerActivities.RecommandLawyerActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.views.BottomToolbar;

/** A4, A6, A7: the home page's blocks and links, the five tabs, the device info. */
public class HomeTest extends ServerTestCase {

	@Test
	public void homeBlocksShowTheServersItemsOfTheCurrentCity() {
		MainActivity home = startHome();
		assertEquals("深圳市", text(home, R.id.cityTv));
		// info_layout rows are bare TextViews, hence textId 0; this first row is the hot knowledge
		// item that is later opened with knowledgeId 1.
		assertEquals("离婚财产分割的基本原则", rowTexts(home, R.id.info_layout, 0).get(0));
		// The order matters: homeLinksOpenTheirPages clicks these rows by index 0, 1 and 2 and
		// expects the laws, law cases and knowledge pages.
		assertEquals("[法律法规, 法律案例, 法律知识]", rowTexts(home, R.id.info_list_view, 0).toString());
		// newest asks of Shenzhen and its districts, newest knowledge, recommended Shenzhen lawyers
		assertEquals(newest("asks", "datetime", "title", true), rowTexts(home, R.id.ask_list_view, R.id.title));
		assertEquals(newest("knowledge", "date", "title", false), rowTexts(home, R.id.knowledge_news, R.id.title));
		assertEquals("[张伟, 李娜, 王强, 陈静]", rowTexts(home, R.id.recommand_lawyer, R.id.lawyer_name).toString());
		assertEquals("离婚纠纷、继承纠纷", rowTexts(home, R.id.recommand_lawyer, R.id.domain).get(0));
		// The lawyer request names the chosen city 674; this checks the logged request text, not
		// the rows.
		assertTrue(server.requests().toString().contains("interface=indexlawyer&cityId=674"));
	}

	@Test
	public void homeLinksOpenTheirPages() {
		// These rows are added before startHome so the page loads them: two hot entries point at
		// them, type 2 at law 900 and type 3 at law case 901.
		server.store().add("laws", JSON.parseObject("{\"lawsId\":900,\"title\":\"热点法规\"}"));
		server.store().add("lawCases", JSON.parseObject("{\"lawCaseId\":901,\"title\":\"热点案例\"}"));
		server.store().add("indexHot", JSON.parseObject("{\"hotId\":0,\"type\":2,\"id\":900}"));
		server.store().add("indexHot", JSON.parseObject("{\"hotId\":0,\"type\":3,\"id\":901}"));
		MainActivity home = startHome();

		row(home, R.id.recommand_lawyer, 0).performClick();
		Intent lawyer = opened(UserInfoActivity.class);
		assertEquals(1, JSON.parseObject(lawyer.getStringExtra("lawyer")).getIntValue("lawyerId"));
		// The profile is built from the very intent the click produced, which proves the lawyer
		// extra alone renders it; the label appends 律师 to the name.
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, lawyer).setup().get();
		assertEquals("张伟律师", text(profile, R.id.lawyer_name));
		idleUntil(() -> server.requests().toString().contains("GET http://www.app.example/LawyerImage/s_lawyer01.png"));

		rowWithText(home, R.id.info_layout, "热点法规").performClick();
		Intent law = opened(LawItemInfActivity.class);
		assertEquals(900, JSON.parseObject(law.getStringExtra("law")).getIntValue("lawsId"));
		assertEquals("热点法规", text(Robolectric.buildActivity(LawItemInfActivity.class, law).setup().get(), R.id.law_title));
		rowWithText(home, R.id.info_layout, "热点案例").performClick();
		// A hot law case passes only its id, as the string 901, while a hot law passes the whole
		// law as JSON.
		assertEquals("901", opened(LawCaseItemInfActivity.class).getStringExtra("lawCaseId"));
		rowWithText(home, R.id.info_layout, "离婚财产分割的基本原则").performClick();
		assertEquals("1", opened(KnowCaseItemInfActivity.class).getStringExtra("knowledgeId"));

		row(home, R.id.info_list_view, 0).performClick();
		opened(LawsSpotNewsActivity.class);
		row(home, R.id.info_list_view, 1).performClick();
		opened(LawCaseSpotNewsActivity.class);
		row(home, R.id.info_list_view, 2).performClick();
		opened(KnowledgeSpotNewsActivity.class);

		row(home, R.id.ask_list_view, 0).performClick();
		assertEquals(newestAskId(), opened(SquareItemInfActivity.class).getStringExtra("askId"));
		row(home, R.id.knowledge_news, 0).performClick();
		// The knowledge list row passes the whole item as JSON, unlike the hot row, which passes
		// only knowledgeId.
		String knowledge = opened(KnowCaseItemInfActivity.class).getStringExtra("knowledge");
		assertEquals(newest("knowledge", "date", "title", false).get(0), JSON.parseObject(knowledge).getString("title"));
		home.findViewById(R.id.more_knowledge).performClick();
		opened(KnowledgeSpotNewsActivity.class);

		// This link switches the tab host to the Square tab instead of starting a page, so opened
		// is not used here.
		home.findViewById(R.id.more_asks).performClick();
		assertTab(BottomToolbar.SQUARE, SquareActivity.class);
		groupActivity().onBackPressed();
		assertTab(BottomToolbar.HOME, MainActivity.class);
		home.findViewById(R.id.more_lawyer).performClick();
		assertTab(BottomToolbar.FINDLAWYER, RecommandLawyerActivity.class);
	}

	@Test
	public void bottomTabsSwitchPagesAndDeviceInfoIsSentOnce() {
		MainActivity home = startHome();
		WorkspaceActivity workspace = (WorkspaceActivity) WorkspaceActivity.group;
		workspace.findViewById(R.id.find_lawyer).performClick();
		assertTab(BottomToolbar.FINDLAWYER, RecommandLawyerActivity.class);
		workspace.findViewById(R.id.square).performClick();
		assertTab(BottomToolbar.SQUARE, SquareActivity.class);
		workspace.findViewById(R.id.entrust_case).performClick();
		assertTab(BottomToolbar.ENTRUST_CASE, CaseAllActivity.class);
		workspace.findViewById(R.id.more).performClick();
		assertTab(BottomToolbar.MORE, MoreActivity.class);
		Activity more = groupActivity();
		// Clicking the tab that is already selected keeps the same page instance.
		workspace.findViewById(R.id.more).performClick();
		assertSame(more, groupActivity());
		workspace.onBackPressed();
		assertTab(BottomToolbar.HOME, MainActivity.class);
		workspace.findViewById(R.id.entrust_case).performClick();
		// Leaving Home and coming back reuses the MainActivity that startHome built.
		workspace.findViewById(R.id.home).performClick();
		assertTab(BottomToolbar.HOME, MainActivity.class);
		assertSame(home, groupActivity());

		// a second tab host in the same run sends nothing more
		startWorkspace();
		// Each tab host sends getSysVersion, so the token occurs twice and splits the log text
		// into three pieces: "a getSysVersion b getSysVersion c" gives a, b and c. This holds
		// while the text does not end with the token, because split drops trailing empty pieces.
		idleUntil(() -> server.requests().toString().split("getSysVersion").length == 3);
		idleUntil(() -> server.store().list("statistics").size() > 0);
		assertEquals(1, server.store().list("statistics").size());
		assertEquals("1.0", server.store().list("statistics").get(0).getString("version"));
	}

	@Test
	public void theHomePageAskedForSelectsItsTabOnce() {
		// The setup matches startHome, but here the tab host is built with the goto extra, and its
		// controller is kept for pause, resume and newIntent.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		Intent home = new Intent(activity, WorkspaceActivity.class).putExtra("goto", "main");
		ActivityController<WorkspaceActivity> workspace = Robolectric.buildActivity(WorkspaceActivity.class, home).setup();
		idleUntil(() -> groupActivity() instanceof MainActivity && !appThreadRunning());
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		// A pause and resume with the same goto=main intent must not reselect Home, because the
		// extra is acted on only once.
		workspace.pause().resume();
		assertTab(BottomToolbar.MORE, MoreActivity.class);
		// a login asks the running tab host for the home page again
		workspace.newIntent(new Intent(activity, WorkspaceActivity.class).putExtra("goto", "main"));
		assertTab(BottomToolbar.HOME, MainActivity.class);
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		assertTab(BottomToolbar.MORE, MoreActivity.class);
	}

	private MainActivity startHome() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		startWorkspace();
		MainActivity home = (MainActivity) groupActivity();
		// The blocks fill asynchronously; waiting for rows in all five keeps the callers from
		// reading empty lists.
		idleUntil(() -> ((ViewGroup) home.findViewById(R.id.recommand_lawyer)).getChildCount() > 0
				&& ((ViewGroup) home.findViewById(R.id.ask_list_view)).getChildCount() > 0
				&& ((ViewGroup) home.findViewById(R.id.knowledge_news)).getChildCount() > 0
				&& ((ViewGroup) home.findViewById(R.id.info_list_view)).getChildCount() > 0
				&& ((ViewGroup) home.findViewById(R.id.info_layout)).getChildCount() > 0);
		return home;
	}

	/** Titles of a collection's five newest rows (asks: of Shenzhen, 674 and its districts 675-677). */
	private List<String> newest(String collection, String timeKey, String key, boolean shenzhen) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : server.store().list(collection)) {
			// fastjson's getIntValue gives 0 for a missing cityId, so such rows are dropped when
			// shenzhen is true.
			int city = row.getIntValue("cityId");
			if (!shenzhen || (city >= 674 && city <= 677)) {
				rows.add(row);
			}
		}
		// The sort is newest first by plain string comparison, so the stored times must sort as
		// text in time order; "9" would sort after "10".
		rows.sort((a, b) -> b.getString(timeKey).compareTo(a.getString(timeKey)));
		List<String> values = new ArrayList<String>();
		for (JSONObject row : rows.subList(0, Math.min(5, rows.size()))) {
			values.add(row.getString(key));
		}
		return values;
	}

	private String newestAskId() {
		// The ask is found by its title, so that title must name one ask; an empty list from
		// newest throws at get(0).
		return server.store().find("asks", "title", newest("asks", "datetime", "title", true).get(0)).getString("askId");
	}

	private static View row(Activity page, int listId, int index) {
		return ((ViewGroup) page.findViewById(listId)).getChildAt(index);
	}

	private static View rowWithText(Activity page, int listId, String text) {
		ViewGroup list = (ViewGroup) page.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every child is cast to TextView, so this suits only blocks whose rows are bare
			// TextViews, such as info_layout.
			if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The text of each row of a home block (textId 0: the row itself is the text). */
	private static List<String> rowTexts(Activity page, int listId, int textId) {
		ViewGroup list = (ViewGroup) page.findViewById(listId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row that is itself a TextView is read directly; otherwise the label with id textId
			// inside it is read.
			TextView tv = (TextView) (row instanceof TextView ? row : row.findViewById(textId));
			texts.add(tv.getText().toString());
		}
		return texts;
	}

	private static Intent opened(Class<?> page) {
		// If nothing was started, this is null and getComponent throws, which fails the test.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void assertTab(int tab, Class<?> page) {
		// The page shown in the tab host and the bottom bar's selected id must both match.
		assertEquals(page, groupActivity().getClass());
		assertEquals(tab, WorkspaceActivity.bottomBar.getSelectedItemId());
	}
}
