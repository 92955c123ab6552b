/*
 * Tests the public-question lists: my own questions, the questions a lawyer has answered, and the
 * public questions of a given member or lawyer. myAsks() and publicAsks() open the page and keep
 * its AskListView in the asks field, which the asserts read. The footer loads more, and the
 * refresh button fetches only questions newer than the top row. addAsk() and
 * refreshPutsANewAnswerFirst() place new rows in the server's store between loads, so a refresh
 * has something to find.
 */
package com.raltaro.fx.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.askActivities.MyAsksActivity;
import com.raltaro.fx.activities.askActivities.PublicAsksActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.views.listViews.AskListView;

import stubserver.Api;

/** D4 and D5: my public questions (a lawyer's: those he answered), and someone's public questions. */
public class MyAsksTest extends AskTestCase {

	/**
	 * Set by myAsks() or publicAsks(); it always points to the last list opened.
	 */
	private AskListView asks;

	private MyAsksActivity myAsks() {
		MyAsksActivity page = Robolectric.buildActivity(MyAsksActivity.class).setup().get();
		asks = (AskListView) page.findViewById(R.id.ask_list_view);
		return page;
	}

	private PublicAsksActivity publicAsks(String type, int id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicAsksActivity.class)
				.putExtra("type", type).putExtra("id", id).putExtra("paramName", name);
		PublicAsksActivity page = Robolectric.buildActivity(PublicAsksActivity.class, intent).setup().get();
		asks = (AskListView) page.findViewById(R.id.ask_list_view);
		return page;
	}

	private void addAsk(String title) {
		// Filed under member 1 with the current time, so it is newer than every listed row and a
		// refresh must put it first. Both callers use askId 100, and the answer added in
		// refreshPutsANewAnswerFirst points to it.
		server.store().add("asks", Api.obj("askId", 100, "memberId", 1, "title", title, "intro", "内容",
				"phone", "", "specialtyId", 23, "cityId", 674, "datetime", Api.now()));
	}

	@Test
	public void myQuestionsWithRefreshAndMore() {
		shenzhen();
		loginAs("zhangsan");
		MyAsksActivity page = myAsks();
		// The first page holds 10 of the member's 11 questions. "More" adds the last one and hides
		// the footer, and a further click gets the no-more toast.
		idleUntil(() -> asks.getAskListSize() == 10);
		assertEquals("我的公开咨询", text(page, R.id.title));
		assertEquals("借款合同没有约定利息能否主张利息", rowText(asks.listView, 0, R.id.title));
		assertEquals("zhangsan", rowText(asks.listView, 0, R.id.user_name));
		asks.footerLayout.performClick();
		idleUntil(() -> asks.getAskListSize() == 11);
		assertEquals("劳动合同到期不续签有补偿吗", rowText(asks.listView, 10, R.id.title));
		// A click on a hidden footer still runs its listener, which gives the no-more toast below.
		assertEquals(View.GONE, asks.footerLayout.getVisibility());
		expectToast("没有更多的咨询问题了", () -> asks.footerLayout.performClick());

		addAsk("我的新问题");
		expectToast("正在刷新", () -> click(page, R.id.refreshBtn));
		// The refresh adds just the new question at the top, making 12. A second refresh finds
		// nothing newer.
		idleUntil(() -> asks.getAskListSize() == 12);
		assertEquals("我的新问题", rowText(asks.listView, 0, R.id.title));
		expectToast("没有更新的咨询问题了", () -> click(page, R.id.refreshBtn));
	}

	@Test
	public void aRefreshWithFewOrNoNewerQuestionsKeepsMore() {
		shenzhen();
		loginAs("zhangsan");
		MyAsksActivity page = myAsks();
		idleUntil(() -> asks.getAskListSize() == 10);
		addAsk("我的新问题");
		expectToast("正在刷新", () -> click(page, R.id.refreshBtn));
		idleUntil(() -> asks.getAskListSize() == 11);
		// A refresh that found only one new row leaves the footer visible, so older rows can still
		// be loaded.
		assertEquals(View.VISIBLE, asks.footerLayout.getVisibility());

		// The same member's public list, opened after addAsk, starts with 10 of their 12
		// questions. A refresh with nothing newer keeps the footer, and "more" brings the count to
		// 12.
		PublicAsksActivity other = publicAsks(PublicAsksActivity.MEMBER, 1, "zhangsan");
		idleUntil(() -> asks.getAskListSize() == 10);
		expectToast("没有新的咨询问题", () -> click(other, R.id.refreshBtn));
		assertEquals(View.VISIBLE, asks.footerLayout.getVisibility());
		asks.footerLayout.performClick();
		idleUntil(() -> asks.getAskListSize() == 12);
	}

	@Test
	public void questionsALawyerAnswered() {
		shenzhen();
		loginAs("lawyer02");
		MyAsksActivity page = myAsks();
		idleUntil(() -> asks.getAskListSize() == 10);
		// lawyer02's list must be requested by member id 102, as the questions that lawyer
		// answered.
		assertTrue(server.requests().toString().contains("interface=getaskByLawyer&memberid=102&datetime="));
		assertEquals("房东不退押金怎么办", rowText(asks.listView, 0, R.id.title));
		assertEquals("zhangsan", rowText(asks.listView, 0, R.id.user_name));
		asks.footerLayout.performClick();
		idleUntil(() -> asks.getAskListSize() == 11);
		refreshPutsANewAnswerFirst(page);
	}

	/** Lawyer 102 answers one more question; the refresh shows it first and keeps the rest in order. */
	private void refreshPutsANewAnswerFirst(Activity page) {
		// Snapshots the current order; after the refresh the list must be this order with the new
		// question in front, going from 11 rows to 12.
		List<String> titles = titles();
		addAsk("律师新解答的问题");
		// The answer by member 102 on the added question is what puts that question in the
		// lawyer's list.
		server.store().add("answers", Api.obj("askAnswerId", 900, "askId", 100, "memberId", 102,
				"intro", "答复", "datetime", Api.now()));
		expectToast("正在刷新", () -> click(page, R.id.refreshBtn));
		idleUntil(() -> asks.getAskListSize() == 12);
		titles.add(0, "律师新解答的问题");
		assertEquals(titles, titles());
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < asks.getAskListSize(); i++) {
			titles.add(rowText(asks.listView, i, R.id.title));
		}
		return titles;
	}

	@Test
	public void loggedOutGoesToLoginAndNoQuestionsOffersRetry() {
		shenzhen();
		clearStarted();
		expectToast("请先登录", this::myAsks);
		assertStarted(LoginActivity.class);
		// Logged out, the page must not request the list at all.
		assertFalse(server.requests().toString().contains("getasklistBymemberId"));

		loginAs("lawyer04");
		// lawyer04 has no questions, so the page shows the empty toast and its retry row. The
		// retry shows the same toast again.
		expectToast("没有咨询问题", this::myAsks);
		assertEquals(View.VISIBLE, asks.retryLayout.getVisibility());
		expectToast("没有咨询问题", () -> asks.retryTv.performClick());
	}

	@Test
	public void aMembersPublicQuestionsWithRefreshAndMore() {
		shenzhen();
		// No login is needed; the title is built from the "paramName" extra.
		PublicAsksActivity page = publicAsks(PublicAsksActivity.MEMBER, 1, "zhangsan");
		idleUntil(() -> asks.getAskListSize() == 10);
		assertEquals("zhangsan的公开咨询", text(page, R.id.title));
		asks.footerLayout.performClick();
		idleUntil(() -> asks.getAskListSize() == 11);
		assertEquals(View.GONE, asks.footerLayout.getVisibility());
		expectToast("没有更多公开咨询问题", () -> asks.footerLayout.performClick());

		addAsk("新的公开问题");
		expectToast("正在刷新", () -> click(page, R.id.refreshBtn));
		idleUntil(() -> asks.getAskListSize() == 12);
		assertEquals("新的公开问题", rowText(asks.listView, 0, R.id.title));
		expectToast("没有新的咨询问题", () -> click(page, R.id.refreshBtn));
	}

	@Test
	public void aLawyersAnsweredQuestionsAndNoneOffersRetry() {
		shenzhen();
		PublicAsksActivity page = publicAsks(PublicAsksActivity.LAWYER, 102, "李娜");
		idleUntil(() -> asks.getAskListSize() == 10);
		assertEquals("李娜回复的公开咨询", text(page, R.id.title));
		assertEquals("房东不退押金怎么办", rowText(asks.listView, 0, R.id.title));
		asks.footerLayout.performClick();
		idleUntil(() -> asks.getAskListSize() == 11);
		// Only checks that the "more" request carries a datetime parameter for member 102.
		assertTrue(server.requests().toString().contains("interface=getaskByLawyer&memberid=102&datetime=20"));
		refreshPutsANewAnswerFirst(page);

		// Lawyer 104 has answered nothing, so the page shows its retry row.
		expectToast("没有公开咨询问题", () -> publicAsks(PublicAsksActivity.LAWYER, 104, "刘洋"));
		assertEquals(View.VISIBLE, asks.retryLayout.getVisibility());
	}
}
