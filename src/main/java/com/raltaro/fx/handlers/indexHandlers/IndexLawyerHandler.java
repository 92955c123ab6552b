/*
 * Parses the recommended-lawyer response as one JSON array of IndexLawyer and always hands
 * MainActivity.addToLawyerListView a list, which is empty when Utils.isBlankResult reports no
 * data.
 */
package com.raltaro.fx.handlers.indexHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.domain.IndexLawyer;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class IndexLawyerHandler extends AbstractResultHandler {

	public static final int INDEX_LAWYER = 1;

	public IndexLawyerHandler(Activity a, int basicRequestCode) {
		super(a, basicRequestCode);
	}

	@Override
	public void success(Result result) {
		// Starting from an empty list lets a blank result still reach the view; with no try/catch
		// here, a parse error propagates out of success.
		List<IndexLawyer> lawyerList = new ArrayList<IndexLawyer>();
		String json = result.getData();
		if (Utils.isBlankResult(json)) {
			Log.d("AskListHandler", "没有推荐律师数据：" + json);
		} else {
			lawyerList = JSON.parseArray(json, IndexLawyer.class);
		}
		((MainActivity) activity).addToLawyerListView(lawyerList);
	}
}
