/*
 * Turns a background task's Message into a Result and routes it to success, error or failed, which
 * subclasses override. The what field set in the constructor is a separate code chosen by the
 * caller, and subclasses switch on it to pick a target screen. As a Handler, it runs these
 * callbacks on the thread whose Looper it is bound to.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.ResultHandlerInterface;

public abstract class AbstractResultHandler extends Handler implements
		ResultHandlerInterface {

	public Activity activity = null;

	public int what = 0;

	public AbstractResultHandler(Activity activity, int what) {
		this.activity = activity;
		this.what = what;
	}

	@Override
	public void handleMessage(Message msg) {

		Result result = new Result();

		Bundle bundle = msg.getData();

		// msg.what 0 reads the "res" string as data. Codes 1 and 2 both set status 2 and read
		// "failMsg", storing it as errorMsg or failMsg. Any other code is ignored.
		switch (msg.what) {

		case 0: // success
			result.setStatus(0);
			result.setData(bundle.getString("res"));
			success(result);
			break;

		case 1: // error
			result.setStatus(2);
			result.setErrorMsg(bundle.getString("failMsg"));
			error(result);
			break;

		case 2: // failed
			result.setStatus(2);
			result.setFailMsg(bundle.getString("failMsg"));
			failed(result);
			break;
		}
	}

	public abstract void success(Result result);

	/**
	 * Default reporting logs the message and shows a long toast on activity; subclasses may
	 * replace this.
	 */
	public void error(Result result) {
		System.out.println("error:" + result.getErrorMsg());
		Toast.makeText(activity, result.getErrorMsg(), Toast.LENGTH_LONG)
				.show();
	}

	public void failed(Result result) {
		System.out.println("failed:" + result.getFailMsg());
		Toast.makeText(activity, result.getFailMsg(), Toast.LENGTH_LONG).show();
	}
}
