/*
 * Holds app-wide state: the singleton instance, the current member, the map manager and location
 * client created at startup, and static slots for the last detail objects shown. getCurrentCity
 * resolves the city through UserSettingDao, trying the member's own setting before the member-0
 * default. getCurrentProvince then looks up that city's parent through CityDao.
 */
package com.raltaro.fx.activities;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.raltaro.fx.R;
import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.domain.Ask;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.Knowledge;
import com.raltaro.fx.domain.Law;
import com.raltaro.fx.domain.LawCase;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.UserSetting;

/**
 * 应用程序: 保存当前用户, 地图引擎和定位客户端
 */
public class FxApp extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static FxApp instance;

	/* 详细页面最后显示的对象, 返回列表页面时用它更新列表中的那一项 */
	public static Ask ask;
	public static Knowledge knowledge;
	public static Law law;
	public static LawCase lawCase;

	public BMapManager mBMapManager;
	public LocationClient mLocationClient;

	private Member currentUser;

	public static FxApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		mBMapManager = new BMapManager(this);
		mBMapManager.init(getString(R.string.b_map_key));
		mLocationClient = new LocationClient(this);
	}

	public Member getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(Member currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * 当前用户设置的城市; 用户没有设置时取程序的初始城市(memberId为0的设置), 都没有时返回null
	 */
	public City getCurrentCity() {
		int memberId = currentUser == null ? 0 : currentUser.getMemberID();
		UserSetting setting = UserSettingDao.getSetting(this, memberId);
		// A logged-in member with no setting falls back to the id-0 setting; when memberId is
		// already 0 the second lookup would only repeat the first, so it is skipped.
		if (setting == null && memberId != 0) {
			setting = UserSettingDao.getSetting(this, 0);
		}
		return setting == null ? null : setting.getCity();
	}

	/**
	 * 当前城市所在的省份
	 */
	public City getCurrentProvince() {
		City city = getCurrentCity();
		if (city == null) {
			return null;
		}
		return CityDao.selectById(this, city.getParentid());
	}
}
