/*
 * Posts a new legal question, either publicly under a chosen specialty or privately to one lawyer,
 * with the mode set by the type extra (PUBLIC or PRIVATE). The type must be read before findViews
 * and bindEvents, because both branch on it. In public mode, a two-level spinner pair is filled
 * from SpecialtyDao, and picking a big category reloads the small list. submitAsk validates the
 * form, builds the URL for the mode's endpoint, and rejects it if it is too long. Otherwise it
 * sends the request on a new thread with an AskResultHandler. askCallBack handles the reply: it
 * may store an account the server created and then show its credentials.
 */
package com.raltaro.fx.activities.askActivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.domain.AskResult;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.Specialty;
import com.raltaro.fx.domain.UserSetting;
import com.raltaro.fx.handlers.askHandlers.AskResultHandler;
import com.raltaro.fx.utils.Utils;

import java.util.List;

/**
 * 提问界面
 * 一对一提问与公开提问
 *
 */
public class AskActivity extends FxActivity{
	public static final int PUBLIC = 0;//公开咨询
	public static final int PRIVATE = 1;//一对一咨询
	
	private Button backBtn;
	private TextView titleTv;
	private Button refreshBtn;
	private TextView submitBtn;
	private LinearLayout specialtyLayout;
	private LinearLayout progressLayout;
	private EditText titleEt;
	private EditText contentEt;
	private Spinner bigSpecialtySp;
	private Spinner smallSpecialtySp;
	private EditText phoneEt;
	private List<Specialty> bigSpecialtyList;
	private List<Specialty> smallSpecialtyList;
	private int type;//提问类型：一对一或者公开
	/**
	 * Only sent in private mode, as the lawyerId query parameter.
	 */
	private String lawyerId = "";//一对一咨询的律师

