/*
 * Relays the outcome of publishing a question to AskActivity through askCallBack. Network error
 * and server failure both deliver an AskResult that carries a fixed reason message. Success
 * delivers the first element of the reply array.
 */
package com.raltaro.fx.handlers.askHandlers;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.askActivities.AskActivity;
import com.raltaro.fx.domain.AskResult;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class AskResultHandler extends AbstractResultHandler{

	public AskResultHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void error(Result result) {
		AskResult askResult = new AskResult();
		askResult.setReason("发布失败，请稍后再试");
		((AskActivity) activity).askCallBack(askResult);
	}

	@Override
	public void failed(Result result) {
		// Shares the error path, so the screen gets the same reason text for both kinds of
		// failure.
		error(result);
	}

	@Override
	public void success(Result result) {
		// Only the first element of the reply array is used. An empty reply takes the error path.
		List<AskResult> resultList = JSON.parseArray(result.getData(), AskResult.class);
		if (resultList == null || resultList.size() == 0) {
			error(result);
			return;
		}
		((AskActivity) activity).askCallBack(resultList.get(0));
	}

}
