/*
 * Saves the language list from the server into the local database via LanguageDao, tracking the
 * result with InitUtil's language flags. isLanguageInited is set only after a successful insert.
 * An error, a failure or any exception clears both language flags.
 */
package com.raltaro.fx.handlers.basicDataHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.dao.LanguageDao;
import com.raltaro.fx.domain.Language;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.InitUtil;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class LanguageHandler extends AbstractResultHandler {

	public LanguageHandler(Activity activity, int what) {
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
		InitUtil.isLanguageInited = false;
		InitUtil.isLanguageIniting = false;
	}

	@Override
	public void success(Result result) {
		try{
	        String json = result.getData();
	        // Narrows the reply to its first '[' through its first ']', e.g. 'r[{l}]s' becomes
	        // '[{l}]'. Without a '[' the start index is -1 and substring throws, which the catch
	        // handles by calling failed().
	        int start = json.indexOf("[");
	        int end = json.indexOf("]");
	        json = json.substring(start, end+1);
	        List<Language> languageList = JSON.parseArray(json,Language.class);
			LanguageDao.insertMany(activity, languageList);
			InitUtil.isLanguageInited = true;
		}catch(Exception e){
			failed();
			e.printStackTrace();
			Log.e("LanguageHandler", "json数据格式不正确："+result.getData());
		}
	}

}
