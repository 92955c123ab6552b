/*
 * Tests choosing the city. At first start CitySelectorActivity stores the choice as setting 0 and
 * the app's current city, then starts the tab host. For a logged-in member it stores setting 1 and
 * returns a result; the tab host then reloads the home page, and later requests carry the new
 * city. The other tests drive CascadeCitySelector, the province, city and town spinners of the
 * forms, checking their items, the city id they yield and their defaults.
 */
package com.raltaro.fx.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.CitySelectorActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.MoreActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.activities.caseActivities.CaseSearchActivity;
import com.raltaro.fx.activities.lawyerActivities.SearchLawyersActivity;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.views.CascadeCitySelector;

/** A8, A9: choosing my city, and the region picker of the forms. */
public class CityTest extends ServerTestCase {

	@Test
	public void cityChosenAtFirstStartBecomesTheAppsCity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The selector can list provinces only after basic data is loaded.
		loadBasicData(activity);
		// as the loading screen opens it when no city is set
		CitySelectorActivity selector = Robolectric.buildActivity(CitySelectorActivity.class).setup().get();
		assertEquals("未选择", text(selector, R.id.current_city));
		assertEquals("[请选择, 北京, 广东省, 湖南省]", items(selector, R.id.province_sp).toString());
		// Confirming with nothing selected only shows a toast and leaves the current city unset.
		selector.findViewById(R.id.sure_btn).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		assertNull(FxApp.getInstance().getCurrentCity());

