/*
 * Relays the server's reply to a submitted attention back to SubmitAttentionActivity as an
 * AnswerResult through callBack. Failure, error and an empty reply array all send a fresh, empty
 * AnswerResult. A parse exception on success sends nothing.
 */
package com.raltaro.fx.handlers.basicDataHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.caseActivities.SubmitAttentionActivity;
import com.raltaro.fx.domain.AnswerResult;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class AttentionHandler extends AbstractResultHandler{

	public AttentionHandler(Activity activity, int what) {
		super(activity, what);
	}
	
	@Override
	public void failed(Result result) {
		((SubmitAttentionActivity)activity).callBack(new AnswerResult());
	}

	@Override
	public void error(Result result) {
		((SubmitAttentionActivity)activity).callBack(new AnswerResult());
	}

	@Override
	public void success(Result result) {
		// Logs the raw reply before parsing, so it shows up even when parseArray throws.
		Log.d("attention", result.getData());
		// The reply is a JSON array, and only its first element is used. An empty reply takes the
		// failed path.
		List<AnswerResult> resultList = JSON.parseArray(result.getData(), AnswerResult.class);
		if (resultList == null || resultList.size() == 0) {
			failed(result);
			return;
		}
		((SubmitAttentionActivity)activity).callBack(resultList.get(0));
		
	}

}
