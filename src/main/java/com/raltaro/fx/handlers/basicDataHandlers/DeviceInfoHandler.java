/*
 * Reports the result of sending device information back to MainActivity. A network error or server
 * failure calls sendDeviceInfo again. A non-blank success reply calls sendDeviceInfoSuccess.
 */
package com.raltaro.fx.handlers.basicDataHandlers;

import android.app.Activity;
import android.util.Log;

import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

public class DeviceInfoHandler extends AbstractResultHandler {

	public DeviceInfoHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void failed(Result result) {
		((MainActivity) activity).sendDeviceInfo();
	}

	@Override
	public void error(Result result) {
		((MainActivity) activity).sendDeviceInfo();
	}

	@Override
	public void success(Result result) {
		try {
			// A blank reply only logs an error and gets no resend, unlike a failure.
			if (Utils.isBlankResult(result.getData())) {
				Log.e("DeviceInfoHandler", "DeviceInfo数据发送失败：" + result.getData());
			} else {
				((MainActivity) activity).sendDeviceInfoSuccess();
			}
		} catch (Exception e) {
			Log.e("DeviceInfoHandler", "json数据格式不正确：" + result.getData());
		}
	}

}
