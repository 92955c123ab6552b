/*
 * Collects a lawyer's registration details, checks them on the device, and sends them to the
 * add-lawyer interface on a background thread through Connection. The province spinner rebuilds
 * the city spinner, which sets cityId, and the lawyer-type spinner sets lawyerType; submit reads
 * both. LawyerRegisterHandler passes the server's answer to registerCallBack. On success,
 * registerCallBack saves the member and a user setting locally, makes the stored member the
 * current user, and opens the workspace. A progress overlay is shown while the request runs and
 * absorbs touches so the form cannot be sent twice.
 */
package com.raltaro.fx.activities.userActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.dao.CityDao;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.LawyerRegResult;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.UserSetting;
import com.raltaro.fx.handlers.LawyerRegisterHandler;
import com.raltaro.fx.utils.Utils;

import java.util.List;

/**
 * 律师会员注册
 */
public class LawyerRegActivity extends FxActivity {
	private EditText emailEt;
	private EditText lawyerNameEt;
	private EditText usernameEt;
	private EditText passwordEt;
	private EditText repeatEt;
	private EditText lawFirmEt;
	private Spinner provinceSp;
	private Spinner citySp;
	private Spinner userTypeSp;
	private Button submitBtn;
	private Button resetBtn;
	private TextView pageTitleTv;
	private CheckBox agreeCb;
	private TextView protocol;
	
	private Button backBtn;
	private Button refreshBtn;
	
	private LinearLayout progressLayout;
	
