/*
 * Reports the outcome of adding a favourite by showing a message on the screen that issued the
 * request, chosen by the what code. Error is routed to failed, and success also falls back to
 * failed when the reply data is blank. Every failure path therefore shows the same failure text.
 */
package com.raltaro.fx.handlers.collectHandlers;

import android.app.Activity;
import android.util.Log;

import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.activities.lawActivities.LawItemInfActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

/**
 * 添加收藏
 */
public class AddCollectHandler extends AbstractResultHandler {

	/**
	 * These screen codes are also used by DeleteCollectHandler. Code 1 casts to UserInfoActivity,
	 * and the activity must be the class matching its code, or the cast throws ClassCastException.
	 */
	public final static int LAWYER_ITEM_INF_ACTIVITY = 1;
	public final static int LAW_ITEM_INF_ACTIVITY = 2;
	public final static int LAW_CASE_ITEM_INF_ACTIVITY = 3;
	public final static int KNOWLEDGE_ITEM_INF_ACTIVITY = 4;

	public AddCollectHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void error(Result result) {
		failed(result);
	}

	@Override
	public void failed(Result result) {
		// Codes outside 1 to 4 show no message at all.
		switch (what) {
		case LAWYER_ITEM_INF_ACTIVITY:
			((UserInfoActivity)activity).showMessage("收藏添加失败。");
			break;
		case LAW_ITEM_INF_ACTIVITY:
			((LawItemInfActivity)activity).showMessage("收藏添加失败。");
			break;
		case LAW_CASE_ITEM_INF_ACTIVITY:
			((LawCaseItemInfActivity)activity).showMessage("收藏添加失败。");
			break;
		case KNOWLEDGE_ITEM_INF_ACTIVITY:
			((KnowCaseItemInfActivity)activity).showMessage("收藏添加失败。");
			break;
		}
	}

	@Override
	public void success(Result result) {
		Log.d("AddCollectHandler", result.getData());
		// Any non-blank data counts as success; its content is not inspected.
		if (Utils.isBlankResult(result.getData())) {
			failed(result);
		} else {
			switch (what) {
			case LAWYER_ITEM_INF_ACTIVITY:
				((UserInfoActivity)activity).showMessage("收藏添加成功。");
				break;
			case LAW_ITEM_INF_ACTIVITY:
				((LawItemInfActivity)activity).showMessage("收藏添加成功。");
				break;
			case LAW_CASE_ITEM_INF_ACTIVITY:
				((LawCaseItemInfActivity)activity).showMessage("收藏添加成功。");
				break;
			case KNOWLEDGE_ITEM_INF_ACTIVITY:
				((KnowCaseItemInfActivity)activity).showMessage("收藏添加成功。");
				break;
			}
			
		}
	}
}
