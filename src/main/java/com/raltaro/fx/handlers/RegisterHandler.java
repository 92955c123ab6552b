/*
 * Reports the results of user registration and of profile or password changes back to the screen
 * that asked. success takes the first parsed RegisterResult, or an empty one when nothing parses.
 * error and failure instead build one carrying a reason message. callback then picks the screen by
 * the request code in what.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.userActivities.EditPasswordActivity;
import com.raltaro.fx.activities.userActivities.EditUserInfoActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.domain.RegisterResult;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class RegisterHandler extends AbstractResultHandler {


	public static final int NORMAL_USER = 1;//普通用户注册
	
	public static final int LAWYER_USER = 2;//律师注册
	
	public static final int UPDATE_INFO = 3;//修改个人信息
	
	public static final int UPDATE_PASSWORD = 4;//修改密码
	

	public RegisterHandler(Activity activity,int what) {
		super(activity,what);
	}

	/**
	 * The superclass method is not called here; failedCallBack is the whole handling.
	 */
	@Override
	public void error(Result result) {
		failedCallBack();
	}

	@Override
	public void failed(Result result) {
		failedCallBack();
	}
	
	private void failedCallBack() {
		RegisterResult regResult = new RegisterResult();
		switch(what){
		case NORMAL_USER://注册
		// Both registration kinds share one message, but callback has no case for LAWYER_USER, so
		// that message reaches no screen.
		case LAWYER_USER:
			regResult.setReason("注册失败，请稍后再试");
			break;
		case UPDATE_PASSWORD://修改密码
		case UPDATE_INFO://修改信息
			regResult.setReason("修改失败，请检查后再试");
			break;
		}
		callback(regResult);
	}
	
	@Override
	public void success(Result result) {
		String json = result.getData();
		RegisterResult regResult = new RegisterResult();
		List<RegisterResult> regList = JSON.parseArray(json, RegisterResult.class);
		if(regList!=null && regList.size()>0){
			regResult = regList.get(0);
		}
		callback(regResult);
	}
	
	
	/**
	 * A code with no case here, such as LAWYER_USER, drops the result without notice.
	 */
	private void callback(RegisterResult regResult) {
		switch(what){
		case NORMAL_USER://注册
			((RegActivity)activity).registerCallBack(regResult);
			break;
		case UPDATE_INFO://修改信息
			((EditUserInfoActivity)activity).updateCallBack(regResult);
			break;
		case UPDATE_PASSWORD://修改密码
			((EditPasswordActivity)activity).updateCallBack(regResult);
			break;
		}
	}

}
