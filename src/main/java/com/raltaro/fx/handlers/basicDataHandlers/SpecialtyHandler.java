/*
 * Inserts the specialty list from the server into the local database via SpecialtyDao, reporting
 * the outcome through InitUtil's specialty flags. Success sets isSpecialtyInited once the insert
 * returns. Error, failure or any exception clears both isSpecialtyInited and isSpecialtyIniting.
 */
package com.raltaro.fx.handlers.basicDataHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.domain.Specialty;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.InitUtil;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class SpecialtyHandler extends AbstractResultHandler {

	/**
	 * Uses 0 as what; no method here reads it.
	 */
	public SpecialtyHandler(Activity activity) {
		super(activity, 0);
	}

	public SpecialtyHandler(Activity activity, int what) {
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
		InitUtil.isSpecialtyInited = false;
		InitUtil.isSpecialtyIniting = false;
	}

	@Override
	public void success(Result result) {
		try {
			String json = result.getData();
			List<Specialty> specialtyList = JSON.parseArray(json, Specialty.class);
			SpecialtyDao.insertManySpecialty(activity, specialtyList);
			InitUtil.isSpecialtyInited = true;
		} catch (Exception e) {
			failed();
			e.printStackTrace();
			// Logs only a fixed message, so the failing reply text does not appear in the log.
			Log.e("specialtyHandler", "初始化失败");
		}
	}

}
