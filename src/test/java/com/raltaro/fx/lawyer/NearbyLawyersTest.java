/*
 * Tests the nearby-lawyer map and list. Opening the map from the lawyer tab makes the location fix
 * send a getLawyerByLongAndLat request, and the map's second overlay then holds one item per
 * lawyer found. Overlay items and markers are read by reflection, and taps go straight to the
 * overlay's onTap. The location is steered by the location.latitude and location.longitude system
 * properties, which every test that sets them clears in finally. Other tests cover the range
 * spinner, the list page built from the map's lawyers, navigation between title tabs and back, and
 * a destroyed map ignoring later fixes.
 */
package com.raltaro.fx.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.lawyerActivities.NearbyLawyerListActivity;
import com.raltaro.fx.activities.lawyerActivities.RecommandLawyerActivity;
import com.raltaro.fx.activities.lawyerActivities.SearchLawyersActivity;
import com.raltaro.fx.activities.lawyerActivities.SearchNearbyActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.domain.LawyerOverlay;

/** F3 and F4: lawyers near me on the map (fix from the location stand-in, default in Shenzhen) and as a list. */
public class NearbyLawyersTest extends LawyerTestCase {

	@Test
	public void theFixSearchesAndEachLawyerGetsHisBalloonThatOpensHisProfile() {
		SearchNearbyActivity map = openMap();
		// Two lawyers lie within the default range around the default fix.
		idleUntilToast("查询到2个附近的律师");
		// The coordinates are the fix with no property set, and range=1 is the first range. Only
		// the text up to datetime= is matched, so its value is not checked.
		assertTrue(requests("interface=getLawyerByLongAndLat&longs=114.0579&lat=22.5431&range=1&datetime=").size() > 0);
		List<OverlayItem> items = items(map);
		assertEquals(2, items.size());
		assertEquals("张伟", ReflectionHelpers.getField(items.get(0), "title"));
		Drawable chief = marker(items.get(0));
		// The first lawyer's marker does not come from a resource id (-1); it is a bitmap made
		// from the red balloon.
		assertEquals(-1, shadowOf(chief).getCreatedFromResId());
		assertTrue(shadowOf(((BitmapDrawable) chief).getBitmap()).getDescription().contains("balloon_red_fw"));
		assertEquals(R.drawable.balloon_green_fw, shadowOf(marker(items.get(1))).getCreatedFromResId());

		// Tapping the second item opens the profile of member 102, passed as a string extra.
		tap(map, items.get(1));
		Intent profile = started(map);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("102", profile.getStringExtra("lawyerMemberId"));
	}

	@Test
	public void anotherRangeSearchesAgainAndTheMapHoldsOnlyItsLawyers() {
		// Lawyer 13 copies seed lawyer 3 as a paying lawyer placed next to the default fix, so the
		// first search already finds three.
		addLawyer(3, 13, "isPay", 1, "longitude", 114.058, "latitude", 22.544);
		SearchNearbyActivity map = openMap();
		idleUntilToast("查询到3个附近的律师");
		((Spinner) map.findViewById(R.id.spRange)).setSelection(4);
		idleUntilToast("查询到7个附近的律师");
		assertTrue(requests("longs=114.0579&lat=22.5431&range=20&datetime=").size() > 0);
		List<OverlayItem> items = items(map);
		Map<String, Integer> balloons = new HashMap<String, Integer>();
		// Markers are keyed by title, so the colours are checked whatever the item order.
		for (OverlayItem item : items) {
			balloons.put(ReflectionHelpers.getField(item, "title"), shadowOf(marker(item)).getCreatedFromResId());
		}
		assertEquals(7, items.size());
		// The paying lawyer gets the golden balloon, the first seed lawyer keeps its bitmap marker
		// (-1), the second gets green and the rest blue.
		assertEquals(R.drawable.balloon_golden_fw, (int) balloons.get("律师13"));
		assertEquals(-1, (int) balloons.get("张伟"));
		assertEquals(R.drawable.balloon_green_fw, (int) balloons.get("李娜"));
		for (String blue : new String[] { "王强", "刘洋", "陈静", "杨帆" }) {
			assertEquals(blue, R.drawable.balloon_blue_fw, (int) balloons.get(blue));
		}
		assertEquals("王强", ReflectionHelpers.getField(items.get(6), "title"));
		tap(map, items.get(6));
		// The seventh item opens member 103.
		assertEquals("103", started(map).getStringExtra("lawyerMemberId"));
	}

	@Test
	public void noLawyerNearbyLeavesNothingToList() {
		// The fix is far from every seeded lawyer; finally clears it so later tests get the
		// default fix again.
		System.setProperty("location.latitude", "25.0");
		System.setProperty("location.longitude", "110.0");
		try {
			SearchNearbyActivity map = openMap();
			idleUntilToast("没有查询到附近的律师");
			// With nothing found, the list button only shows a toast and starts no page.
			map.findViewById(R.id.show_as_list).performClick();
			assertEquals("没有可显示的律师", toast());
			assertNull(started(map));
		} finally {
			System.clearProperty("location.latitude");
			System.clearProperty("location.longitude");
		}
	}