	@Override
	  public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.ask_page);
          // type is set here, before findViews and bindEvents read it to pick the title, hide the
          // specialty layout and decide whether to fill the spinners.
          type = getIntent().getIntExtra("type", PUBLIC);// 默认为公开咨询
          lawyerId = getIntent().getStringExtra("lawyerId");
          findViews();
          bindEvents();
          Member currentUser = FxApp.getInstance().getCurrentUser();
          // The prompt appears only for a public question with no stored user. A private
          // consultation with no user goes ahead and sends memberId 0. Confirm just dismisses,
          // letting the guest fill in the form.
          if(type == PUBLIC && currentUser == null){
        	  AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage("您可以先提问，提交后系统将自动为您生成一个帐号，请按“确认”；\n若您已经注册，请先“登录”；\n您也可以自行注册后登录； ");
				dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				dialog.setNeutralButton("登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(AskActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				});
				
				dialog.setNegativeButton("注册", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(AskActivity.this,RegActivity.class);
						startActivity(intent);
					}
				});
				dialog.create().show();
          }
	  } 
	  
	  
	  public void findViews(){
		  backBtn = (Button)findViewById(R.id.backBtn);
		  refreshBtn = (Button)findViewById(R.id.refreshBtn);
		  refreshBtn.setVisibility(View.GONE);
		  titleTv = (TextView)findViewById(R.id.title);
		  titleTv.setText(type==PRIVATE?"一对一咨询":"公开咨询");
		  specialtyLayout = (LinearLayout)findViewById(R.id.specialty_layout);
		  progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		  titleEt = (EditText)findViewById(R.id.ask_title);
		  contentEt = (EditText)findViewById(R.id.content);
		  bigSpecialtySp = (Spinner)findViewById(R.id.big_specialty);
		  smallSpecialtySp = (Spinner)findViewById(R.id.small_specialty);
		  phoneEt = (EditText)findViewById(R.id.contact);
		  submitBtn = (TextView)findViewById(R.id.submit_btn);
		  
		  // In private mode the specialty pickers are hidden, and submitAsk never reads them in
		  // that mode.
		  if(type==PRIVATE){
			  specialtyLayout.setVisibility(View.GONE);
		  }
	  }
	  
	  public void bindEvents(){
		  backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		  
		 // In private mode the spinners get no adapters and smallSpecialtyList stays null. The
		 // private branch of submitAsk does not touch either.
		 if(type!=PRIVATE){
			 initBigSpecialtySpinner();
		 }
		 
		 submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAsk();
			}
		});
		 
		 progressLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	  }
	  
	  public void submitAsk(){
		  Log.d("AskActivity", "submit");
		  String title = titleEt.getText().toString();
		  String intro = contentEt.getText().toString();
		  String phone = phoneEt.getText().toString();
		  City city = FxApp.getInstance().getCurrentCity();
		  int cityId;
		  // When no city is stored, a fixed default id of 674 is sent.
		  if(city==null){//没有设定城市，使用默认城市
			  cityId = 674;
		  }else{
			  cityId = city.getCityID();
		  }
		  Member member = FxApp.getInstance().getCurrentUser();
		  int memberId;
		  // A guest is sent as memberId 0.
		  if(member==null){
			  memberId = 0;
		  }else{
			  memberId = member.getMemberID();
		  }
		  // Title is checked before content and only the first missing field is reported; phone is
		  // never required.
		  if(title == null || "".equals(title)){
			  Toast.makeText(AskActivity.this, "请填写标题", Toast.LENGTH_LONG).show();
		  }else if(intro == null || "".equals(intro)){
			  Toast.makeText(AskActivity.this, "请填写问题内容", Toast.LENGTH_LONG).show();
		  }else{
			  Msg msg = new Msg();
			  if(type == PRIVATE){
				  InterfaceUrl url = InterfaceUtil.ADD_CONSULT;
				  msg.setUrl(url.getUrl()+"&memberId="+memberId+
						  "&title="+Utils.encode(title)+"&intro="+ Utils.encode(intro)+
						  "&cityId="+cityId+
						  "&lawyerId="+lawyerId+
						  "&phone="+Utils.encode(phone));
				  msg.setMethod(url.getMethod());
			  }else{
				  int specialtyId=-1;
				  int smallSpecialtyPosition = smallSpecialtySp.getSelectedItemPosition();
				  // Index 0 of the small spinner is the prompt text, so list positions are shifted
				  // by one. For example, position 3 maps to smallSpecialtyList.get(2). Position 0,
				  // or -1 when nothing is selected, leaves specialtyId at -1 and blocks the
				  // submit.
				  if(smallSpecialtyPosition>0){//小类不选择，类别为-1
					  specialtyId = smallSpecialtyList.get(smallSpecialtyPosition-1).getSpecialtyid();
				  }
				  if(specialtyId == -1){
					  Toast.makeText(AskActivity.this, "请选择问题分类小类", Toast.LENGTH_LONG).show();
					  return;
				  }
				  InterfaceUrl url = InterfaceUtil.ADD_ASK;
				  msg.setUrl(url.getUrl()+"&memberId="+memberId+
						  "&title="+Utils.encode(title)+"&intro="+Utils.encode(intro)+
						  "&specialtyId="+specialtyId+
						  "&cityId="+cityId+
						  "&phone="+Utils.encode(phone));
				  msg.setMethod(url.getMethod());
			  }
			  // The limit applies to the whole URL, including the base address and every encoded
			  // parameter, measured in bytes in the platform default charset. Too long a request
			  // is refused before any network call.
			  if(msg.getUrl().getBytes().length>1000){
				  Toast.makeText(AskActivity.this, "问题内容过长", Toast.LENGTH_LONG).show();
			  }else{
				  AskResultHandler handler = new AskResultHandler(AskActivity.this, 0);
				  new Thread(new Connection(msg, handler)).start();
				  progressLayout.setVisibility(View.VISIBLE);
			  }
		  }
	  }
	  
	  /**
	   * The overlay is hidden first so that both branches leave the form usable.
	   */
	  public void askCallBack(AskResult result){
		  progressLayout.setVisibility(View.GONE);
		  if(result.getResult() == 1){//发布成功
			  Toast.makeText(AskActivity.this, "咨询问题发布成功", Toast.LENGTH_LONG).show();
			  
			  // A non-zero memberId in the result makes this code save a local account: the member
			  // row is written, then a setting holding the current city, then the current user is
			  // read back from MemberDao.
			  if(result.getMemberId()!=0){//免费注册
				  Member member = new Member();
				  member.setMemberID(result.getMemberId());
				  member.setAccount(result.getUserName());
				  member.setPassword(result.getPassWord());
				  member.setCategory(1);
				  member.setAutoLogin(1);
				  MemberDao.saveMember(this, member);
				  
				  UserSetting setting = new UserSetting();
				  setting.setMemberId(result.getMemberId());
				  setting.setCity(FxApp.getInstance().getCurrentCity());
				  UserSettingDao.saveSetting(this, setting);
				  // The current user is loaded from storage after saveMember, not taken from the
				  // object built above.
				  FxApp.getInstance().setCurrentUser(MemberDao.getMember(AskActivity.this, member.getMemberID()));
				  AlertDialog.Builder builder = new AlertDialog.Builder(AskActivity.this);
				  builder.setMessage("您的用户名为："+member.getAccount()+"，密码为："+member.getPassword());
				  builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The screen closes only after the user confirms the dialog, so the
						// generated user name and password stay on screen until then.
						AskActivity.this.finish();
					}
				});
				  builder.create().show();
			  }else{
				  finish();
			  }
		  }else{//发布失败
			  Toast.makeText(AskActivity.this, result.getReason(), Toast.LENGTH_LONG).show();
		  }
	  }
	  
	  /**
	   * Top-level specialties are those with parent id 0. Slot 0 of the name array holds the
	   * prompt and slot i+1 holds bigSpecialtyList[i]. For example, 3 specialties give an array of
	   * length 4.
	   */
	  private void initBigSpecialtySpinner() {
			bigSpecialtyList = SpecialtyDao.selectSpecialtyByParentId(this,0);
			int arrSize = bigSpecialtyList.size();
			String[] specialtyNameArr = new String[arrSize + 1];
			specialtyNameArr[0] = "请选择大类";
			for (int i = 0; i < arrSize; i++) {
				Specialty s = bigSpecialtyList.get(i);
				specialtyNameArr[i + 1] = s.getSpecialtyname();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, specialtyNameArr);
			bigSpecialtySp.setAdapter(adapter);

			bigSpecialtySp
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							if (specialtyNameArr.length > 0) {
								// 第0项为提示文字，列表下标需减一
								Log.d("big specialty spinner",
										specialtyNameArr[position]
												+ ","
												+ (position > 0 ? bigSpecialtyList.get(position - 1)
														.getSpecialtyid() : "")
												);
								// Every big selection rebuilds the small spinner. Picking the
								// prompt passes -1 as the parent id, and a real category passes
								// its own id. The new adapter replaces any earlier small choice.
								initSmallSpecialtySpinner(position > 0 ? bigSpecialtyList.get(position - 1).getSpecialtyid() : -1);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

		}

		/**
		 * This replaces smallSpecialtyList, which submitAsk indexes using the small spinner's
		 * position. The list and adapter must therefore be rebuilt together.
		 */
		private void initSmallSpecialtySpinner(int parentSpecialtyId) {
			smallSpecialtyList = SpecialtyDao.selectSpecialtyByParentId(this,parentSpecialtyId);
			int arrSize = smallSpecialtyList.size();
			String[] specialtyNameArr = new String[arrSize + 1];
			specialtyNameArr[0] = "请选择小类";
			for (int i = 0; i < arrSize; i++) {
				Specialty s = smallSpecialtyList.get(i);
				specialtyNameArr[i + 1] = s.getSpecialtyname();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, specialtyNameArr);
			smallSpecialtySp.setAdapter(adapter);
			smallSpecialtySp
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// This listener only logs; the chosen small specialty is read from the
							// spinner position at submit time.
							if (specialtyNameArr.length > 0) {
								Log.d("small specialty spinner",
										specialtyNameArr[position]
												+ ","
												+ (position>0 ? smallSpecialtyList.get(position - 1).getSpecialtyid()
												: ""));
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

		}
}
