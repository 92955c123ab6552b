/*
 * Delivers a user's member records to the profile screen or the profile-editing screen; blank
 * response data yields an empty list instead of a parse.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.userActivities.EditUserInfoActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取用户信息
 *
 */
public class MemberHandler extends AbstractResultHandler {

	public static final int MEMBER_INFO = 1;//用户信息

	public MemberHandler(Activity activity, int what) {
		super(activity,what);
	}

	@Override
	public void success(Result result) {
		String json = result.getData();
		List<Member> memberList = new ArrayList<Member>();
		if(Utils.isBlankResult(json)){
			Log.d("AskListHandler", "没有新的数据："+json);
		}else{
			memberList = JSON.parseArray(json, Member.class);
		}
		switch(what){
		case MEMBER_INFO:
			// Any activity other than UserInfoActivity is cast to EditUserInfoActivity, so an
			// activity of a third class would throw ClassCastException.
			if(activity.getClass() == UserInfoActivity.class){
				((UserInfoActivity)activity).receiveMember(memberList);
			}else{
				((EditUserInfoActivity)activity).receiveMember(memberList);
			}
			break;
		}
		
	}
  
}
