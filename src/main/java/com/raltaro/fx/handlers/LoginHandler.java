/*
 * Turns a login response into a logged-in flag and a member, then hands both to the login screen
 * or, for automatic login, to the loading screen.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.LoadingActivity;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.domain.LoginResult;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.utils.Result;

import java.util.List;

/**
 * 获取登录用户信息
 *
 */
public class LoginHandler extends AbstractResultHandler {

	public static final int LOGIN_ACTIVITY = 1;
	public static final int AUTO_LOGIN = 2;//自动登录
	/**
	 * Uses request code 0, which matches neither case in success, so a response is parsed but
	 * delivered nowhere.
	 */
	public LoginHandler(Activity activity) {
		super(activity, 0);
	}

	public LoginHandler(Activity activity, int what) {
		super(activity,what);
	}

	@Override
	public void success(Result result) {
		String json = result.getData();
		List<LoginResult> resList = JSON.parseArray(json, LoginResult.class);
		// logged becomes true only when the first result reports 1 and its member list holds a
		// non-null first entry. Every other outcome passes false with a null member.
		Boolean logged = false;
		Member member = null;
		if(resList!=null && resList.size()>0){
			LoginResult res = resList.get(0);
			if(res.getResult() == 1){//登录成功
				List<Member> memberList = res.getMember();
				if(memberList.size()>0){
					member = memberList.get(0);
					if(member != null){
						logged = true;
					}
				}
			}
		}
		switch(what){
		case LOGIN_ACTIVITY:
			((LoginActivity)activity).loginCallBack(logged, member);
			break;
		case AUTO_LOGIN:
			((LoadingActivity)activity).loginCallBack(logged, member);
			break;
		}
	}
  
}
