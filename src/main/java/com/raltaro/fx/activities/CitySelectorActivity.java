/*
 * Lets the user pick a city from two cascading spinners and saves it as a UserSetting for the
 * current member, or for member id 0 when nobody is logged in. The header shows the city FxApp
 * currently resolves. The sure button runs saveCity. Afterwards the page either returns RESULT_OK
 * to a caller that used startActivityForResult or, when started plainly, opens WorkspaceActivity
 * itself.
 */
package com.raltaro.fx.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.UserSetting;
import com.raltaro.fx.views.CascadeCitySelector;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择当前城市, 保存为当前用户(未登录时为0)的设置
 */
public class CitySelectorActivity extends FxActivity {

	private Spinner citySp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_selector_page);

		((TextView) findViewById(R.id.title)).setText("选择城市");
		findViewById(R.id.refreshBtn).setVisibility(View.GONE);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		City city = FxApp.getInstance().getCurrentCity();
		((TextView) findViewById(R.id.current_city)).setText(city != null ? city.getCityName() : "未选择");

		// citySp is kept in a field because saveCity reads its selection later; the province
		// spinner is handed only to CascadeCitySelector.
		citySp = (Spinner) findViewById(R.id.city_sp);
		Map<String, String> options = new HashMap<String, String>();
		// This blank entry sits at position 0 of citySp, which is why saveCity treats any position
		// <= 0 as no choice.
		options.put("blank_option_name", "请选择");
		options.put("show_user_city_by_default", "true");
		new CascadeCitySelector(this, (Spinner) findViewById(R.id.province_sp), citySp, null, options);

		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCity();
			}
		});
	}

	private void saveCity() {
		// 第0项是"请选择"
		if (citySp.getSelectedItemPosition() <= 0) {
			Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
			return;
		}
		Member user = FxApp.getInstance().getCurrentUser();
		UserSetting setting = new UserSetting();
		// Logged-out users save under member id 0, the same key that FxApp.getCurrentCity falls
		// back to when a member has no setting of their own.
		setting.setMemberId(user != null ? user.getMemberID() : 0);
		setting.setCity((City) citySp.getSelectedItem());
		UserSettingDao.saveSetting(this, setting);

		// 由startActivityForResult打开(更多、首页)时返回原页面, 否则(启动、登录后)进入主界面
		if (getCallingActivity() == null) {
			startActivity(new Intent(this, WorkspaceActivity.class));
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}
}
