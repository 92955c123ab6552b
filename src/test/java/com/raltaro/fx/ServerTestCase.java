/*
 * Gives tests a base that drives the app against FxServer. startServer and stopServer bracket each
 * test, and the helpers load basic data, pick a city, log a member in and open the workspace, each
 * waiting on the main looper until the app has answered. loadBasicData must come before
 * chooseCity, because the city is read back from the table it fills.
 */
package com.raltaro.fx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.UserSetting;

import com.raltaro.fx.dao.DBHelper;
import com.raltaro.fx.utils.InitUtil;

import stubserver.FxServer;
import stubserver.UserApi;

/**
 * Starts the replacement server on a free port for each test, points the app at it through the
 * standard proxy properties, and idles the main looper until the app's answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected FxServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks the system for any free port, so tests never collide on a fixed one; getPort
		// reports the port chosen.
		server = FxServer.start(0);
		// With these standard properties set, HttpURLConnection sends every plain http request to
		// FxServer, whatever host the app names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// InitUtil's flags and DBHelper's instance are statics, which outlive Robolectric's per-test
		// application and database.
		for (Field f : InitUtil.class.getFields()) {
			// getFields returns public fields only, and setBoolean with a null target works only
			// on static ones, so only public static boolean flags can be reset this way.
			if (f.getType() == boolean.class) {
				f.setBoolean(null, false);
			}
		}
		Field helper = DBHelper.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		// Clearing the stored instance keeps the helper from being carried over from the previous
		// test's context.
		helper.set(null, null);
	}

	@After
	public void stopServer() throws InterruptedException {
		// A request still under way would answer into the next test: let the app's threads end first.
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for up to 5 s; after that the server is stopped even if an app thread
		// still runs.
		while (appThreadRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		server.stop();
	}

	/** Whether one of the app's threads (a request under way or waiting for the client) runs. */
	protected static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The current thread is skipped because the test itself runs code from this package.
			// Any other thread counts if any frame in its stack comes from com.raltaro.fx., even a
			// test helper thread.
			if (thread.getKey() != Thread.currentThread()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith("com.raltaro.fx.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Downloads the basic data (cities, specialties, ...) into SQLite as the loading page does. */
	protected void loadBasicData(Activity activity) {
		DBHelper.initDB(activity.getApplicationContext());
		InitUtil.initCity(activity);
		InitUtil.initSpecialty(activity);
		InitUtil.initDocumentCategory(activity);
		InitUtil.initWorkYear(activity);
		InitUtil.initLanguage(activity);
		InitUtil.initDialect(activity);
		InitUtil.initCharge(activity);
		InitUtil.initCause(activity);
		InitUtil.initShareUrl(activity);
		// The flags were reset in startServer, so this waits for this test's downloads instead of
		// returning on values left by an earlier test.
		idleUntil(() -> InitUtil.isInited() && InitUtil.isCauseInited);
	}

	/** Chooses the app's initial city (the setting of member 0), as the city selector saves it. */
	protected void chooseCity(Activity activity, int cityId) {
		UserSetting setting = new UserSetting();
		setting.setMemberId(0);
		setting.setCity(CityDao.selectById(activity, cityId));
		UserSettingDao.saveSetting(activity, setting);
	}

	/** Makes the server's member with this account the current user, as a login leaves it. */
	protected Member loginAs(String account) {
		JSONObject row = UserApi.member(server.store(), server.store().find("members", "account", account));
		// Parsed with fastjson from the JSON that UserApi builds, so the Member matches what a
		// login answer would hand the app.
		Member member = JSON.parseObject(row.toJSONString(), Member.class);
		FxApp.getInstance().setCurrentUser(member);
		return member;
	}

	/** Opens the tab host with its home page, and returns it once the home page is shown and its start-up requests are answered. */
	protected WorkspaceActivity startWorkspace() {
		WorkspaceActivity workspace = Robolectric.buildActivity(WorkspaceActivity.class).setup().get();
		idleUntil(() -> groupActivity() instanceof MainActivity && !appThreadRunning());
		return workspace;
	}

	/** The page the tab host shows now. */
	protected Activity groupActivity() {
		return WorkspaceActivity.group.getLocalActivityManager().getCurrentActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity an activity started last (a page inside the tab host starts it through the host). */
	protected static Intent started(Activity activity) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second call
		// returns the next start or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null && activity.getParent() != null) {
			intent = shadowOf(activity.getParent()).getNextStartedActivity();
		}
		assertNotNull(intent);
		return intent;
	}

	/** Chooses a spinner entry by its text, as a user does, and lets the page's listener run. */
	protected static void select(Activity activity, int spinnerId, String text) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			// String.valueOf uses the item's toString, which for City and Specialty is the name.
			// The first matching entry wins.
			if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				spinner.setSelection(i);
				// The selected-item listener is delivered through the looper, so 100 ms of looper
				// time lets it run before this returns.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return;
			}
		}
		fail("no " + text);
	}

	/** Runs the main looper until the condition holds (60 s at most, far beyond a slow machine's answer). */
	protected void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Idling advances the looper's clock by 100 ms and runs what falls due, so a condition
			// that is already true still gets one pass first.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			// The limit is wall-clock time, not looper time. The 20 ms sleep gives the request
			// threads real time to reach the server and post back.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
