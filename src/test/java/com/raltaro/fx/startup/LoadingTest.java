/*
 * Robolectric tests of LoadingActivity: the first download of the basic data, a retry after a
 * failed download, and the automatic login of a remembered member. start launches the loading
 * screen and waits until it has started its next page, which next then takes. newProcess imitates
 * a restart by resetting InitUtil's public boolean statics and the current user, while the
 * database and preferences stay. count tallies the server's requests that contain a fragment, and
 * BASIC_DATA holds one fragment for each basic-data download.
 */
package com.raltaro.fx.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.CitySelectorActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.LoadingActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.dao.CauseDao;
import com.raltaro.fx.dao.ChargeDao;
import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.dao.DBHelper;
import com.raltaro.fx.dao.DialectDao;
import com.raltaro.fx.dao.DocumentCategoryDao;
import com.raltaro.fx.dao.LanguageDao;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.dao.WorkYearDao;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.ShareUrlDao;
import com.raltaro.fx.utils.InitUtil;

/** A1-A3: the loading screen, the basic data, the automatic login. */
public class LoadingTest extends ServerTestCase {

	/**
	 * Each fragment is matched with contains: the "=" entries match a query value such as
	 * interface=citylist, and the "/" entries match a file name in the path.
	 */
	private static final String[] BASIC_DATA = { "=citylist", "=specialtylist", "=getdocument", "=getcause",
			"/workyear.txt", "/language.txt", "/dialect.txt", "/charge.txt", "/toshare.txt" };

	@Test
	public void firstStartStoresTheBasicDataOnceAndMovesOn() throws Exception {
		Activity loading = start();
		// With no city chosen yet, the first start goes on to the city selector.
		assertEquals(CitySelectorActivity.class.getName(), next(loading));
		for (String request : BASIC_DATA) {
			assertEquals(request, 1, count(request));
		}
		assertEquals(server.store().list("cities").size(), CityDao.selectCityNum(loading));
		assertEquals(3, CityDao.selectCityByParentId(loading, 674).size());
		assertTrue(SpecialtyDao.selectSpecialtyNum(loading) > 0);
		assertEquals(1, SpecialtyDao.selectSpecialtyById(loading, 11).getParentid());
		assertTrue(DocumentCategoryDao.selectTotalNum(loading) > 0);
		assertTrue(CauseDao.selectCauseNum(loading) > 0);
		assertTrue(WorkYearDao.countTotalNum(loading) > 0);
		assertTrue(LanguageDao.countTotalNum(loading) > 0);
		assertTrue(DialectDao.countTotalNum(loading) > 0);
		assertTrue(ChargeDao.countTotalNum(loading) > 0);
		assertEquals(server.store().list("shareUrls").size(), ShareUrlDao.selectTotalNum(loading));

		// the next start finds the data stored and, with a city chosen, opens the tab host
		chooseCity(loading, 674);
		newProcess();
		assertEquals(WorkspaceActivity.class.getName(), next(start()));
		// The counts stay at one, so the second start uses the stored data instead of downloading
		// it again.
		for (String request : BASIC_DATA) {
			assertEquals(request, 1, count(request));
		}
		// The flags come back true after newProcess cleared them, set without any new request.
		assertTrue(InitUtil.isInited() && InitUtil.isCauseInited);
	}

	@Test
	public void failedDownloadClearsTheFlagsAndTheNextStartRetries() throws Exception {
		// A free port is taken and then released, so pointing the HTTP proxy port at it makes
		// every request fail to connect.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		Activity loading = start();
		assertEquals(CitySelectorActivity.class.getName(), next(loading));
		// After the failure, neither the done flag nor the in-progress flag stays set for any of
		// the three downloads.
		assertFalse(InitUtil.isCityInited || InitUtil.isCityIniting);
		assertFalse(InitUtil.isShareUrlInited || InitUtil.isShareUrlIniting);
		assertFalse(InitUtil.isCauseInited || InitUtil.isCauseIniting);
		assertEquals(0, CityDao.selectCityNum(loading));

		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		newProcess();
		start();
		assertTrue(InitUtil.isInited());
		assertEquals(server.store().list("cities").size(), CityDao.selectCityNum(loading));
		// There is one citylist request in all, because the failed attempt never reached the
		// server.
		assertEquals(1, count("=citylist"));
	}

