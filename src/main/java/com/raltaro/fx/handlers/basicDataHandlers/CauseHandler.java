/*
 * Stores the cause list fetched from the server in the local database through CauseDao, and
 * reports the outcome through InitUtil's static cause flags. Success sets isCauseInited. An error,
 * a failure, or an exception while parsing or inserting clears both isCauseInited and
 * isCauseIniting.
 */
package com.raltaro.fx.handlers.basicDataHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.dao.CauseDao;
import com.raltaro.fx.domain.Cause;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.InitUtil;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class CauseHandler extends AbstractResultHandler {

	/**
	 * Passes 0 as what, a value success never reads.
	 */
	public CauseHandler(Activity activity) {
		super(activity, 0);
	}

	public CauseHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void error(Result result) {
		failed();
	}

	@Override
	public void failed(Result result) {
		failed();
	}

	private void failed() {
		InitUtil.isCauseInited = false;
		InitUtil.isCauseIniting = false;
	}

	@Override
	public void success(Result result) {
		try {
			String json = result.getData();
			List<Cause> causeList = JSON.parseArray(json, Cause.class);
			CauseDao.insertManyCause(activity, causeList);
			// Set only after the insert returns, so an insert exception leaves it false.
			InitUtil.isCauseInited = true;
		} catch (Exception e) {
			failed();
			e.printStackTrace();
			Log.e("CauseHandler", "json数据格式不正确：" + result.getData());
		}
	}

}
