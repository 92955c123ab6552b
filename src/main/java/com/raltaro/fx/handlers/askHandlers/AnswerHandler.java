package com.raltaro.fx.handlers.askHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.askActivities.AnswerActivity;
import com.raltaro.fx.domain.AnswerResult;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;

import java.util.List;

/**
 * Passes the server's answer-submission reply to AnswerActivity. Failure and error both send an
 * empty AnswerResult, so the activity is always called back.
 */
public class AnswerHandler extends AbstractResultHandler{

	public AnswerHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void failed(Result result) {
		((AnswerActivity)activity).callBack(new AnswerResult());
	}

	@Override
	public void error(Result result) {
		((AnswerActivity)activity).callBack(new AnswerResult());
	}

	@Override
	public void success(Result result) {
		Log.d("answer", result.getData());
		// The reply is a JSON array, and only its first element is handed on. An empty reply takes
		// the failed path.
		List<AnswerResult> resultList = JSON.parseArray(result.getData(), AnswerResult.class);
		if (resultList == null || resultList.size() == 0) {
			failed(result);
			return;
		}
		((AnswerActivity)activity).callBack(resultList.get(0));
		
	}

}
