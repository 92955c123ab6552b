/*
 * Reports the outcome of removing a favourite by showing a message on the requesting screen. It
 * uses AddCollectHandler's screen codes to choose which screen's showMessage to call. Error
 * delegates to failed, and a blank reply on success is also treated as a failure.
 */
package com.raltaro.fx.handlers.collectHandlers;

import android.app.Activity;

import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.activities.lawActivities.LawItemInfActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

/**
 * 删除收藏
 */
public class DeleteCollectHandler extends AbstractResultHandler {

	/**
	 * what should be one of AddCollectHandler's four codes. The activity must be the screen class
	 * matching that code, or the cast in failed or success throws; other codes show nothing.
	 */
	public DeleteCollectHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void error(Result result) {
		failed(result);
	}

	@Override
	public void failed(Result result) {
		switch (what) {
		case AddCollectHandler.LAWYER_ITEM_INF_ACTIVITY:
			((UserInfoActivity)activity).showMessage("取消收藏失败。");
			break;
		case AddCollectHandler.LAW_ITEM_INF_ACTIVITY:
			((LawItemInfActivity)activity).showMessage("取消收藏失败。");
			break;
		case AddCollectHandler.LAW_CASE_ITEM_INF_ACTIVITY:
			((LawCaseItemInfActivity)activity).showMessage("取消收藏失败。");
			break;
		case AddCollectHandler.KNOWLEDGE_ITEM_INF_ACTIVITY:
			((KnowCaseItemInfActivity)activity).showMessage("取消收藏失败。");
			break;
		}
	}

	@Override
	public void success(Result result) {
		// Any non-blank data counts as a successful removal; its content is not inspected.
		if (Utils.isBlankResult(result.getData())) {
			failed(result);
		} else {
			switch (what) {
			case AddCollectHandler.LAWYER_ITEM_INF_ACTIVITY:
				((UserInfoActivity)activity).showMessage("取消收藏成功。");
				break;
			case AddCollectHandler.LAW_ITEM_INF_ACTIVITY:
				((LawItemInfActivity)activity).showMessage("取消收藏成功。");
				break;
			case AddCollectHandler.LAW_CASE_ITEM_INF_ACTIVITY:
				((LawCaseItemInfActivity)activity).showMessage("取消收藏成功。");
				break;
			case AddCollectHandler.KNOWLEDGE_ITEM_INF_ACTIVITY:
				((KnowCaseItemInfActivity)activity).showMessage("取消收藏成功。");
				break;
			}
			
		}
	}
}
