package com.raltaro.fx.handlers.caseHandlers;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.caseActivities.SubmitCaseActivity;
import com.raltaro.fx.domain.AddCaseResult;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;

import java.util.List;

/**
 * 发布案例
 */
public class AddCaseHandler extends AbstractResultHandler {

	public AddCaseHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void error(Result result) {
		// An error reply is wrapped in a result that holds only a reason, so the activity gets the
		// same callBack type as on success.
		AddCaseResult addCaseResult=new AddCaseResult();
		addCaseResult.setReason("发布失败，请稍后再试");
		((SubmitCaseActivity)activity).callBack(addCaseResult);
	}
	
	@Override
	public void failed(Result result) {
		// Failed replies take the same path as errors.
		error(result);
	}
	
	@Override
	public void success(Result result) {
		// Expects the data to be a JSON array; only its first element is passed on. An empty reply
		// takes the error path.
		List<AddCaseResult> resultList = JSON.parseArray(result.getData(),AddCaseResult.class);
		if (resultList == null || resultList.size() == 0) {
			error(result);
			return;
		}
		((SubmitCaseActivity)activity).callBack(resultList.get(0));
	}

}
