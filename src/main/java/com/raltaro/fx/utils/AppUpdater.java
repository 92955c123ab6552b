/*
 * Checks the server for a newer app version and offers to download it. checkAppVersion stores the
 * activity and notice flag in static fields and starts a Connection thread with an
 * AppVersionHandler. Given the result, callBack compares version numbers and either opens an
 * update dialog, whose confirm button starts UpdateService with the stored apkUrl, or shows a
 * toast. Because all state is static, callBack and the dialog use whatever the most recent
 * checkAppVersion and callBack stored.
 */
package com.raltaro.fx.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.AppVersion;
import com.raltaro.fx.handlers.AppVersionHandler;

public class AppUpdater {

	private static String apkUrl;
	private static Context context;
	/**
	 * When false, every showNotice toast is dropped, so only the update dialog can appear.
	 */
	private static boolean showErrorNotice = false;

	public static void checkAppVersion(Activity a, boolean isStartCheck) {
		showErrorNotice = isStartCheck;
		context = a;
		InterfaceUrl url = InterfaceUtil.CHECK_APP_VERSION;
		Msg msg = new Msg();
		msg.setMethod(url.getMethod());
		msg.setUrl(url.getUrl());
		AppVersionHandler handler = new AppVersionHandler(a, 0);
		new Thread(new Connection(msg, handler)).start();
	}

	public static void callBack(AppVersion appVersion, boolean isSuccess,
			String error) {
		if (!isSuccess || appVersion == null) {
			Log.e("check for app version failed", error);
			showNotice("检查新版本失败，" + error);
		} else {
			String currentAppVersion = Utils.getAppVersionName(context);
			try {
				// Versions are compared as floats: server "1.3" against installed "1.2" opens the
				// dialog. A version string that is not a number throws and lands in the catch
				// below.
				if (Float.parseFloat(appVersion.getVersionNum()) > Float
						.parseFloat(currentAppVersion)) {
					// Kept static because the dialog's click listener reads it later.
					apkUrl = appVersion.getUrl();
					showUpdateAlert(appVersion);
				} else {
					showNotice("当前已经是最新版本");
				}
			} catch (Exception e) {
				Log.e("app updater", "比较版本失败");
				showNotice("检查新版本失败");
			}
		}
	}

	private static void showNotice(String notice) {
		if (showErrorNotice) {
			Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
	}

	private static void showUpdateAlert(AppVersion appVersion) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("发现新版本,建议立即更新使用");
		alert.setMessage(appVersion.getExplain());
		alert.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent updateIntent = new Intent(context, UpdateService.class);
				updateIntent.putExtra("url", apkUrl);
				Log.d("apk url", apkUrl);
				context.startService(updateIntent);
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

}
