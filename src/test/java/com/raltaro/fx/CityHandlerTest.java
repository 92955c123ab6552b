package com.raltaro.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.utils.InitUtil;

public class CityHandlerTest extends ServerTestCase {

	@Test
	public void downloadedCityTreeLandsInCityDaoWithItsChildren() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InitUtil.initCity(activity);
		idleUntil(() -> InitUtil.isCityInited);

		List<City> provinces = CityDao.selectCityByParentId(activity, 0);
		assertTrue(provinces.size() > 1);
		City guangdong = CityDao.selectById(activity, 600);
		assertEquals(0, guangdong.getParentid());
		List<City> cities = CityDao.selectCityByParentId(activity, 600);
		assertTrue(cities.toString(), cities.toString().contains("深圳市"));
		assertEquals(3, CityDao.selectCityByParentId(activity, 674).size());
	}
}