		// Choosing a province fills the city spinner with that province's cities only.
		select(selector, R.id.province_sp, "广东省");
		assertEquals("[请选择, 广州市, 深圳市]", items(selector, R.id.city_sp).toString());
		select(selector, R.id.city_sp, "深圳市");
		selector.findViewById(R.id.sure_btn).performClick();
		assertEquals(674, UserSettingDao.getSetting(selector, 0).getCity().getCityID());
		assertEquals(674, FxApp.getInstance().getCurrentCity().getCityID());
		// At first start the selector finishes and starts the tab host itself.
		assertTrue(selector.isFinishing());
		Intent next = shadowOf(selector).getNextStartedActivity();
		assertEquals(WorkspaceActivity.class.getName(), next.getComponent().getClassName());
		// a page opened over the tab host and closed again leaves the tab host's page as it was
		ActivityController<WorkspaceActivity> workspace = Robolectric.buildActivity(WorkspaceActivity.class, next).setup();
		idleUntil(() -> groupActivity() instanceof MainActivity);
		WorkspaceActivity.bottomBar.getMoreItem().performClick();
		groupActivity().findViewById(R.id.law).performClick();
		// Pausing and resuming the tab host, as when a page opened over it closes, must keep the
		// More page rather than switching back to home.
		workspace.pause().resume();
		assertTrue(groupActivity() instanceof MoreActivity);
	}

	@Test
	public void memberChoosesHisCityFromHomeAndTheTabsReadIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		// With a member logged in, the selector saves to the member's setting, 1, instead of 0.
		loginAs("zhangsan");
		ActivityController<WorkspaceActivity> workspace = Robolectric.buildActivity(WorkspaceActivity.class).setup();
		idleUntil(() -> groupActivity() instanceof MainActivity);
		MainActivity home = (MainActivity) groupActivity();
		assertEquals("深圳市", text(home, R.id.cityTv));

		home.findViewById(R.id.cityTv).performClick();
		// The click is recorded on the application, so the intent is read there.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CitySelectorActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<CitySelectorActivity> controller = Robolectric.buildActivity(CitySelectorActivity.class, open);
		// A calling activity makes the selector act as started for a result: it sets RESULT_OK and
		// finishes without starting the tab host.
		shadowOf(controller.get()).setCallingActivity(workspace.get().getComponentName());
		CitySelectorActivity selector = controller.setup().get();
		// the current city is preselected
		assertEquals("深圳市", text(selector, R.id.current_city));
		assertEquals("深圳市", ((Spinner) selector.findViewById(R.id.city_sp)).getSelectedItem().toString());
		select(selector, R.id.province_sp, "湖南省");
		select(selector, R.id.city_sp, "长沙市");
		selector.findViewById(R.id.sure_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertTrue(selector.isFinishing());
		assertNull(shadowOf(selector).getNextStartedActivity());
		// the member's own setting; the app's initial city stays
		assertEquals(701, UserSettingDao.getSetting(selector, 1).getCity().getCityID());
		assertEquals(674, UserSettingDao.getSetting(selector, 0).getCity().getCityID());

		// The tab host rereads the city on resume.
		workspace.pause().resume();
		assertEquals("长沙市", text(home, R.id.cityTv));
		// the home page reloads the city's blocks: Changsha has one recommended lawyer and no asks
		ViewGroup lawyers = (ViewGroup) home.findViewById(R.id.recommand_lawyer);
		idleUntil(() -> lawyers.getChildCount() == 1);
		assertEquals("徐明", ((TextView) lawyers.getChildAt(0).findViewById(R.id.lawyer_name)).getText().toString());
		idleUntil(() -> ((ViewGroup) home.findViewById(R.id.ask_list_view)).getChildCount() == 0);
		assertTrue(server.requests().toString().contains("interface=IndexAskByCityId&cityId=701"));
		// the start-up requests (device info, version) are answered before the mark
		idleUntil(() -> !appThreadRunning());
		int before = server.requests().size();
		workspace.get().findViewById(R.id.find_lawyer).performClick();
		workspace.get().findViewById(R.id.square).performClick();
		// The lawyer and square tabs send at least two requests, and each must carry the new city.
		idleUntil(() -> server.requests().size() >= before + 2);
		for (String request : server.requests().subList(before, server.requests().size())) {
			assertTrue(request, request.contains("cityId=701"));
		}
	}

	@Test
	public void regionPickerFillsProvinceCityAndTownFromTheStoredCities() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		WorkspaceActivity workspace = startWorkspace();
		workspace.findViewById(R.id.entrust_case).performClick();
		groupActivity().findViewById(R.id.search_cases).performClick();
		CaseSearchActivity search = (CaseSearchActivity) groupActivity();
		// Form pickers start with an unlimited entry instead of a please-choose one.
		assertEquals("[不限, 北京, 广东省, 湖南省]", items(search, R.id.province).toString());
		select(search, R.id.province, "广东省");
		assertEquals("[不限, 广州市, 深圳市]", items(search, R.id.city).toString());
		select(search, R.id.city, "深圳市");
		assertEquals("[不限, 福田区, 南山区, 罗湖区]", items(search, R.id.town).toString());
		// The search takes the deepest chosen level: the city's id until a town is chosen, then
		// the town's id, and empty after reset.
		assertEquals("674", searchedCityId(search));
		select(search, R.id.town, "南山区");
		assertEquals("676", searchedCityId(search));
		search.findViewById(R.id.reset_btn).performClick();
		// The reset shows in the search only after the main looper runs.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", searchedCityId(search));

		// the lawyer search starts at the user's province and city
		workspace.findViewById(R.id.find_lawyer).performClick();
		groupActivity().findViewById(R.id.search_lawyer).performClick();
		// The looper runs so the form's default province and city are applied before they are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		SearchLawyersActivity lawyers = (SearchLawyersActivity) groupActivity();
		assertEquals("广东省", ((Spinner) lawyers.findViewById(R.id.province_sp)).getSelectedItem().toString());
		assertEquals("深圳市", ((Spinner) lawyers.findViewById(R.id.city_sp)).getSelectedItem().toString());
	}

	@Test
	public void regionPickerSkipsTheLevelsWithoutASpinner() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		Map<String, String> options = new HashMap<String, String>();
		options.put("show_user_city_by_default", "true");
		Spinner province = new Spinner(activity);
		// Only the province spinner is given; the null city and town spinners are skipped, and the
		// option preselects the user's province.
		new CascadeCitySelector(activity, province, null, null, options);
		assertEquals("广东省", province.getSelectedItem().toString());
		// Without a province spinner or options, the city id is -1.
		assertEquals(-1, new CascadeCitySelector(activity, null, new Spinner(activity), null, null).getCityId());
	}

	private static String searchedCityId(CaseSearchActivity search) {
		search.findViewById(R.id.search_btn).performClick();
		// Each call clicks search and consumes the started intent, so repeated calls each read a
		// fresh cityId.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("cityId");
	}

	private static List<String> items(Activity activity, int spinnerId) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		List<String> items = new ArrayList<String>();
		// Items are read by position through String.valueOf, so the list holds their shown text.
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(String.valueOf(spinner.getItemAtPosition(i)));
		}
		return items;
	}

}
