/*
 * Feeds MyConsultActivity a parsed list of Consult for six request codes covering member and
 * lawyer lists, including older and newer pages. Errors and failures replace the base toasts with
 * a call that passes an empty list and the same code, so the activity receives a list call in all
 * three outcomes.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.consultAcitivies.MyConsultActivity;
import com.raltaro.fx.domain.Consult;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ConsultHandler extends AbstractResultHandler {
	
	public static final int MEMBER_CONSULT = 1;
	
	public static final int MEMBER_OLDER_CONSULT = 2;
	
	public static final int MEMBER_NEWER_CONSULT = 3;
	
	public static final int LAWYER_CONSULT = 4;
	
	public static final int LAWYER_OLDER_CONSULT = 5;
	
	public static final int LAWYER_NEWER_CONSULT = 6;
	
	public ConsultHandler(Activity activity, int what) {
		super(activity, what);
	}
	
	public void error(Result result) {
		dealError(result);
	}
	
	public void failed(Result result) {
		dealError(result);
	}
	
	/**
	 * The cast requires activity to be a MyConsultActivity, or a ClassCastException is thrown.
	 */
	private void dealError(Result result){
		((MyConsultActivity) activity).addToListView(new ArrayList<Consult>(), what);
	}

	@Override
	public void success(Result result) {

		String json = result.getData();
		
		List<Consult> consultList = new ArrayList<Consult>();

		// A blank result, or a parse exception, leaves consultList as the empty list created
		// above.
		try{
			if (!Utils.isBlankResult(json)) {
				consultList = JSON.parseArray(json, Consult.class);
			}

		}catch(Exception e){
			Log.e("ConsultHandler", "非法的json数据：" + json );
		}

		// A code outside these six is ignored, so the activity gets no call at all.
		switch ( what ){
		
		case MEMBER_CONSULT:
		case MEMBER_OLDER_CONSULT:
		case MEMBER_NEWER_CONSULT:
		case LAWYER_CONSULT:
		case LAWYER_OLDER_CONSULT:
		case LAWYER_NEWER_CONSULT:
			((MyConsultActivity) activity).addToListView(consultList, what);
			break;

		}
	}

}
