package com.raltaro.fx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.raltaro.fx.dao.DBHelper;
import com.raltaro.fx.utils.InitUtil;

import stubserver.FxServer;

/**
 * Starts the replacement server on a free port for each test, points the app at it through the
 * standard proxy properties, and idles the main looper until the app's answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected FxServer server;

	@Before
	public void startServer() throws Exception {
		server = FxServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// InitUtil's flags and DBHelper's instance are statics, which outlive Robolectric's per-test
		// application and database.
		for (Field f : InitUtil.class.getFields()) {
			if (f.getType() == boolean.class) {
				f.setBoolean(null, false);
			}
		}
		Field helper = DBHelper.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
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
