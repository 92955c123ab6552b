/*
 * Writes the dialect list from the server to the local database via DialectDao and marks the
 * outcome in InitUtil's dialect flags. isDialectInited becomes true only after the insert returns.
 * Error, failure or any exception sets both dialect flags to false.
 */
package com.raltaro.fx.handlers.basicDataHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.dao.DialectDao;
import com.raltaro.fx.domain.Dialect;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.InitUtil;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class DialectHandler extends AbstractResultHandler {

	public DialectHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void error(Result result) {
		failed();
	}

	@Override
	public void failed(Result result) {
		failed();
	}
	
	private void failed(){
		InitUtil.isDialectInited = false;
		InitUtil.isDialectIniting = false;
	}

	@Override
	public void success(Result result) {
		try{
	        String json = result.getData();
	        // Trims the reply to the span from the first '[' to the first ']', e.g. 'a[{x}]b'
	        // becomes '[{x}]'. A missing '[' gives start -1, so substring throws and the catch
	        // runs failed().
	        int start = json.indexOf("[");
	        int end = json.indexOf("]");
	        json = json.substring(start, end+1);
	        List<Dialect> dialectList = JSON.parseArray(json,Dialect.class);
			DialectDao.insertMany(activity, dialectList);
			InitUtil.isDialectInited = true;
		}catch(Exception e){
			failed();
			e.printStackTrace();
			Log.e("DialectHandler", "json数据格式不正确："+result.getData());
		}
	}

}
