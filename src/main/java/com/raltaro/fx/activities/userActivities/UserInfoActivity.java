/*
 * Shows a profile page for either an ordinary member or a lawyer, chosen from the extras of the
 * launching Intent. onCreate binds the views and click listeners and draws an empty member; each
 * onResume reads the extras and either parses a lawyer JSON directly or starts a background
 * Connection request built from InterfaceUtil URLs. receiveMember and receiveLawyer are public
 * entry points that take the fetched lists, and receiveMember switches to a lawyer lookup for
 * lawyer categories. The fields lawyerId, memberId and paramName, filled along this path, are read
 * later by the click listeners. addMemberToViews and addLawyerToViews switch rows and buttons on
 * or off depending on whether the profile belongs to the logged-in user.
 */
package com.raltaro.fx.activities.userActivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.askActivities.AskActivity;
import com.raltaro.fx.activities.askActivities.PublicAsksActivity;
import com.raltaro.fx.activities.consultAcitivies.MyConsultActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.CollectType;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.LawyerHandler;
import com.raltaro.fx.handlers.MemberHandler;
import com.raltaro.fx.utils.SyncImageLoader;
import com.raltaro.fx.utils.Utils;

import java.util.List;

public class UserInfoActivity extends FxActivity{
	
	/**
	 * Stays 0 until a Lawyer is parsed or received; the askPublic and favorite listeners treat a
	 * value above 0 as "a lawyer is shown".
	 */
	private int lawyerId = 0;
	/**
	 * Id of the profile being shown; the askPrivate listener compares it with the logged-in user's
	 * id to pick between their own consultations and a new private question.
	 */
	private int memberId = 0;
	private Button btnBack;
	/**
	 * Read once from the "isFavorite" extra; only 1 means already favorited, and any other value,
	 * including a missing extra, counts as not favorited.
	 */
	private int isFavorite;
	
	private ImageView memberImg;
	private ImageView authenticationImage;
	private ImageView vipImage;
	private ImageView starsImage;
	private WebView introWv;
	private LinearLayout introLayout;
	private LinearLayout scoreLayout;
	private TextView memberIdTv;
	private TextView lawyerIdTv;
	private TextView lawyerUrlTv;
	private TextView countTv;
	private TextView integralTv;
	private TextView memberNameTv;
	private TextView mobileTv;
	private TextView phoneTv;
	private TextView emailTv;
	private TextView addressTv;
	private TextView domainTv;
	private TextView practiceNoTv;
	private TextView askPublic;
	private TextView askPrivate;
	private TextView unfavorite;
	private TextView favorite;
	private TextView share;
	private TextView editInfo;
	private TextView editPassword;

	private TableRow domainRow;
	private TableRow practiceRow;
	
	/**
	 * Passed to PublicAsksActivity as "paramName": the lawyer's name for lawyers, the account for
	 * members.
	 */
	private String paramName;
	
