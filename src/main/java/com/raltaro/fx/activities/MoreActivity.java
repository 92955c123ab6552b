/*
 * Builds the "more" tab page, a list of rows that each open another screen, and shows or hides
 * rows by whether a member is logged in and whether that member is a lawyer. onCreate looks up
 * every view into fields and then binds the click handlers, which read the current member from
 * FxApp at click time rather than caching it. onResume sets visibility and labels for the current
 * login state each time the page comes back, and logout() sets the same views back to the
 * logged-out state right away. The page runs as a child of WorkspaceActivity, so it selects its
 * tab in that activity's shared bottom bar and asks the group to navigate back.
 */
package com.raltaro.fx.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.askActivities.MyAsksActivity;
import com.raltaro.fx.activities.caseActivities.LawyerCaseListActivity;
import com.raltaro.fx.activities.caseActivities.MemberCaseListActivity;
import com.raltaro.fx.activities.caseActivities.StatusCaseListActivity;
import com.raltaro.fx.activities.collectActivities.MyCollectActivity;
import com.raltaro.fx.activities.consultAcitivies.MyConsultActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeSpotNewsActivity;
import com.raltaro.fx.activities.lawActivities.LawsSpotNewsActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSpotNewsActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.dao.UserSettingDao;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.domain.UserSetting;
import com.raltaro.fx.utils.AppUpdater;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.BottomToolbar;

public class MoreActivity extends InGroupActivity {

	/**
	 * Used as the "from" id when this page hands control back to MainActivity inside the group.
	 */
	public static final String activityId = "MoreActivity";