	@Test
	public void lastAutoLoginMemberIsLoggedInWithHisLawyerInfo() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		// Member 102 has autoLogin 0, while 1 and 105 both have it; 105 is stored last and is the
		// one expected to log in.
		remember(activity, 102, "lawyer02", "123456", 0);
		remember(activity, 1, "zhangsan", "123456", 1);
		remember(activity, 105, "lawyer05", "123456", 1);

		assertEquals(WorkspaceActivity.class.getName(), next(start()));
		Member user = FxApp.getInstance().getCurrentUser();
		assertEquals(105, user.getMemberID());
		assertTrue(user.isLawyer());
		assertEquals(5, user.getLawyerId());
		assertEquals(1, count("interface=getLawyerBymemberId&memberId=105"));
		assertEquals(1, rows(activity, "select * from t_lawyer where member_id_ = ? and lawyer_id_ = ?", "105", "5"));
		// lawyer05 is not certified, lawyer01 is
		assertFalse(activity.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("105_authentication", true));
		// Storing 101 later makes it the last auto-login member for the next start.
		remember(activity, 101, "lawyer01", "123456", 1);
		newProcess();
		start();
		assertEquals(101, FxApp.getInstance().getCurrentUser().getMemberID());
		assertTrue(activity.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("101_authentication", false));
	}

	@Test
	public void wrongStoredPasswordDoesNotLogIn() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		remember(activity, 101, "lawyer01", "wrong1", 1);

		assertEquals(WorkspaceActivity.class.getName(), next(start()));
		// The login is tried once with the stored password. On failure there is no user, no lawyer
		// lookup and no authentication key, yet the start still reaches the tab host.
		assertEquals(1, count("interface=login&username=lawyer01&psd=wrong1"));
		assertNull(FxApp.getInstance().getCurrentUser());
		assertEquals(0, count("getLawyerBymemberId"));
		assertFalse(activity.getSharedPreferences("user", Context.MODE_PRIVATE).contains("101_authentication"));
	}

	/** Launches the loading screen; returns it once it has gone on to the next page. */
	private LoadingActivity start() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// peek leaves the intent in place for next to take, and the loading screen must have
		// finished itself.
		idleUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
		assertTrue(loading.isFinishing());
		return loading;
	}

	private static String next(Activity loading) {
		return shadowOf(loading).getNextStartedActivity().getComponent().getClassName();
	}

	/** A restart of the app: its statics are fresh, its database stays. */
	private static void newProcess() throws Exception {
		// getFields sees only public fields, and setBoolean with a null target works because these
		// flags are static.
		for (Field f : InitUtil.class.getFields()) {
			if (f.getType() == boolean.class) {
				f.setBoolean(null, false);
			}
		}
		FxApp.getInstance().setCurrentUser(null);
	}

	/** A member stored as LoginActivity stores him. */
	private static void remember(Activity activity, int memberId, String account, String password, int autoLogin) {
		Member member = new Member();
		member.setMemberID(memberId);
		member.setAccount(account);
		member.setPassword(password);
		member.setAutoLogin(autoLogin);
		MemberDao.saveMember(activity, member);
	}

	private int count(String part) {
		int n = 0;
		// This counts matching requests, not occurrences within one request.
		for (String request : server.requests()) {
			if (request.contains(part)) {
				n++;
			}
		}
		return n;
	}

	private static int rows(Activity activity, String sql, String... args) {
		SQLiteDatabase db = DBHelper.getHelper(activity).getReadableDatabase();
		// The cursor is closed before returning, so only its row count is kept.
		Cursor c = db.rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}
}
