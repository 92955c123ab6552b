/*
 * Robolectric tests of the update flow: the offer at startup when the store's first appVersions
 * entry is newer than the installed version, the check from the More tab, and UpdateService's
 * download. clickUpdate presses the dialog's positive button and returns the service intent
 * without running it. Each test therefore starts UpdateService itself and follows its progress
 * through the notification posted under id 0, which notification and text read.
 */
package com.raltaro.fx.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.raltaro.fx.R;
import com.raltaro.fx.ServerTestCase;
import com.raltaro.fx.activities.MoreActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.utils.UpdateService;

/** A5: the version check at start and from More, and the APK download. */
public class VersionTest extends ServerTestCase {

	@Test
	public void newerVersionAtStartIsOfferedAndDownloaded() throws Exception {
		startHome();
		// No click is needed: the startup check finds the newer version by itself.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,建议立即更新使用", shadowOf(dialog).getTitle().toString());
		assertEquals(server.store().list("appVersions").get(0).getString("explain"), shadowOf(dialog).getMessage().toString());

		Intent update = clickUpdate(dialog);
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("http://api.legalapp.example/download/fx-2.0.apk", update.getStringExtra("url"));

		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		UpdateService service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1).get();
		assertEquals("开始下载", notification(service).tickerText);
		idleUntil(() -> "下载完成,点击安装。".equals(text(service)));
		// the package is kept in the app's own folder, where other apps cannot replace it
		File apk = new File(service.getFilesDir(), "faxun.apk");
		assertArrayEquals(server.store().file("fx-2.0.apk"), Files.readAllBytes(apk.toPath()));
		// Only after a finished download does the service start the installer: an ACTION_VIEW on
		// the saved file with the package-archive type.
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void moreRowReportsTheLatestVersionAndFailures() throws Exception {
		// Setting the entry's version equal to the installed 1.0 suppresses the startup offer and
		// makes the check report the latest version.
		server.store().list("appVersions").get(0).put("versionNum", "1.0");
		WorkspaceActivity workspace = startHome();
		workspace.findViewById(R.id.more).performClick();
		Activity more = groupActivity();
		assertTrue(more instanceof MoreActivity);
		assertEquals("当前版本 1.0", text(more, R.id.version));

		more.findViewById(R.id.check_new_app).performClick();
		// This toast appears at once, before the check's reply arrives.
		assertEquals("正在检查更新", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A released free port as the HTTP proxy makes the check fail to connect; the port is set
		// back right after.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		more.findViewById(R.id.check_new_app).performClick();
		idleUntil(() -> "检查新版本失败，查询失败".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		// a newer version whose file is missing: the download reports its failure
		server.store().list("appVersions").get(0).put("versionNum", "1.5");
		// The file name is changed to one whose download fails, while 1.5 still counts as newer
		// than 1.0.
		server.store().list("appVersions").get(0).put("file", "fx-1.5.apk");
		more.findViewById(R.id.check_new_app).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Intent update = clickUpdate(ShadowAlertDialog.getLatestAlertDialog());
		UpdateService service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1).get();
		idleUntil(() -> "下载失败。".equals(text(service)));
		// A failed download starts no installer.
		assertNull(shadowOf(service).getNextStartedActivity());
	}

	private WorkspaceActivity startHome() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loadBasicData(activity);
		chooseCity(activity, 674);
		return startWorkspace();
	}

	/** Clicks 更新 and returns the service intent it starts. */
	private Intent clickUpdate(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// It peeks first so that the intent stays for getNextStartedService to take.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	private static Notification notification(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private static String text(Context context) {
		// String.valueOf turns a missing text into the string "null", so the waits that compare it
		// stay false instead of throwing.
		return String.valueOf(notification(context).extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
