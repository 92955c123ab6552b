/*
 * Downloads an APK named by the "url" extra into the app's files directory as faxun.apk and offers
 * it for installation. onStartCommand sets the target file, posts a progress notification and
 * starts updateRunnable on a new thread. The download loop refreshes notification 0 with a
 * percentage and sends the outcome as a Message to updateHandler. On success, the handler switches
 * the notification to an install intent, opens the installer and stops the service. The
 * notification, pending intent and file fields are shared by the worker thread and the handler.
 */
package com.raltaro.fx.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.WorkspaceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private String url;

	// 下载状态
	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;

	// 通知栏
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	// 通知栏跳转Intent
	private PendingIntent updatePendingIntent = null;

	// 下载包安装路径
	private File updateDir = null;
	private File updateFile = null;

	/**
	 * Created with the service instance, so it is bound to the main looper, and handleMessage runs
	 * there even though the download thread sends the messages.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// The notification gets its own install intent, so tapping it can still open the
				// installer after installApk has run.
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.setLatestEventInfo(UpdateService.this,
						"法讯网", "下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				installApk();
				stopSelf();
				break;
			// This branch updates the notification but does not call stopSelf.
			case DOWNLOAD_FAIL:
				updateNotification.setLatestEventInfo(UpdateService.this,
						"法讯网", "下载失败。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;
			default:
				stopSelf();
			}
		}
	};

	private void installApk() {
		if (updateFile == null || !updateFile.exists())
			return;
		/* 通过Intent安装APK文件 */
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Required because startActivity is called from a Service rather than an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + updateFile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The url extra is set by AppUpdater's update button.
		url = intent.getStringExtra("url");
		Log.d("url", url);

		updateDir = getFilesDir();
		// Every start writes to the same name, and the download opens it without append, so an
		// earlier file is replaced.
		updateFile = new File(updateDir, "faxun.apk");

		showNotification();
		new Thread(new updateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/***
	 * 显示下载通知
	 */
	private void showNotification() {
		updateNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent updateIntent = new Intent(this, WorkspaceActivity.class);
		// Until the download finishes, tapping the notification brings WorkspaceActivity forward.
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);

		updateNotification.icon = R.drawable.logo;
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(this, "法讯网", "0%",
				updatePendingIntent);

		// Id 0 is reused for every update, so all progress and result states replace this one
		// notification.
		updateNotificationManager.notify(0, updateNotification);
	}

	class updateRunnable implements Runnable {
		/**
		 * One Message per runnable, sent at most once, with its what field chosen before sending.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				// openFileOutput writes into getFilesDir(), the same directory as updateFile, so
				// only the name is passed.
				if (!updateFile.exists()) {
					// 安装程序需要读取下载包
					openFileOutput(updateFile.getName(), MODE_WORLD_READABLE).close();
				}
				// When nothing was read, no message is sent: the notification keeps its last text
				// and the service keeps running.
				if (downloadUpdateFile(url, updateFile) > 0) {
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}

		/**
		 * 下载文件，返回已下载的字节数
		 */
		public long downloadUpdateFile(String urlStr, File path)
				throws Exception {
			// The last percentage step already notified, rising by 10 each time.
			int downloadCount = 0;
			int currentSize = 0;
			long totalSize = 0;
			int updateTotalSize = 0;

			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL url = new URL(urlStr);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent",
						"PacificHttpClient");
				// currentSize is always 0 here, so the range is "bytes=0-", the whole file from
				// the start.
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(20000);
				updateTotalSize = httpConnection.getContentLength();
				// Other error statuses surface when getInputStream throws, which the catch in run
				// turns into DOWNLOAD_FAIL.
				if (httpConnection.getResponseCode() == 404) {
					throw new Exception("fail!");
				}
				is = httpConnection.getInputStream();
				fos = new FileOutputStream(path, false);
				byte buffer[] = new byte[4096];
				int readsize = 0;

				while ((readsize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readsize);
					totalSize += readsize;
					// 百分比增加超过10才通知一次
					if ((downloadCount == 0)
							|| ((int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount)) {
						downloadCount += 10;
						updateNotification.setLatestEventInfo(
								UpdateService.this, "正在下载", (int) (totalSize
										* 100 / updateTotalSize) + "%",
								updatePendingIntent);
						updateNotificationManager.notify(0,
								updateNotification);
					}
				}
			} finally {
				// Cleanup runs on success and on exception, so a thrown error reaches run only
				// after the connection and streams are released.
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
			return totalSize;
		}
	}

}