	@Test
	public void titleTabsAndBackLeadWhereTheCodeSays() {
		SearchNearbyActivity map = openMap();
		// The group's LocalActivityManager keeps pages by id, so assertSame can compare the very
		// instances.
		LocalActivityManager manager = WorkspaceActivity.group.getLocalActivityManager();
		Activity recommend = manager.getActivity(RecommandLawyerActivity.activityId);
		// Back from the map returns to the recommend page that opened it, reusing that instance.
		WorkspaceActivity.group.onBackPressed();
		assertSame(recommend, groupActivity());
		assertEquals(RecommandLawyerActivity.activityId, manager.getCurrentId());

		// The title tabs switch between existing pages; the map is reused each time rather than
		// rebuilt.
		recommend.findViewById(R.id.search_nearby).performClick();
		assertSame(map, groupActivity());
		map.findViewById(R.id.search_lawyer).performClick();
		assertTrue(groupActivity() instanceof SearchLawyersActivity);
		groupActivity().findViewById(R.id.search_nearby).performClick();
		assertSame(map, groupActivity());
		map.findViewById(R.id.recLawyer).performClick();
		assertSame(recommend, groupActivity());

		// back from the map when the page it came from is gone: the home page
		recommend.findViewById(R.id.search_nearby).performClick();
		// Once the recommend page is destroyed, back from the map falls to the home page under the
		// id MainActivity.
		manager.destroyActivity(RecommandLawyerActivity.activityId, true);
		WorkspaceActivity.group.onBackPressed();
		assertTrue(groupActivity() instanceof MainActivity);
		assertEquals("MainActivity", manager.getCurrentId());
	}

	@Test
	public void aClosedMapNoLongerHearsTheLocationClient() {
		SearchNearbyActivity map = openMap();
		// The wait also requires appThreadRunning to report false, so no search is in flight when
		// the map is destroyed.
		idleUntil(() -> "查询到2个附近的律师".equals(toast()) && !appThreadRunning());
		WorkspaceActivity.group.getLocalActivityManager().destroyActivity(SearchNearbyActivity.activityId, true);
		System.setProperty("location.latitude", "22.6");
		try {
			// A new fix is requested after the map is destroyed; the map's stored latitude must
			// stay at the old value.
			FxApp.getInstance().mLocationClient.requestLocation();
			idleUntil(() -> true);
			assertEquals(22.5431, ((LocationData) ReflectionHelpers.getField(map, "myLocationData")).latitude, 0);
		} finally {
			System.clearProperty("location.latitude");
		}
	}

	@Test
	public void theListShowsTheMapsLawyersByDistanceAndMoreFromTheServer() {
		for (int k = 1; k <= 6; k++) {
			// Six copies of seed lawyer 6 sit on the fix's longitude, 0.01 to 0.06 degrees north,
			// so their distances grow in id order and interleave with the seeds.
			addLawyer(6, 12 + k, "longitude", 114.0579, "latitude", 22.5431 + 0.01 * k);
		}
		SearchNearbyActivity map = openMap();
		idleUntilToast("查询到2个附近的律师");
		((Spinner) map.findViewById(R.id.spRange)).setSelection(4);
		idleUntilToast("查询到10个附近的律师");
		map.findViewById(R.id.show_as_list).performClick();
		Intent intent = started(map);
		assertEquals(NearbyLawyerListActivity.class.getName(), intent.getComponent().getClassName());
		// The list receives the range as a string and the map's lawyers as JSON text that already
		// carries each distance.
		assertEquals("20", intent.getStringExtra("range"));
		assertTrue(intent.getStringExtra("lawyerList").contains("\"distance\":0.3022"));
		Activity list = Robolectric.buildActivity(NearbyLawyerListActivity.class, intent).setup().get();
		// Rows follow distance, and the new lawyers 13 to 18 interleave with the seed lawyers.
		assertEquals(Arrays.asList("张伟 律师", "李娜 律师", "律师13 律师", "律师14 律师", "陈静 律师", "律师15 律师",
				"杨帆 律师", "律师16 律师", "律师17 律师", "律师18 律师"), names(list));
		// The nearby list hides its refresh button.
		assertEquals(View.GONE, list.findViewById(R.id.refreshBtn).getVisibility());

		listOf(list).footerLayout.performClick();
		idleUntil(() -> names(list).size() == 12);
		// More rows are asked for with the last shown lawyer's id, 18, instead of a page number.
		assertEquals(1, requests("longs=114.0579&lat=22.5431&range=20&lawyerId=18").size());
		assertEquals(Arrays.asList("刘洋 律师", "王强 律师"), names(list).subList(10, 12));
		listOf(list).footerLayout.performClick();
		idleUntilToast("附近没有更多的律师");
		// The next request carries lawyerId=3, the id of the last row now shown. Its empty answer
		// gives the no-more toast and hides the footer.
		assertEquals(1, requests("range=20&lawyerId=3").size());
		assertEquals(View.GONE, listOf(list).footerLayout.getVisibility());

		clickRow(list, 0);
		// Row 0 opens member 101.
		assertEquals("101", started(list).getStringExtra("lawyerMemberId"));
	}

	/** Opens the map from tab 1's title tab 附近. */
	private SearchNearbyActivity openMap() {
		openLawyerTab(674).findViewById(R.id.search_nearby).performClick();
		idleUntil(() -> groupActivity() instanceof SearchNearbyActivity);
		return (SearchNearbyActivity) groupActivity();
	}

	private static MapView mapView(Activity map) {
		return (MapView) map.findViewById(R.id.bmapsView);
	}

	private static List<OverlayItem> items(Activity map) {
		// The lawyer overlay is the map's second overlay, and its items list is read by
		// reflection.
		return ReflectionHelpers.getField(mapView(map).getOverlays().get(1), "items");
	}

	private static Drawable marker(OverlayItem item) {
		return ReflectionHelpers.getField(item, "marker");
	}

	/** A tap on the item's point, as the map hands it to the lawyer overlay. */
	private static void tap(Activity map, OverlayItem item) {
		LawyerOverlay overlay = (LawyerOverlay) mapView(map).getOverlays().get(1);
		// onTap is given the item's own point, as the map passes a tap on that point to the
		// overlay.
		overlay.onTap(ReflectionHelpers.getField(item, "point"), mapView(map));
	}
}