	private SyncImageLoader syncImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_page);
		
		findViews();
		bindEvents();
		syncImageLoader = new SyncImageLoader();
		
		Intent intent = getIntent();
		// The else branch hides only unfavorite and leaves favorite as the layout has it;
		// addMemberToViews or addLawyerToViews later sets both buttons explicitly.
		isFavorite = intent.getIntExtra("isFavorite",0);
		if(isFavorite==1){
			unfavorite.setVisibility(View.VISIBLE);
			favorite.setVisibility(View.GONE);
		}else{
			unfavorite.setVisibility(View.GONE);
		}
		
		// Renders the member layout from an empty Member so lawyer-only rows stay hidden until
		// real data arrives.
		Member initMember = new Member();
		this.addMemberToViews(initMember);
		
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Loading here rather than in onCreate re-reads the profile whenever the page comes back
		// to the front, for example after EditUserInfoActivity, and starts a new request each
		// time.
		this.loadMember();

	}
	
	/**
	 * Extras are checked in priority order: a non-empty "lawyer" JSON wins, then "lawyerMemberId",
	 * then "memberId"; if only memberId="7" is present, the third branch sets the field to 7 and
	 * requests member 7.
	 */
	private void loadMember(){
		Intent intent = getIntent();
		String lawyerJson = intent.getStringExtra("lawyer");
		String lawyerMemberId = intent.getStringExtra("lawyerMemberId");
		String memberId = intent.getStringExtra("memberId");
		
		if(lawyerJson != null && !"".equals(lawyerJson)){
			Log.d("lawyerJson", lawyerJson);
			// This branch needs no network: the lawyer data comes straight from the JSON extra.
			Lawyer l = JSON.parseObject(lawyerJson, Lawyer.class);
			lawyerId = l.getLawyerId();
			this.memberId = l.getMemberId();
			paramName = l.getLawyerName();
			Log.d("id", ""+l.getLawyerId());
			this.addLawyerToViews(l);
		}else if(lawyerMemberId != null && !"".equals(lawyerMemberId)){
			Log.d("lawyerId", lawyerMemberId);
			// The extra must be a decimal integer, because Integer.parseInt throws
			// NumberFormatException otherwise. The same applies to the memberId branch below.
			// Each of the three branches sets the memberId field.
			this.memberId = Integer.parseInt(lawyerMemberId);
			// The lawyer request is keyed by member id, not lawyer id; lawyerId is filled later in
			// receiveLawyer.
			this.loadLawyer(lawyerMemberId);
		}else if(memberId != null && !"".equals(memberId)){
			Log.d("memberId", memberId);
			this.memberId = Integer.parseInt(memberId);
			this.loadMember(memberId);
		}else{
			Toast.makeText(this, "未知的用户", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loadMember(String memberId){
		InterfaceUrl mUrl = InterfaceUtil.GET_MEMBER_BY_MEMBER_ID;
		Msg mMsg = new Msg();
		// The parameter is appended with "&", so the base URL from InterfaceUrl must already carry
		// a query part.
		mMsg.setUrl(mUrl.getUrl() + "&memberId=" + memberId);
		mMsg.setMethod(mUrl.getMethod());
		MemberHandler handler = new MemberHandler(this, MemberHandler.MEMBER_INFO);
		// Each call starts its own thread; the MemberHandler is built with this activity and the
		// MEMBER_INFO code.
		new Thread(new Connection(mMsg, handler)).start();
		// Placeholder photo shown while the request runs.
		memberImg.setImageResource(R.drawable.default_user_img);
	}
	
	private void loadLawyer(String memberId){
		InterfaceUrl mUrl = InterfaceUtil.GET_LAWYER_BY_MEMBER_ID;
		Msg mMsg = new Msg();
		mMsg.setUrl(mUrl.getUrl() + "&memberId=" + memberId);
		mMsg.setMethod(mUrl.getMethod());
		LawyerHandler handler = new LawyerHandler(this, LawyerHandler.LAWYER_INFO);
		new Thread(new Connection(mMsg,handler)).start();
		// Lawyers get a different placeholder than members, and addLawyerToViews reuses it when
		// the photo is blank.
		memberImg.setImageResource(R.drawable.moren);
	}
	
	/**
	 * Only the first list element is used. Categories 2 and 3 trigger a second request for lawyer
	 * data keyed by that member's id, so such members end up drawn by addLawyerToViews; a null or
	 * empty list only shows a toast and leaves the views as they were.
	 */
	public void receiveMember(List<Member> memberList){
		if(memberList != null && memberList.size()>0){
			Member member = memberList.get(0);
			paramName = member.getAccount();
			int category = member.getCategory();
			// if member is a lawyer, load the lawyer info instead
			if(category == 2 || category == 3){
				this.loadLawyer(""+member.getMemberID());
			}else{
				Log.d("lawyer info", "this member is not a lawyer");
				this.addMemberToViews(member);
			}
		}else{
			Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sets lawyerId, which enables the favorite action and the lawyer branch of askPublic; the
	 * memberId field was already set in loadMember() and is not touched here.
	 */
	public void receiveLawyer(List<Lawyer> lawyerList){
		if(lawyerList != null && lawyerList.size()>0){
			Lawyer l = lawyerList.get(0);
			lawyerId = l.getLawyerId();
			paramName = l.getLawyerName();
			addLawyerToViews(l);
		}else{
			Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Hides every lawyer-only section and the favorite, unfavorite and share actions. Mobile,
	 * phone and address are not written here, so they keep whatever text they already hold.
	 */
	private void addMemberToViews(Member member){
		memberIdTv.setText(""+member.getMemberID());
		memberNameTv.setText(member.getAccount());
		memberImg.setImageResource(R.drawable.default_user_img);
		emailTv.setText(member.getEmail());
		
		scoreLayout.setVisibility(View.GONE);
		domainRow.setVisibility(View.GONE);
		practiceRow.setVisibility(View.GONE);
		
		askPublic.setVisibility(View.VISIBLE);
		askPublic.setText("TA发起的公开咨询");
		
		unfavorite.setVisibility(View.GONE);
		favorite.setVisibility(View.GONE);
		
		share.setVisibility(View.GONE);
		introLayout.setVisibility(View.GONE);
		
		// getCurrentUser is null when nobody is logged in; the edit buttons and private-consult
		// link appear only when the ids match.
		Member curMember = FxApp.getInstance().getCurrentUser();
		if(curMember != null && curMember.getMemberID() == member.getMemberID()){
			askPublic.setText("我发起的公开咨询");
			editInfo.setVisibility(View.VISIBLE);
			editPassword.setVisibility(View.VISIBLE);
			askPrivate.setVisibility(View.VISIBLE);
			askPrivate.setText("我发起的一对一咨询");
		}else{
			editInfo.setVisibility(View.GONE);
			editPassword.setVisibility(View.GONE);
			askPrivate.setVisibility(View.GONE);
		}
		
	}
	
	private void addLawyerToViews(Lawyer lawyer){
		
		// Re-shows the sections that addMemberToViews may have hidden, since both methods can run
		// on the same views.
		scoreLayout.setVisibility(View.VISIBLE);
		domainRow.setVisibility(View.VISIBLE);
		practiceRow.setVisibility(View.VISIBLE);
		introLayout.setVisibility(View.VISIBLE);
		
		memberIdTv.setText(""+lawyer.getMemberId());
		lawyerUrlTv.setText(lawyer.getLawyerUrl());
		lawyerIdTv.setText(""+lawyer.getLawyerId());
		memberNameTv.setText(lawyer.getLawyerName() + "律师");
		integralTv.setText(""+lawyer.getIntegral());
		countTv.setText(""+lawyer.getCount());
		addressTv.setText(lawyer.getAdress());
		domainTv.setText(lawyer.getSpeName());
		practiceNoTv.setText(lawyer.getPracticeNumber());
		mobileTv.setText(lawyer.getMobile());
		phoneTv.setText(lawyer.getPhone());
		emailTv.setText(lawyer.getEmail());
		
		// The intro is rendered as HTML with an empty base URL and no history URL.
		introWv.loadDataWithBaseURL("", lawyer.getIntro(), "text/html", "utf-8", "");

		// Badge choice: authentication 1, isPay 1 and isVip 2 show the VIP and star images;
		// authentication 1 with isPay 0, or isPay 1 with isVip 0, shows rz_fx; any authentication
		// other than 1 shows rz_wj.
		if(lawyer.getAuthentication()==1){
			if(lawyer.getIsPay()==1){
				if(lawyer.getIsVip()>0){
					vipImage.setImageResource(lawyer.getVipImage());
					starsImage.setImageResource(lawyer.getStarImage());
				}else{
					authenticationImage.setImageResource(R.drawable.rz_fx);
				}
			}else{
				authenticationImage.setImageResource(R.drawable.rz_fx);
			}
		}else{
			authenticationImage.setImageResource(R.drawable.rz_wj);
		}

		//加载头像
		if(Utils.isBlank(lawyer.getPhoto())){
			memberImg.setImageResource(R.drawable.moren);
		}else{
			// Loads the photo asynchronously with tag 0; imageLoadListener puts the result into
			// user_img.
			syncImageLoader.loadImage(0, Utils.getImageUrl(lawyer.getPhoto()), imageLoadListener);
		}
		
		// A logged-in lawyer sees the private-consult link only on their own profile, with changed
		// text; everyone else, including visitors who are not logged in, sees it.
		Member memberInfo = FxApp.getInstance().getCurrentUser();
		if(memberInfo != null && memberInfo.isLawyer()){
			if(memberInfo.getMemberID() == lawyer.getMemberId()){
				askPrivate.setVisibility(View.VISIBLE);
				askPrivate.setText("我解答过的一对一咨询");
			}else{
				askPrivate.setVisibility(View.GONE);
			}
		}else{
			askPrivate.setVisibility(View.VISIBLE);
		}
		
		askPublic.setVisibility(View.VISIBLE);
		askPublic.setText("TA解答过的公开咨询");
		
		// Share is shown by default here, then hidden again in the branch below when the profile
		// is the viewer's own.
		share.setVisibility(View.VISIBLE);
		
		// On the viewer's own profile, favoriting and sharing are hidden; otherwise the favorite
		// buttons follow the isFavorite extra read in onCreate.
		if(memberInfo != null && memberInfo.getMemberID() == lawyer.getMemberId()){
			askPublic.setText("我解答过的公开咨询");
			editInfo.setVisibility(View.VISIBLE);
			editPassword.setVisibility(View.VISIBLE);
			unfavorite.setVisibility(View.GONE);
			favorite.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
		}else{
			editInfo.setVisibility(View.GONE);
			editPassword.setVisibility(View.GONE);
			if(isFavorite==1){
				unfavorite.setVisibility(View.VISIBLE);
				favorite.setVisibility(View.GONE);
			}else{
				unfavorite.setVisibility(View.GONE);
				favorite.setVisibility(View.VISIBLE);
			}
			share.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must run before bindEvents and before any addXToViews call, because those use the fields
	 * assigned here. The refresh button and count layout are always hidden.
	 */
	private void findViews(){
		
		btnBack=(Button)findViewById(R.id.backBtn);
		Button refreshBtn=(Button)findViewById(R.id.refreshBtn);
		refreshBtn.setVisibility(View.GONE);
		TextView titleTv=(TextView)findViewById(R.id.title);
		titleTv.setText("用户信息");
		
		memberIdTv = (TextView)findViewById(R.id.member_id);
		lawyerIdTv = (TextView)findViewById(R.id.lawyer_id);
		lawyerUrlTv = (TextView)findViewById(R.id.lawyer_url);
		memberImg = (ImageView)findViewById(R.id.user_img);
		countTv = (TextView)findViewById(R.id.count);
		integralTv = (TextView)findViewById(R.id.integral);
		scoreLayout = (LinearLayout)findViewById(R.id.score_layout);
		LinearLayout countLayout = (LinearLayout)findViewById(R.id.count_layout);
		countLayout.setVisibility(View.GONE);
		memberNameTv = (TextView)findViewById(R.id.lawyer_name);
		
		authenticationImage = (ImageView)findViewById(R.id.authentication_image);
		vipImage = (ImageView)findViewById(R.id.vip_image);
		starsImage = (ImageView)findViewById(R.id.stars_image);
		addressTv = (TextView)findViewById(R.id.address);
		domainTv = (TextView)findViewById(R.id.domain);
		practiceNoTv = (TextView)findViewById(R.id.practice_no);
		mobileTv = (TextView)findViewById(R.id.mobile);
		phoneTv = (TextView)findViewById(R.id.phone);
		emailTv = (TextView)findViewById(R.id.email);
		askPublic = (TextView)findViewById(R.id.ask_public);
		askPrivate = (TextView)findViewById(R.id.ask_private);
		
		unfavorite= (TextView)findViewById(R.id.unfavorite);
		favorite = (TextView)findViewById(R.id.favorite);
		share = (TextView)findViewById(R.id.share);
		editInfo = (TextView)findViewById(R.id.edit_info);
		editPassword = (TextView)findViewById(R.id.edit_password);
		
		domainRow = (TableRow)findViewById(R.id.domain_row);
		practiceRow = (TableRow)findViewById(R.id.practice_row);
		introLayout = (LinearLayout)findViewById(R.id.intro_layout);
		
		introWv = (WebView)findViewById(R.id.intro);
		
		// For logged-in lawyers both ask links start hidden, but addMemberToViews and
		// addLawyerToViews set askPublic visible again once data is drawn.
		Member memberInfo = FxApp.getInstance().getCurrentUser();
		if(memberInfo != null && memberInfo.isLawyer()){
			askPublic.setVisibility(View.GONE);
			askPrivate.setVisibility(View.GONE);
		}
		
	}
	
	public void settingWebView() {
		// Returning true after loadUrl keeps clicked links inside this WebView instead of handing
		// them to another app.
		introWv.setWebViewClient(new WebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
		        view.loadUrl(url);
		        return true;
		    }

		});
		
		WebSettings webSettings=introWv.getSettings();
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);//缩放比例
		//单列布局
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}
	
	private void bindEvents(){
		
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Offers call, SMS or cancel for the text in mobileTv, which only addLawyerToViews fills;
		// an empty text shows a toast instead of the dialog.
		mobileTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String phoneNum = mobileTv.getText().toString();
				if(phoneNum != null && !"".equals(phoneNum)){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserInfoActivity.this);
					alertDialog.setTitle("取得联系");
					alertDialog.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							try{
								// ACTION_CALL dials directly; a failure such as a missing call
								// permission or no handling app is caught and reported with a
								// toast.
								Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
								startActivity(callIntent);
							}catch(Exception e){
								Toast.makeText(UserInfoActivity.this, "无法拨打电话", Toast.LENGTH_SHORT).show();
								Log.e("make call", "无法拨打电话" + e.getMessage());
							}
						}
					});
					alertDialog.setNeutralButton("发送短信", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try{
								// The smsto: URI opens a messaging app with the number filled in;
								// if no app handles it, the exception is caught.
								Uri smsToUri = Uri.parse("smsto:"+phoneNum);  
								Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);  
								startActivity(it); 
							}catch(Exception e){
								Toast.makeText(UserInfoActivity.this, "无法发送短信", Toast.LENGTH_SHORT).show();
								Log.e("make call", "无法发送短信" + e.getMessage());
							}
						}
					});
					alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}else{
					Toast.makeText(UserInfoActivity.this, "无效的电话号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		emailTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// getText().toString() returns a non-null String, so this check always passes and
				// a mailto: intent is sent even for empty text; a missing mail app is caught
				// below.
				String email = emailTv.getText().toString();
				if(email != null){
					try{
						Uri uri = Uri.parse("mailto:" + email);  
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO,uri); 
						startActivity(emailIntent);
					}catch(Exception ex){
						Toast.makeText(UserInfoActivity.this, "没有APP可以发送邮件", Toast.LENGTH_LONG).show();
						Log.e("send email", "can't send email:" + ex.getMessage());
					}
				}
			}
		});
		
		// In both branches "id" carries memberId, not lawyerId; only "type" differs. For a lawyer
		// with lawyerId 12 and memberId 40, the extras are type LAWYER and id 40.
		askPublic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lawyerId>0){
					Intent intent = new Intent(UserInfoActivity.this, PublicAsksActivity.class);					
					intent.putExtra("type", PublicAsksActivity.LAWYER);
					intent.putExtra("id", memberId);
					intent.putExtra("paramName", paramName);
					startActivity(intent);
				}else if(memberId>0){
					Intent intent = new Intent(UserInfoActivity.this, PublicAsksActivity.class);					
					intent.putExtra("type", PublicAsksActivity.MEMBER);
					intent.putExtra("id", memberId);
					intent.putExtra("paramName", paramName);
					startActivity(intent);
				}else{
					Log.d("UserInfoActivity", "用户不存在");
				}
			}
		});
		
		// Not logged in leads to the login page; on one's own profile it opens MyConsultActivity
		// with consult_type 1; otherwise it opens a private AskActivity with the lawyer id read
		// back from lawyerIdTv as a String.
		askPrivate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Member member = FxApp.getInstance().getCurrentUser();
				if(member==null){
					Utils.gotoLoginPage(UserInfoActivity.this);
				}else{
					if(memberId == member.getMemberID()){
						Intent intent = new Intent(UserInfoActivity.this,MyConsultActivity.class);
						intent.putExtra("consult_type", 1);
						startActivity(intent);
					}else{
						Intent intent = new Intent(UserInfoActivity.this, AskActivity.class);
						intent.putExtra("type", AskActivity.PRIVATE);
						intent.putExtra("lawyerId", lawyerIdTv.getText().toString());
						UserInfoActivity.this.startActivity(intent);
					}
					
				}
				
			}
		});
		
		// Does nothing until lawyerId is above 0, so tapping before the lawyer data arrives has no
		// effect.
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("lawyerId", ""+lawyerId);
				if(lawyerId>0){
					Utils.favorite(UserInfoActivity.this,CollectType.LAWYER,lawyerId);
				}
			}
		});
		
		unfavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike favorite, the id is passed as a String and there is no lawyerId check.
				Utils.unfavorite(UserInfoActivity.this,CollectType.LAWYER,""+lawyerId);
			}
		});

		// Builds the share text from the displayed views: name "Wang律师", mobile "123" and URL "u"
		// give "[示例平台] Wang律师，123, u". The mobile part is skipped when blank; the URL text is
		// never null, so its part is always appended.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String mobile = mobileTv.getText().toString();
				String lawyerUrl = lawyerUrlTv.getText().toString();
				String shareMsg="[示例平台] "+memberNameTv.getText().toString();
				if(!Utils.isBlank(mobile)){
					shareMsg += "，"+mobile;
				}
				// An exception from Utils.share, such as no app to share with, is turned into a
				// toast.
				try{
					if(lawyerUrl != null){
						shareMsg += ", "+lawyerUrl;
					}
					Utils.share(UserInfoActivity.this,shareMsg);
				}catch(Exception ex){
					Toast.makeText(UserInfoActivity.this, "没有APP可以分享消息", Toast.LENGTH_LONG).show();
					Log.e("send email", "can't share:" + ex.getMessage());
				}
				
			}
		});
		
		editInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
				startActivity(intent);
			}
		});
		editPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserInfoActivity.this, EditPasswordActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Public so code outside this class can show a long toast on this page.
	 */
	public void showMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Looks up user_img again by id in each callback and ignores the tag; on error the placeholder
	 * becomes the background, not the image.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			ImageView iv = (ImageView)findViewById(R.id.user_img);
			iv.setImageDrawable(drawable);
		}
		
		@Override
		public void onError(Integer t) {
			ImageView iv = (ImageView)findViewById(R.id.user_img);
			iv.setBackgroundResource(R.drawable.moren);
		}
	};
}
