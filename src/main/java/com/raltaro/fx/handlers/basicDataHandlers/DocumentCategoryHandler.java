/*
 * Stores document categories fetched from the server in the local database through
 * DocumentCategoryDao and signals the outcome with InitUtil's static document category flags.
 * Success sets isDocumentCategoryInited after the insert returns. Error, failure, or a parse or
 * insert exception clears both isDocumentCategoryInited and isDocumentCategoryIniting.
 */
package com.raltaro.fx.handlers.basicDataHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.dao.DocumentCategoryDao;
import com.raltaro.fx.domain.DocumentCategory;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.InitUtil;
import com.raltaro.fx.utils.Result;

import java.util.List;

public class DocumentCategoryHandler extends AbstractResultHandler {

	/**
	 * Uses 0 for what; success and both failure paths ignore it.
	 */
	public DocumentCategoryHandler(Activity activity) {
		super(activity, 0);
	}

	public DocumentCategoryHandler(Activity activity, int what) {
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

	private void failed() {
		InitUtil.isDocumentCategoryInited = false;
		InitUtil.isDocumentCategoryIniting = false;
	}

	@Override
	public void success(Result result) {
		try {
			String json = result.getData();
			// A reply that is not a JSON array throws here, and the catch resets both flags.
			List<DocumentCategory> docCategoryList = JSON.parseArray(json, DocumentCategory.class);
			DocumentCategoryDao.insertManyDocumentCategory(activity, docCategoryList);
			InitUtil.isDocumentCategoryInited = true;
		} catch (Exception e) {
			failed();
			e.printStackTrace();
			Log.e("DocumentCategoryHandler", "json数据格式不正确：" + result.getData());
		}
	}

}
