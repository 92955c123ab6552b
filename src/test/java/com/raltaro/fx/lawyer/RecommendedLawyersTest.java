/*
 * Tests tab 1's recommended lawyers for the chosen city. The list loads page by page through
 * getRecommendLawyerByCityId, and a row opens the profile. A change of city reloads the same page
 * instance, and an empty or failing answer shows the retry layout.
 */
package com.raltaro.fx.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;

import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.lawyerActivities.RecommandLawyerActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;

/** F1: recommended lawyers of my city (tab 1). */
public class RecommendedLawyersTest extends LawyerTestCase {

	@Test
	public void myCitysRecommendedLawyersPageByPageAndARowOpensTheProfile() {
		// Lawyers 13 to 20 copy seed lawyer 5, with integral 100 - id, that is 87 down to 80. They
		// are expected after the city's four seed lawyers, in id order.
		for (int id = 13; id <= 20; id++) {
			addLawyer(5, id, "integral", 100 - id);
		}
		RecommandLawyerActivity page = openLawyerTab(674);
		idleUntil(() -> names(page).size() == 10);
		assertEquals(Arrays.asList("张伟 律师", "李娜 律师", "王强 律师", "陈静 律师", "律师13 律师", "律师14 律师",
				"律师15 律师", "律师16 律师", "律师17 律师", "律师18 律师"), names(page));
		// Exactly one request was sent for page 1 of city 674.
		assertEquals(1, requests("interface=getRecommendLawyerByCityId&cityId=674&page=1").size());

		listOf(page).footerLayout.performClick();
		idleUntil(() -> names(page).size() == 12);
		assertEquals(Arrays.asList("律师19 律师", "律师20 律师"), names(page).subList(10, 12));
		// Page 3 is empty: the no-more toast shows, the footer hides, and the twelve rows stay.
		listOf(page).footerLayout.performClick();
		idleUntilToast("没有推荐律师");
		assertEquals(1, requests("cityId=674&page=3").size());
		assertEquals(View.GONE, listOf(page).footerLayout.getVisibility());
		assertEquals(12, names(page).size());

		// Row 1 opens member 102.
		clickRow(page, 1);
		Intent profile = started(page);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("102", profile.getStringExtra("lawyerMemberId"));
	}

	@Test
	public void anotherCurrentCityReloadsTheListWithItsLawyersOnly() {
		RecommandLawyerActivity page = openLawyerTab(674);
		idleUntil(() -> names(page).size() == 4);
		// The current city becomes 601 from the tab page. Going home and back to the tab makes the
		// tab reload for it.
		chooseCity(page, 601);
		WorkspaceActivity.bottomBar.getHomeItem().performClick();
		idleUntil(() -> groupActivity() instanceof MainActivity);
		WorkspaceActivity.bottomBar.getFindLawyerItem().performClick();
		idleUntil(() -> requests("getRecommendLawyerByCityId&cityId=601&page=1").size() == 1);
		// The list is shown again only after the reload, so waiting on it avoids reading stale
		// rows.
		idleUntil(() -> listOf(page).listView.getVisibility() == View.VISIBLE);
		assertSame(page, groupActivity());
		assertEquals(Arrays.asList("赵磊 律师"), names(page));
	}

	@Test
	public void noRecommendedLawyersOrNoServerShowsTheRetryLayout() {
		// City 703 has no recommended lawyers, so the first load gives the empty toast.
		RecommandLawyerActivity page = openLawyerTab(703);
		idleUntilToast("没有推荐律师");
		assertEquals(View.VISIBLE, listOf(page).retryLayout.getVisibility());

		server.stop();
		listOf(page).retryTv.performClick();
		idleUntilToast("查询失败");
		assertEquals(View.VISIBLE, listOf(page).retryLayout.getVisibility());
		// After the failed retry the list itself stays hidden.
		assertEquals(View.GONE, listOf(page).listView.getVisibility());
	}
}
