/*
 * Parses the version-check response into AppVersion and passes results to AppUpdater.callBack: the
 * parsed object with true on success, or null with false and the message on error or failure.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.domain.AppVersion;
import com.raltaro.fx.utils.AppUpdater;
import com.raltaro.fx.utils.Result;

public class AppVersionHandler extends AbstractResultHandler {

	public AppVersionHandler(Activity activity, int what) {
		super(activity, what);
	}
	
	public void failed(Result result) {
		AppUpdater.callBack(null, false, result.getFailMsg() );
	}
	
	public void error(Result result) {
		AppUpdater.callBack(null, false, result.getErrorMsg() );
	}

	@Override
	public void success(Result result) {
		
		try{
			String json = result.getData();
			AppVersion domain = JSON.parseObject(json, AppVersion.class);
		
			AppUpdater.callBack(domain, true, "");
			
		}catch(Exception e){
			
			// A parse exception, or one thrown by the callback, is only logged;
			// AppUpdater.callBack is not called in that case.
			Log.e("AppVersionHandler", "json数据格式不正确："+result.getData());
		}
	}

}