	/**
	 * Display names for the type spinner. Position i maps to lawyerTypeIdArr[i], so both arrays
	 * must keep the same length and order.
	 */
	private String[] lawyerTypeNameArr = {"普通律师", "推荐律师", "专业律师", "首席律师"};
	private int[] lawyerTypeIdArr = {0, 1, 2, 3};
	/**
	 * Sent as the isVip parameter and updated whenever the type spinner reports a selection.
	 */
	private int lawyerType = 0; //律师类型
	/**
	 * The value -1 means no city has been chosen, and submit refuses to send the form in that
	 * case. Only the city spinner's listener changes this value.
	 */
	private int cityId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_reg_page);
		findViews();
		bindEvents();
		// Must run after findViews, because it uses the spinner fields that findViews fills in.
		initSpinners();
	}
	
	private void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		refreshBtn.setVisibility(View.GONE);
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("律师会员用户注册");
		lawyerNameEt = (EditText) findViewById(R.id.lawyer_name);
		usernameEt = (EditText) findViewById(R.id.username);
		passwordEt = (EditText) findViewById(R.id.password);
		repeatEt = (EditText) findViewById(R.id.repeat_password);
		emailEt = (EditText) findViewById(R.id.email);
		lawFirmEt = (EditText) findViewById(R.id.lawfirm);
		provinceSp = (Spinner) findViewById(R.id.province_sp);
		citySp = (Spinner) findViewById(R.id.city_sp);
		userTypeSp = (Spinner) findViewById(R.id.lawyer_type);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		agreeCb = (CheckBox) findViewById(R.id.agree);
		protocol = (TextView) findViewById(R.id.protocol);
	}
	
	private void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawyerRegActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		
		// Returning true consumes every touch on the visible overlay, so the form beneath cannot
		// be tapped while a request is pending.
		progressLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	private void submit() {
		String lawyerName = lawyerNameEt.getText().toString();
		String username = usernameEt.getText().toString();
		String password = passwordEt.getText().toString();
		String repeatPsw = repeatEt.getText().toString();
		String email = emailEt.getText().toString();
		String lawFirm = lawFirmEt.getText().toString();
		// Only the first failing check shows a toast, and nothing is sent unless every check
		// passes. For example, "abcd" fails as too short; accepted password lengths are 5 to 17
		// inclusive.
		if (!agreeCb.isChecked()) {
			Toast.makeText(this, "您需要同意\"示例平台网络服务使用协议\"", Toast.LENGTH_LONG).show();
		} else if ("".equals(lawyerName)) {
			Toast.makeText(this, "请填写您的姓名", Toast.LENGTH_LONG).show();
		} else if ("".equals(username)) {
			Toast.makeText(this, "请填写您的用户名", Toast.LENGTH_LONG).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, "请填写您的密码", Toast.LENGTH_LONG).show();
		} else if (password.length() < 5) {
			Toast.makeText(this, "您的密码过短", Toast.LENGTH_LONG).show();
		} else if (password.length() > 17) {
			Toast.makeText(this, "您的密码过长", Toast.LENGTH_LONG).show();
		} else if (!password.equals(repeatPsw)) {
			Toast.makeText(this, "两次填写的密码不一致", Toast.LENGTH_LONG).show();
		} else if ("".equals(email)) {
			Toast.makeText(this, "请填写您的邮箱", Toast.LENGTH_LONG).show();
		} else if (!Utils.checkEmail(email)) {
			Toast.makeText(this, "Email格式不正确", Toast.LENGTH_SHORT).show();
		} else if (cityId == -1) {
			Toast.makeText(this, "请填写您所在的城市", Toast.LENGTH_LONG).show();
		} else if ("".equals(lawFirm)) {
			Toast.makeText(this, "请填写您所在的律师事务所", Toast.LENGTH_LONG).show();
		} else {
			// The overlay stays up until registerCallBack hides it on failure or opens the
			// workspace on success.
			progressLayout.setVisibility(View.VISIBLE);
			InterfaceUrl url = InterfaceUtil.ADD_LAWYER;
			Msg msg = new Msg();
			msg.setMethod(url.getMethod());
			// Text values go through Utils.encode, while cityId and lawyerType are ints and are
			// appended as they are. Every parameter starts with '&', so the base URL is expected
			// to carry a query string already.
			msg.setUrl(url.getUrl() 
					+ "&username=" + Utils.encode(username) 
					+ "&userpass=" + Utils.encode(password)
					+ "&email=" + Utils.encode(email)
					+ "&lawyerName=" + Utils.encode(lawyerName)
					+ "&cityId=" + cityId
					+ "&isVip=" + lawyerType
					+ "&lawfirmName=" + Utils.encode(lawFirm));
			LawyerRegisterHandler handler = new LawyerRegisterHandler(this, LawyerRegisterHandler.REGISTER);
			// The request runs off the UI thread; the handler delivers the result back to this
			// activity.
			new Thread(new Connection(msg, handler)).start();
		}
	}
	
	/**
	 * A result of 1 means success. The ids come from the server result, and the account, password,
	 * email and name are read again from the form fields.
	 */
	public void registerCallBack(LawyerRegResult result) {
		if (result.getResult() == 1) {	//注册成功
			Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
			Member member = new Member();
			member.setAccount(usernameEt.getText().toString());
			member.setPassword(passwordEt.getText().toString());
			member.setEmail(emailEt.getText().toString());
			member.setMemberID(result.getMemberid());
			member.setLawyerId(result.getLawyerid());
			member.setLawyerName(lawyerNameEt.getText().toString());
			member.setCategory(2);
			member.setAutoLogin(1);
			MemberDao.saveMember(this, member);
			
			// The app-wide current city takes priority; the city picked in the form is looked up
			// by cityId only when no current city is set.
			City city = FxApp.getInstance().getCurrentCity();
			UserSetting setting = new UserSetting();
			setting.setMemberId(result.getMemberid());
			if (city != null) {
				setting.setCity(city);
			} else {
				City selectedCity = CityDao.selectById(this, cityId);
				setting.setCity(selectedCity);
			}
			
			UserSettingDao.saveSetting(this, setting);
			// The current user is read back from MemberDao rather than taken from the in-memory
			// member, so it matches what was stored.
			FxApp.getInstance().setCurrentUser(
					MemberDao.getMember(this, member.getMemberID()));
			
			Intent intent = new Intent(this, WorkspaceActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, result.getReason(), Toast.LENGTH_LONG)
				.show();
			// The form keeps its contents, and hiding the overlay lets the user correct the fields
			// and submit again.
			progressLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears the text fields and moves the province and type spinners back to their first entries.
	 * The agreement checkbox is left unchanged.
	 */
	private void reset() {
		lawyerNameEt.setText("");
		usernameEt.setText("");
		passwordEt.setText("");
		repeatEt.setText("");
		emailEt.setText("");
		lawFirmEt.setText("");
		provinceSp.setSelection(0);
		userTypeSp.setSelection(0);
	}
	
	/**
	 * The city spinner is first filled with the top-level list (parent 0), the same list the
	 * province spinner shows, until a province selection rebuilds it.
	 */
	private void initSpinners() {
		initLawyerTypeSpiinner();
		initProvinceSpinner();
		initCitySpinner(0);
	}
	
	private void initLawyerTypeSpiinner() {
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(
					this, R.layout.spinner_item, lawyerTypeNameArr);
		userTypeSp.setAdapter(adapter);
		userTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Any position outside the id array falls back to the first type id.
				if (position >=0 && position < lawyerTypeIdArr.length) {
					lawyerType = lawyerTypeIdArr[position];
				} else {
					lawyerType = lawyerTypeIdArr[0];
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private void initProvinceSpinner() {
		// Provinces are the regions whose parent id is 0.
		List<City> provinceList = getCityList(0);
		provinceSp.setAdapter(new ArrayAdapter<City>(
				this, R.layout.spinner_item, provinceList));
		provinceSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				City province = (City) parent.getItemAtPosition(position);
				// Each province selection replaces the city spinner's adapter and listener with
				// that province's child regions.
				initCitySpinner(province.getCityID());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void initCitySpinner(int parentId) {
		List<City> cityList = getCityList(parentId);
		citySp.setAdapter(new ArrayAdapter<City>(
				this, R.layout.spinner_item, cityList));
		citySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				City city = (City) parent.getItemAtPosition(position);
				// If a province has no child regions, nothing is selected here and cityId keeps
				// its previous value.
				cityId = city.getCityID();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * 获取某行政区域的所有子行政区域
	 * @param parentId 父行政区域id
	 * @return 子行政区域列表
	 */
	private List<City> getCityList(int parentId) {
		// Delegates the child-region lookup to CityDao.
		return CityDao.selectCityByParentId(this, parentId);
	}
}
