/*
 * Handles a successful hot-list response for the main screen: keeps the text from the first '[' to
 * the first ']', parses it with fastjson into IndexHot objects and passes them to
 * MainActivity.initIndexHot.
 */
package com.raltaro.fx.handlers.indexHandlers;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.domain.IndexHot;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class IndexHotHandler extends AbstractResultHandler {

	public IndexHotHandler(Activity a, int basicRequestCode) {
		super(a, basicRequestCode);
	}

	@Override
	public void success(Result result) {
		try {
			String json = result.getData();
			// Without a '[' the index is -1 and substring throws, so the catch logs the raw data
			// and shows a long toast.
			int start = json.indexOf("[");
			int end = json.indexOf("]");
			json = json.substring(start, end + 1);
			List<IndexHot> hotList = JSON.parseArray(json, IndexHot.class);
			((MainActivity) activity).initIndexHot(hotList);

		} catch (Exception e) {
			Log.e("IndexHotHandler", "json数据格式不正确：" + result.getData());
			Toast.makeText(activity, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG)
					.show();
		}
	}
}
