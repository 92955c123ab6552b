/*
 * Parses one Consult from the response json and hands it to ConsultInfoActivity when the handler
 * was built with CONSULT_INFO; any other code does nothing.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.consultAcitivies.ConsultInfoActivity;
import com.raltaro.fx.domain.Consult;
import com.raltaro.fx.utils.Result;

public class ConsultAndAnswerHandler extends AbstractResultHandler {

	/**
	 * 会员进入留言详情
	 */
	public static final int CONSULT_INFO = 1;

	public ConsultAndAnswerHandler(Activity activity, int what) {
		super(activity, what);
	}
	
	@Override
	public void success(Result result) {
		
		String json = result.getData();
		
		Consult consult = null;
		
		try{
			consult = JSON.parseObject(json, Consult.class);

		}catch(Exception e){
			Toast.makeText(activity, "载入失败", Toast.LENGTH_LONG).show();
			Log.e("ConsultAndAnswerHandler", "非法的json数据：" + json );
			e.printStackTrace();
		}

		// If parsing threw, consult is still null here, and that null reaches addToView after the
		// toast. The cast requires activity to be a ConsultInfoActivity.
		switch ( what ){
		case CONSULT_INFO:
			((ConsultInfoActivity) activity).addToView(consult);
			break;
		default:
			break;
		}
	}	
}
