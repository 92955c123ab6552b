/*
 * Runs the app's start-up in Robolectric: each pass pumps the main looper in 100 ms steps until
 * the current activity starts another, builds that one from its intent, and stops at
 * WorkspaceActivity; then it pumps for up to 30 steps until the group shows MainActivity, and 20
 * steps more, before reading the screen. The proxy properties point HTTP at the server, which the
 * finally block stops whether or not a step throws.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.CitySelectorActivity;
import com.raltaro.fx.activities.LoadingActivity;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.WorkspaceActivity;

import stubserver.FxServer;

/**
 * The start: Robolectric is the app's host here. Starts the replacement server, launches the
 * launcher activity and each activity it starts, until the tab host shows the home page; prints the
 * screen's texts and writes target/home.png. On a first start the city selector asks for a city:
 * the host picks the one named by -Dcity (default 深圳市) as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

	@Test
	public void start() throws Exception {
		FxServer server = FxServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			while (!(activity instanceof WorkspaceActivity)) {
				Intent next = waitForStart(activity);
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				if (activity instanceof CitySelectorActivity) {
					chooseCity(activity, System.getProperty("city", "深圳市"));
				}
			}
			for (int i = 0; i < 30 && !(WorkspaceActivity.group.getLocalActivityManager().getCurrentActivity() instanceof MainActivity); i++) {
				idle();
			}
			for (int i = 0; i < 20; i++) {
				idle();
			}
			View screen = activity.getWindow().getDecorView();
			System.out.println("== " + WorkspaceActivity.group.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() + " ==");
			printTexts(screen);
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File(System.getProperty("screenshot", "target/home.png"));
			png.getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static Intent waitForStart(Activity activity) {
		for (int i = 0; i < 300; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			idle();
		}
		throw new IllegalStateException(activity.getClass().getSimpleName() + " started nothing");
	}

	private static void chooseCity(Activity selector, String name) {
		Spinner province = (Spinner) selector.findViewById(R.id.province_sp);
		Spinner city = (Spinner) selector.findViewById(R.id.city_sp);
		for (int p = 0; p < province.getCount(); p++) {
			province.setSelection(p);
			idle();
			for (int c = 0; c < city.getCount(); c++) {
				if (name.equals(String.valueOf(city.getItemAtPosition(c)))) {
					city.setSelection(c);
					idle();
					selector.findViewById(R.id.sure_btn).performClick();
					return;
				}
			}
		}
		throw new IllegalStateException("no city " + name);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
