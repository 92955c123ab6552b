/*
 * Drives up to three spinners (province, city, town) from the city table. Each level lists the
 * rows whose parent id is the row chosen one level up, and provinces have parent 0. Picking a
 * province rebuilds the city spinner, and picking a city rebuilds the town spinner, through
 * item-selected listeners. Any spinner may be null, which ends the chain there. An options map,
 * filled with defaults, decides whether each list starts with a blank entry and whether the user's
 * current province and city are preselected.
 */
package com.raltaro.fx.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 级联的城市选择器
 */
public class CascadeCitySelector {
	private List<City> provinceList;
	private List<City> cityList;
	private List<City> townList;
	private Spinner provinceSp;
	private Spinner citySp;
	private Spinner townSp;
	private Context context;
	// 额外选项
	private Map<String, String> options;

	/**
	 * Options are merged before the province list is built because getCities reads them. The list
	 * and adapter exist before resetSpinners selects a position in them.
	 */
	public CascadeCitySelector(final Context context, final Spinner provinceSp, final Spinner citySp,
			final Spinner townSp, final Map<String, String> options) {
		this.context = context;
		this.provinceSp = provinceSp;
		this.citySp = citySp;
		this.townSp = townSp;
		this.options = options;
		// 合并默认选项
		mergeWithDefaultOptions();

		// 初始化省下拉列表
		initProvinceSp();

		// 重置下拉框选项
		resetSpinners();
	}

	/**
	 * 重置下拉框为默认选项
	 */
	public void resetSpinners() {
		// 设置默认选择的省份
		selectDefaultProvince();
		// 设置默认选择的城市
		selectDefaultCity();
	}

	/**
	 * 设置默认选择的省份
	 */
	private void selectDefaultProvince() {
		if (provinceSp == null) {
			return;
		}
		if ("true".equals(options.get("show_user_city_by_default"))) {
			final City province = FxApp.getInstance().getCurrentProvince();
			if (province != null) {
				// A province not found in the list falls back to position 0.
				final int position = getCityPosition(provinceList, province);
				provinceSp.setSelection(position);
			}
		} else {
			provinceSp.setSelection(0);
		}
	}

	/**
	 * 设置默认选择的城市
	 */
	private void selectDefaultCity() {
		// Without a province spinner no city list is ever built.
		if (provinceSp == null || citySp == null) {
			return;
		}
		if ("true".equals(options.get("show_user_city_by_default"))) {
			final City province = FxApp.getInstance().getCurrentProvince();
			final City selectedProvince = provinceList.get(provinceSp.getSelectedItemPosition());
			// 判断用户当前城市是否和选择的省份一致, 如果一致设置默认城市
			if (province != null && selectedProvince != null && province.getCityID() == selectedProvince.getCityID()) {
				final City city = FxApp.getInstance().getCurrentCity();
				if (city != null) {
					final int position = getCityPosition(cityList, city);
					citySp.setSelection(position);
				}
			}
		} else {
			citySp.setSelection(0);
		}
	}

	/**
	 * 获取城市在下拉列表中的位置
	 */
	private int getCityPosition(final List<City> cityList, final City city) {
		// Falls back to 0, the first entry (the blank one when include_blank is on), when either
		// argument is null or no id matches.
		int position = 0;
		if (cityList != null && city != null) {
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).getCityID() == city.getCityID()) {
					position = i;
					break;
				}
			}
		}
		Log.d("com.raltaro.fx", "position is " + position);
		return position;
	}

	/**
	 * Fills only missing or empty keys, writing into the caller's map when one was given, so
	 * values the caller set are kept.
	 */
	private void mergeWithDefaultOptions() {
		if (options == null) {
			options = new HashMap<String, String>();
		}
		if (Utils.isBlank(options.get("include_blank"))) {
			options.put("include_blank", "true");
		}
		if (Utils.isBlank(options.get("blank_option_name"))) {
			options.put("blank_option_name", "不限");
		}
		if (Utils.isBlank(options.get("show_user_city_by_default"))) {
			options.put("show_user_city_by_default", "false");
		}
	}

	private List<City> getCities(final int parentCityId) {
		final List<City> cityList = CityDao.selectCityByParentId(context, parentCityId);

		// With include_blank set to "true", a placeholder with id -1 goes to index 0, so real rows
		// start at position 1.
		if ("true".equals(options.get("include_blank"))) {
			final City city = new City();
			city.setCityID(-1);
			city.setCityName(options.get("blank_option_name"));
			cityList.add(0, city);
		}

		return cityList;
	}

	private void initProvinceSp() {
		if (provinceSp != null) {
			// Provinces are the rows whose parent id is 0.
			provinceList = getCities(0);

			final ArrayAdapter<City> adapter = new ArrayAdapter<City>(context, R.layout.spinner_item, provinceList);
			provinceSp.setAdapter(adapter);

			provinceSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
						final long id) {
					// Each province pick rebuilds the city list and adapter from scratch; picking
					// the blank entry asks for the children of id -1.
					if (provinceList.size() > 0) {
						final int provinceId = provinceList.get(position).getCityID();
						initCitySp(provinceId);
					}
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {
					// nothing
				}

			});
		}
	}

	private void initCitySp(final int provinceId) {
		if (citySp != null) {
			cityList = getCities(provinceId);

			final ArrayAdapter<City> adapter = new ArrayAdapter<City>(context, R.layout.spinner_item, cityList);
			citySp.setAdapter(adapter);

			// Reapplies the user's city after every rebuild, so returning to the user's own
			// province restores the city choice when that option is on.
			selectDefaultCity();

			citySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
						final long id) {
					if (cityList.size() > 0) {
						final int cityId = cityList.get(position).getCityID();
						initTownSp(cityId);
					}
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {
					// nothing
				}

			});
		}
	}

	private void initTownSp(final int cityId) {
		if (townSp != null) {
			townList = getCities(cityId);

			final ArrayAdapter<City> adapter = new ArrayAdapter<City>(context, R.layout.spinner_item, townList);
			townSp.setAdapter(adapter);
		}
	}

	/**
	 * Checks town, then city, then province, and returns the first level whose spinner sits past
	 * position 0. Position 0 counts as no choice at every level. Example: province at 3, city at 0
	 * and no town list gives the province's id; with nothing chosen the result is -1.
	 */
	public int getCityId() {
		int cityId = -1;
		if (townSp != null && townList != null && townSp.getSelectedItemPosition() > 0) {
			cityId = townList.get(townSp.getSelectedItemPosition()).getCityID();
		} else if (citySp != null && cityList != null && citySp.getSelectedItemPosition() > 0) {
			cityId = cityList.get(citySp.getSelectedItemPosition()).getCityID();
		} else if (provinceSp != null && provinceList != null && provinceSp.getSelectedItemPosition() > 0) {
			cityId = provinceList.get(provinceSp.getSelectedItemPosition()).getCityID();
		}
		return cityId;
	}
}
