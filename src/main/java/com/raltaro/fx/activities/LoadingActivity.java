/*
 * Runs the startup sequence: opens the database, starts every basic-data download through
 * InitUtil, and, if MemberDao has a remembered auto-login member, logs in on a background thread.
 * A Runnable polled every CHECK_DELAY ms waits until the data is ready or a download has failed,
 * and until login has finished or MAX_LOGIN_WAIT has passed. It then opens CitySelectorActivity
 * when no current city resolves, or WorkspaceActivity otherwise. loginCallBack and
 * lawyerInfoCallBack clear the logging flag that the poller watches.
 */
package com.raltaro.fx.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.raltaro.fx.R;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.dao.DBHelper;
import com.raltaro.fx.dao.LawyerDao;
import com.raltaro.fx.dao.MemberDao;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.LawyerHandler;
import com.raltaro.fx.handlers.LoginHandler;
import com.raltaro.fx.utils.InitUtil;
import com.raltaro.fx.utils.Utils;

/**
 * 启动页: 打开数据库, 下载基础数据, 自动登录, 然后进入主界面(没有当前城市时先选择城市)
 */
public class LoadingActivity extends FxActivity {

	/* 检查基础数据和登录是否完成的间隔(毫秒) */
	private static final int CHECK_DELAY = 300;
	/* 自动登录最多等待的时间(毫秒), 登录请求出错时没有回调 */
	private static final int MAX_LOGIN_WAIT = 10000;

	/**
	 * Created with no looper argument while the activity is constructed, so checker is posted to
	 * and runs on the UI thread.
	 */
	private Handler handler = new Handler();
	/* 自动登录的会员, 没有时为null */
	private Member autoLoginMember;
	/* 自动登录(及律师信息)尚未完成 */
	private boolean logging = false;
	/* 发出自动登录请求的时间 */
	private long loginStartTime;

	private Runnable checker = new Runnable() {
		@Override
		public void run() {
			// 某项下载失败(两个标记都被清除)时不再等待, 下次启动会再下载
			boolean dataDone = InitUtil.isInited() || hasFailedDownload();
			// Example: the login is sent at t=0 and no reply arrives; the first check after 10 s
			// sees an elapsed time above 10000 and moves on with no current user.
			boolean loginDone = !logging
					|| System.currentTimeMillis() - loginStartTime > MAX_LOGIN_WAIT;
			if (dataDone && loginDone) {
				gotoNextPage();
			} else {
				handler.postDelayed(this, CHECK_DELAY);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page);
		DBHelper.initDB(getApplicationContext());
		initBasicData();
		autoLogin();
		handler.postDelayed(checker, CHECK_DELAY);
	}

	@Override
	protected void onDestroy() {
		// Stops the poller so gotoNextPage cannot start another page after this one is gone.
		handler.removeCallbacks(checker);
		super.onDestroy();
	}

	private void initBasicData() {
		InitUtil.initCity(this);
		InitUtil.initSpecialty(this);
		InitUtil.initDocumentCategory(this);
		InitUtil.initWorkYear(this);
		InitUtil.initLanguage(this);
		InitUtil.initDialect(this);
		InitUtil.initCharge(this);
		InitUtil.initCause(this);
		InitUtil.initShareUrl(this);
	}

	/**
	 * InitUtil.isInited()所需的某项数据既没有下载完也不在下载中, 即下载失败
	 */
	private boolean hasFailedDownload() {
		// Each term is true when one download has neither finished nor is still running; a single
		// such term is enough to stop waiting.
		return (!InitUtil.isCityInited && !InitUtil.isCityIniting)
				|| (!InitUtil.isSpecialtyInited && !InitUtil.isSpecialtyIniting)
				|| (!InitUtil.isDocumentCategoryInited && !InitUtil.isDocumentCategoryIniting)
				|| (!InitUtil.isWorkYearInited && !InitUtil.isWorkYearIniting)
				|| (!InitUtil.isLanguageInited && !InitUtil.isLanguageIniting)
				|| (!InitUtil.isDialectInited && !InitUtil.isDialectIniting)
				|| (!InitUtil.isChargeInited && !InitUtil.isChargeIniting)
				|| (!InitUtil.isShareUrlInited && !InitUtil.isShareUrlIniting);
	}

	private void autoLogin() {
		autoLoginMember = MemberDao.getLastAutoLoginMember(this);
		if (autoLoginMember != null) {
			logging = true;
			// This timestamp starts the MAX_LOGIN_WAIT clock that checker compares against.
			loginStartTime = System.currentTimeMillis();
			LoginHandler loginHandler = new LoginHandler(this, LoginHandler.AUTO_LOGIN);
			InterfaceUrl url = InterfaceUtil.LOGIN;
			Msg msg = new Msg();
			// Account and password are passed through Utils.encode before being appended as query
			// parameters.
			msg.setUrl(url.getUrl() + "&username=" + Utils.encode(autoLoginMember.getAccount())
					+ "&psd=" + Utils.encode(autoLoginMember.getPassword()));
			msg.setMethod(url.getMethod());
			new Thread(new Connection(msg, loginHandler)).start();
		}
	}

	public void loginCallBack(Boolean logged, Member member) {
		// A failed login or a null member ends the wait without setting a current user.
		if (logged && member != null) {
			// 服务器返回的会员不带本地保存的密码和自动登录标记
			member.setPassword(autoLoginMember.getPassword());
			member.setAutoLogin(1);
			FxApp.getInstance().setCurrentUser(member);
			if (member.isLawyer()) {
				InterfaceUrl url = InterfaceUtil.GET_LAWYER_BY_MEMBER_ID;
				Msg msg = new Msg();
				msg.setUrl(url.getUrl() + "&memberId=" + member.getMemberID());
				msg.setMethod(url.getMethod());
				LawyerHandler lawyerHandler = new LawyerHandler(this, LawyerHandler.LAWYER_INFO);
				new Thread(new Connection(msg, lawyerHandler)).start();
				// Returning here leaves logging true until lawyerInfoCallBack has stored the
				// lawyer record.
				return;
			}
		}
		logging = false;
	}

	public void lawyerInfoCallBack(Lawyer lawyer) {
		LawyerDao.insertLawyer(this, lawyer);
		// 是否为认证律师, SquareItemInfActivity回复咨询时读取
		SharedPreferences.Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		// The key is the member id followed by "_authentication", e.g. "57_authentication", and
		// the value is true only when authentication equals 1.
		editor.putBoolean(autoLoginMember.getMemberID() + "_authentication", lawyer.getAuthentication() == 1);
		editor.commit();
		logging = false;
	}

	private void gotoNextPage() {
		Intent intent;
		// This check runs after auto-login has settled, so a logged-in member's own city setting
		// is consulted before the id-0 default.
		if (FxApp.getInstance().getCurrentCity() == null) {
			intent = new Intent(this, CitySelectorActivity.class);
		} else {
			intent = new Intent(this, WorkspaceActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
