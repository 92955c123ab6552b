/*
 * Loads the city list from the server into the local database via CityDao and reports progress
 * through InitUtil's static city flags. Success sets isCityInited only once the insert has
 * returned. Any error, failure or exception resets both isCityInited and isCityIniting to false.
 */
package com.raltaro.fx.handlers.basicDataHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.InitUtil;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class CityHandler extends AbstractResultHandler {

	/**
	 * The what value 0 is never read by this handler.
	 */
	public CityHandler(Activity activity) {
		super(activity, 0);
	}

	public CityHandler(Activity activity, int what) {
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
		InitUtil.isCityInited = false;
		InitUtil.isCityIniting = false;
	}

	@Override
	public void success(Result result) {
		try {
			String json = result.getData();
			List<City> cityList = JSON.parseArray(json, City.class);
			CityDao.insertManyCity(activity, cityList);
			InitUtil.isCityInited = true;
		} catch (Exception e) {
			failed();
			e.printStackTrace();
			Log.e("CityHandler", "json数据格式不正确：" + result.getData());
		}
	}

}
