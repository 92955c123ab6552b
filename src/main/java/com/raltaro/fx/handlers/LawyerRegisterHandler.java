/*
 * Reports the result of a lawyer registration request to LawyerRegActivity. A successful response
 * becomes the first parsed LawyerRegResult. An error or failure becomes a new LawyerRegResult
 * carrying a reason message. Both go through callback, which delivers only for the REGISTER code.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.userActivities.LawyerRegActivity;
import com.raltaro.fx.domain.LawyerRegResult;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class LawyerRegisterHandler extends AbstractResultHandler {

	public static final int REGISTER = 1;//注册
	
	public static final int UPDATE_INFO = 2;//修改个人信息
	
	public static final int UPDATE_PASSWORD = 3;//修改密码

	public LawyerRegisterHandler(Activity activity,int what) {
		super(activity,what);
	}

	/**
	 * Does not call the superclass method, so failedCallBack is the whole handling of an error or
	 * failure.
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
		LawyerRegResult regResult = new LawyerRegResult();
		switch(what){
		case REGISTER://注册
			regResult.setReason("注册失败，请稍后再试");
			break;
		case UPDATE_PASSWORD://修改密码
			regResult.setReason("修改失败，请检查后再试");
			break;
		case UPDATE_INFO://修改信息
			regResult.setReason("修改失败，请检查后再试");
			break;
		}
		callback(regResult);
	}
	
	@Override
	public void success(Result result) {
		String json = result.getData();
		LawyerRegResult regResult = new LawyerRegResult();
		List<LawyerRegResult> regList = JSON.parseArray(json, LawyerRegResult.class);
		// A null or empty parse leaves the fresh, empty LawyerRegResult, so the screen always
		// receives an object, never null.
		if(regList!=null && regList.size()>0){
			regResult = regList.get(0);
		}
		callback(regResult);
	}
	
	
	private void callback(LawyerRegResult regResult) {
		// UPDATE_INFO and UPDATE_PASSWORD reach no case here, so their reason messages are built
		// but delivered nowhere.
		switch(what){
		case REGISTER://注册
			((LawyerRegActivity)activity).registerCallBack(regResult);
			break;
		}
	}

}
