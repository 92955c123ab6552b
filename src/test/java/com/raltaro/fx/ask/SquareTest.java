/*
 * Tests of the question square, the second tab of WorkspaceActivity. openSquare() clicks the tab,
 * waits until the square is the group's activity, and keeps it in the square and asks fields for
 * the steps that follow. addAsk() puts a question into the stub server's store, so a refresh or
 * retry has something new to find. The tests cover paging and refresh, an empty city with retry,
 * the row and avatar clicks, and which entries show for a guest and for a lawyer.
 */
package com.raltaro.fx.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.askActivities.AskActivity;
import com.raltaro.fx.activities.askActivities.MyAsksActivity;
import com.raltaro.fx.activities.askActivities.SquareActivity;
import com.raltaro.fx.activities.askActivities.SquareItemInfActivity;
import com.raltaro.fx.activities.consultAcitivies.MyConsultActivity;
import com.raltaro.fx.activities.lawyerActivities.RecommandLawyerActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.views.listViews.AskListView;


import stubserver.Api;

/** D1: the question square (tab 2). */
public class SquareTest extends AskTestCase {

	/**
	 * Set by openSquare(). Later steps keep using these fields after the tabs are switched, which
	 * works only while the tab shows the same activity again.
	 */
	private SquareActivity square;
	private AskListView asks;

	private void openSquare() {
		startWorkspace();
		WorkspaceActivity.bottomBar.getSquareItem().performClick();
		idleUntil(() -> groupActivity() instanceof SquareActivity);
		square = (SquareActivity) groupActivity();
		asks = (AskListView) square.findViewById(R.id.ask_list_view);
	}

	/**
	 * Adds question 100 by member 2, dated now, so that it sorts first in a newest-first list.
	 */
	private void addAsk(int cityId, String title) {
		server.store().add("asks", Api.obj("askId", 100, "memberId", 2, "title", title, "intro", "内容",
				"phone", "", "specialtyId", 23, "cityId", cityId, "datetime", Api.now()));
	}

	@Test
	public void cityQuestionsNewestFirstWithMoreAndRefresh() {
		shenzhen();
		openSquare();
		idleUntil(() -> asks.getAskListSize() == 10);
		// The first page is requested for the chosen city, 674.
		assertTrue(server.requests().toString().contains("interface=asklist&cityId=674"));
		assertEquals("继承遗产需要办理哪些手续", rowText(asks.listView, 0, R.id.title));
		// The top row's asker has no account, so it shows the guest label. The last test's avatar
		// click on this row gives the matching toast.
		assertEquals("游客用户", rowText(asks.listView, 0, R.id.user_name));
		assertEquals("共有2条回复", rowText(asks.listView, 2, R.id.lawer_answer));

		asks.footerLayout.performClick();
		// "More" appends the remaining 4 questions to the first 10. A second click finds nothing,
		// toasts and hides the footer.
		idleUntil(() -> asks.getAskListSize() == 14);
		assertEquals("劳动合同到期不续签有补偿吗", rowText(asks.listView, 13, R.id.title));
		expectToast("没有更多的咨询问题", () -> asks.footerLayout.performClick());
		assertEquals(View.GONE, asks.footerLayout.getVisibility());

		// The question is stored under city 677, yet it appears at the top of the list loaded for
		// 674.
		addAsk(677, "新来的问题");
		// Refresh puts the new question first: 14 + 1 = 15. A second refresh finds none and says
		// so.
		expectToast("正在刷新", () -> square.findViewById(R.id.text_refresh_icon).performClick());
		idleUntil(() -> asks.getAskListSize() == 15);
		assertEquals("新来的问题", rowText(asks.listView, 0, R.id.title));
		expectToast("没有新的咨询问题", () -> square.findViewById(R.id.text_refresh_icon).performClick());
	}

	@Test
	public void emptyCityOffersRetryAndChangedCityReloads() {
		chooseCity(shenzhen(), 701);
		// openSquare runs inside expectToast because the "no questions" toast appears while the
		// tab opens.
		expectToast("没有咨询问题", this::openSquare);
		assertEquals(View.VISIBLE, asks.retryLayout.getVisibility());

		// City 701's retry picks up a question stored under 702, and the list then becomes
		// visible.
		addAsk(702, "长沙的问题");
		asks.retryTv.performClick();
		idleUntil(() -> asks.getAskListSize() == 1);
		assertEquals(View.VISIBLE, asks.listView.getVisibility());

		chooseCity(square, 674);
		WorkspaceActivity.bottomBar.getHomeItem().performClick();
		WorkspaceActivity.bottomBar.getSquareItem().performClick();
		// The wait is for more than 1 because the list still holds the old city's single row until
		// the reload replaces it.
		idleUntil(() -> asks.getAskListSize() > 1);
		assertTrue(server.requests().toString().contains("interface=asklist&cityId=674"));
		assertEquals("the other city's question is gone", 10, asks.getAskListSize());
		assertEquals("继承遗产需要办理哪些手续", rowText(asks.listView, 0, R.id.title));
	}

	@Test
	public void rowOpensQuestionAvatarOpensProfileGuestHasNone() {
		shenzhen();
		openSquare();
		idleUntil(() -> asks.getAskListSize() == 10);
		clearStarted();
		row(asks.listView, 0).findViewById(R.id.ask_item).performClick();
		Intent question = started();
		assertEquals(SquareItemInfActivity.class.getName(), question.getComponent().getClassName());
		// The top row opens question 6's detail page, with the id passed as a String.
		assertEquals("6", question.getStringExtra("askId"));

		row(asks.listView, 2).findViewById(R.id.user_img).performClick();
		Intent profile = started();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The avatar in row 2 opens the profile of member 2.
		assertEquals("2", profile.getStringExtra("memberId"));

		expectToast("该用户为游客用户", () -> row(asks.listView, 0).findViewById(R.id.user_img).performClick());
	}

	@Test
	public void entriesByRole() {
		shenzhen();
		openSquare();
		// A guest sees no "my asks" block.
		assertEquals(View.GONE, square.findViewById(R.id.layout_my_asks).getVisibility());
		clearStarted();
		square.findViewById(R.id.public_ask).performClick();
		Intent ask = started();
		assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
		// Public asking starts AskActivity with type 0. The question page's answer button uses
		// type 1.
		assertEquals(0, ask.getIntExtra("type", -1));
		square.findViewById(R.id.ask_lawyer).performClick();
		// "Ask a lawyer" switches the tab group to the lawyer list and moves the bottom bar's
		// selection to item 1.
		assertTrue(groupActivity() instanceof RecommandLawyerActivity);
		assertEquals(1, WorkspaceActivity.bottomBar.getSelectedItemId());

		loginAs("lawyer01");
		// Clicking the square tab again after logging in as a lawyer shows the my-asks entries and
		// hides the ask block.
		WorkspaceActivity.bottomBar.getSquareItem().performClick();
		assertEquals(View.VISIBLE, square.findViewById(R.id.layout_my_asks).getVisibility());
		assertEquals(View.GONE, square.findViewById(R.id.layout_ask).getVisibility());
		square.findViewById(R.id.my_asks).performClick();
		assertStarted(MyAsksActivity.class);
		square.findViewById(R.id.my_consults).performClick();
		assertStarted(MyConsultActivity.class);
	}
}
