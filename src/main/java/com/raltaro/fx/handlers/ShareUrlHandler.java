/*
 * Loads the share links and stores them through ShareUrlDao, keeping InitUtil's shared flags in
 * step. isShareUrlInited turns true only after the save returns, and any error, failure or parse
 * problem clears both flags.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.domain.ShareUrl;
import com.raltaro.fx.domain.ShareUrlDao;
import com.raltaro.fx.utils.InitUtil;
import com.raltaro.fx.utils.Result;

import java.util.List;

/**
 * 获取分享链接
 *
 */
public class ShareUrlHandler extends AbstractResultHandler {


	public ShareUrlHandler(Activity activity,int what) {
		super(activity,what);
	}

	@Override
	public void error(Result result) {
		failed();
	}

	@Override
	public void failed(Result result) {
		failed();
	}
	
	private void failed() {
		InitUtil.isShareUrlInited = false;//初始化失败，以便下次加载
		InitUtil.isShareUrlIniting= false;
	}

	@Override
	public void success(Result result) {
		try{
			String json = result.getData();
			// Keeps the text from the first '[' to the first ']' inclusive; for data ok[{"x":1}],
			// start is 2 and end is 10, giving [{"x":1}]. Without a '[', start is -1 and substring
			// throws, which the catch turns into failed.
			int start = json.indexOf("[");
			int end = json.indexOf("]");
			json = json.substring(start,end+1);
			List<ShareUrl> urlList = JSON.parseArray(json, ShareUrl.class);
			ShareUrlDao.saveMany(activity, urlList);
			InitUtil.isShareUrlInited = true;
		}catch(Exception e){
			failed();
			e.printStackTrace();
			Log.e("ShareUrlHandler", "json数据格式不正确："+result.getData());
		}
	}
	
	
  
}