	/**
	 * Row layouts that act as buttons; some are hidden or shown by onResume and logout() depending
	 * on login state and role.
	 */
	private RelativeLayout layoutMyInfo, layoutMyAsks, layoutMyCollect,
			layoutMyNotAnsweredConsults,
			layoutMyCase,
			layoutMyNotCases, layoutRegister, layoutLogin, layoutCheckUpdate,
			layoutMyConsults;
	private LinearLayout knowledgeLayout,lawcaseLayout,lawsLayout;
	/**
	 * Text views whose labels depend on the member's role, switched in onResume and reset in
	 * logout().
	 */
	private TextView tvLogout, tvMyAsks, tvMyConsults, tvMyCases;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_page);
		// findViews must run before bindEvents, because bindEvents attaches listeners to the
		// fields it fills; the other order would throw a NullPointerException.
		findViews();
		bindEvents();
	}

	private void findViews() {
		Button backBtn = (Button) findViewById(R.id.backBtn);
		Button refreshBtn = (Button) findViewById(R.id.refreshBtn);
		TextView topTitleTv = (TextView) findViewById(R.id.title);
		// The shared title bar's back and refresh buttons are hidden on this page.
		backBtn.setVisibility(View.GONE);
		refreshBtn.setVisibility(View.GONE);
		topTitleTv.setText("更多");
		knowledgeLayout= (LinearLayout) findViewById(R.id.knowledge);
		lawcaseLayout= (LinearLayout) findViewById(R.id.lawcase);
		lawsLayout= (LinearLayout) findViewById(R.id.law);
		layoutMyInfo = (RelativeLayout) findViewById(R.id.layout_my_info);
		layoutMyAsks = (RelativeLayout) findViewById(R.id.layout_my_asks);
		layoutMyNotAnsweredConsults = (RelativeLayout) findViewById(R.id.layout_my_not_answered_consults);
		layoutMyConsults = (RelativeLayout) findViewById(R.id.layout_my_consults);
		layoutMyCollect = (RelativeLayout) findViewById(R.id.layout_my_collects);
		layoutMyCase = (RelativeLayout) findViewById(R.id.layout_my_cases);
		layoutMyNotCases = (RelativeLayout) findViewById(R.id.layout_my_not_cases);
		layoutRegister = (RelativeLayout) findViewById(R.id.layout_register);
		layoutLogin = (RelativeLayout) findViewById(R.id.layout_login);
		layoutCheckUpdate = (RelativeLayout) findViewById(R.id.check_new_app);

		tvLogout = (TextView) findViewById(R.id.text_logout);
		tvMyAsks = (TextView) findViewById(R.id.text_my_asks);
		tvMyConsults = (TextView) findViewById(R.id.text_my_consults);
		tvMyCases = (TextView) findViewById(R.id.text_my_cases);

		TextView tvAppVersion = (TextView) findViewById(R.id.version);

		// The version label is computed once at creation from Utils.getAppVersionName.
		tvAppVersion.setText("当前版本 " + Utils.getAppVersionName(this));
	}

	private void bindEvents() {

		layoutMyInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Each protected row reads the current member at click time, so a login or logout
				// made elsewhere takes effect without rebuilding this page.
				Member member = FxApp.getInstance().getCurrentUser();
				if (member != null) {
					intent.setClass(MoreActivity.this, UserInfoActivity.class);
					// The member ID is sent as a String extra by concatenating it with an empty
					// string, so the receiver must read it with getStringExtra.
					intent.putExtra("memberId", member.getMemberID() + "");
					MoreActivity.this.startActivity(intent);
				} else {
					Utils.gotoLoginPage(MoreActivity.this);
				}
			}
		});
		knowledgeLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MoreActivity.this,
								KnowledgeSpotNewsActivity.class);
						startActivity(intent);
					}
				});
		lawcaseLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MoreActivity.this,
								LawCaseSpotNewsActivity.class);
						startActivity(intent);
					}
				});
		lawsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,
						LawsSpotNewsActivity.class);
				startActivity(intent);
			}
		});
		// MyCollectActivity
		layoutMyCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Member member = FxApp.getInstance().getCurrentUser();
				if (member == null) {
					Utils.gotoLoginPage(MoreActivity.this);
				} else {
					Intent intent = new Intent(MoreActivity.this,
							MyCollectActivity.class);
					MoreActivity.this.startActivity(intent);
				}
			}
		});

		// The same row leads to different list screens by role: lawyers get
		// LawyerCaseListActivity, other members get MemberCaseListActivity, and a visitor who is
		// not logged in is sent to the login page.
		layoutMyCase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Member member = FxApp.getInstance().getCurrentUser();
				if (member == null) {
					Utils.gotoLoginPage(MoreActivity.this);
				} else {
					if (member.isLawyer()) {
						Intent intent = new Intent(MoreActivity.this,
								LawyerCaseListActivity.class);
						MoreActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent(MoreActivity.this,
								MemberCaseListActivity.class);
						MoreActivity.this.startActivity(intent);
					}
				}
			}
		});

		// Only a logged-in lawyer opens StatusCaseListActivity; for anyone else the click does
		// nothing, and onResume hides this row for them.
		layoutMyNotCases.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Member member = FxApp.getInstance().getCurrentUser();
				if (member != null) {
					if (member.isLawyer()) {
						Intent intent = new Intent(MoreActivity.this,
								StatusCaseListActivity.class);
						MoreActivity.this.startActivity(intent);
					}
				}
			}
		});

		layoutMyAsks.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Member member = FxApp.getInstance().getCurrentUser();
				if (member == null) {
					Utils.gotoLoginPage(MoreActivity.this);
				} else {
					Intent intent = new Intent(MoreActivity.this,
							MyAsksActivity.class);
					MoreActivity.this.startActivity(intent);
				}
			}
		});

		// Both consult rows open MyConsultActivity and differ only in the "consult_type" extra: 0
		// here, 1 for layoutMyConsults below.
		layoutMyNotAnsweredConsults.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Member member = FxApp.getInstance().getCurrentUser();
				if (member == null) {
					Utils.gotoLoginPage(MoreActivity.this);
				} else {
					Intent intent = new Intent(MoreActivity.this,
							MyConsultActivity.class);
					intent.putExtra("consult_type", 0);
					MoreActivity.this.startActivity(intent);
				}
			}
		});

		layoutMyConsults.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Member member = FxApp.getInstance().getCurrentUser();
				if (member == null) {
					Utils.gotoLoginPage(MoreActivity.this);
				} else {
					Intent intent = new Intent(MoreActivity.this,
							MyConsultActivity.class);
					intent.putExtra("consult_type", 1);
					MoreActivity.this.startActivity(intent);
				}
			}
		});

		layoutRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, RegActivity.class);
				MoreActivity.this.startActivity(intent);
			}
		});

		layoutLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
				MoreActivity.this.startActivity(intent);
			}
		});

		// With a logged-in member, logout() runs only after the dialog's positive button; the
		// negative button just dismisses the dialog.
		tvLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Member member = FxApp.getInstance().getCurrentUser();
				if (member == null) {
					logout();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MoreActivity.this);
				builder.setMessage("退出登录？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		layoutCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The true argument is passed to AppUpdater.checkAppVersion; the toast appears
				// right after the call, whatever the check goes on to find.
				AppUpdater.checkAppVersion(MoreActivity.this, true);
				Toast.makeText(MoreActivity.this, "正在检查更新", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Clears the stored auto-login flag, drops the in-memory user, may prompt for a city, and
	 * switches the visible rows to the logged-out layout without waiting for onResume.
	 */
	private void logout() {
		// 退出时把本地用户的自动登录标记修改为0
		Member currentUser = FxApp.getInstance().getCurrentUser();
		if (currentUser != null) {
			// The stored record is read back by member ID and saved with autoLogin set to 0, so
			// the saved copy, not only the in-memory one, carries the change.
			Member member = MemberDao.getMember(
					MoreActivity.this, currentUser.getMemberID());
			if (member != null) {
				member.setAutoLogin(0);
				MemberDao.saveMember(MoreActivity.this,
						member);
			}
		}

		// The current user is cleared before the setting lookup, so any screen opened next sees no
		// logged-in member.
		FxApp.getInstance().setCurrentUser(null);
		UserSetting setting = UserSettingDao.getSetting(MoreActivity.this,
				0);
		// When no UserSetting is stored under ID 0, CitySelectorActivity is started for a result
		// with request code 1.
		if (setting == null) {
			Intent intent = new Intent(MoreActivity.this, CitySelectorActivity.class);
			startActivityForResult(intent, 1);
		}
		Toast.makeText(MoreActivity.this, "用户已退出", Toast.LENGTH_SHORT).show();
		// These visibility and label changes match the logged-out branches of onResume, so the
		// page looks the same whether it is refreshed now or on the next resume.
		layoutRegister.setVisibility(View.VISIBLE);
		layoutLogin.setVisibility(View.VISIBLE);
		tvLogout.setVisibility(View.GONE);
		tvMyAsks.setText("我的公开咨询");
		tvMyCases.setText("我的委托");
		tvMyConsults.setText("我的一对一咨询");
		layoutMyNotAnsweredConsults.setVisibility(View.GONE);
		layoutMyNotCases.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		Log.d("back", "more activity");
		Intent intent = new Intent(this, MainActivity.class);
		startActivityInGroup("MainActivity", activityId, intent);
	}

	@Override
	protected void onResume() {
		// Selecting the MORE tab uses the static bottom bar that WorkspaceActivity sets in its
		// onCreate, so this page must be hosted by that group.
		WorkspaceActivity.bottomBar.selectItem(BottomToolbar.MORE);
		super.onResume();
		Member member = FxApp.getInstance().getCurrentUser();
		// For a lawyer the two extra rows are shown and three labels are switched; the else branch
		// only hides rows, and the labels go back to the member wording only in logout().
		if (member != null && member.isLawyer()) {
			layoutMyAsks.setVisibility(View.VISIBLE);
			layoutMyNotAnsweredConsults.setVisibility(View.VISIBLE);

			tvMyAsks.setText("我解答过的公开咨询");
			tvMyConsults.setText("我解答过的一对一咨询");
			tvMyCases.setText("我已接洽的委托");
			layoutMyNotCases.setVisibility(View.VISIBLE);
		} else {
			layoutMyNotAnsweredConsults.setVisibility(View.GONE);
			layoutMyNotCases.setVisibility(View.GONE);
		}

		// Register and login rows appear only when nobody is logged in, and the logout text only
		// when someone is.
		if (member != null) {
			layoutRegister.setVisibility(View.GONE);
			layoutLogin.setVisibility(View.GONE);
			tvLogout.setVisibility(View.VISIBLE);
		} else {
			layoutRegister.setVisibility(View.VISIBLE);
			layoutLogin.setVisibility(View.VISIBLE);
			tvLogout.setVisibility(View.GONE);
		}
		
		
		Intent intent = getIntent();
		// The "goto" extra is only logged here; WorkspaceActivity is where it is acted on.
		System.out.println("--------more------>"+intent.getStringExtra("goto"));

	}
}
