/*
 * Loads the user's collected knowledge items and feeds them to the collection list screen, with
 * what telling a first load (1) from loading more (2). On error or failure, after the base
 * handling, a retry layout is shown only for a first load. A failed load-more shows nothing extra.
 */
package com.raltaro.fx.handlers.collectHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.collectActivities.MyCollectKnowledgeListActivity;
import com.raltaro.fx.domain.CollectKnowledge;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的知识
 */
public class CollectKnowledgeHandler extends AbstractResultHandler {

	public final static int COLLECT_KNOWLEDGE_LIST = 1;
	public final static int COLLECT_KNOWLEDGE_MORE = 2;

	public CollectKnowledgeHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void error(Result result) {
		super.error(result);
		dealError();
	}

	@Override
	public void failed(Result result) {
		super.failed(result);
		dealError();
	}

	public void dealError() {
		switch (what) {
		case COLLECT_KNOWLEDGE_LIST:
			((MyCollectKnowledgeListActivity) activity).showRetryLayout();
			break;
		}
	}

	@Override
	public void success(Result result) {
		String json = result.getData();
		List<CollectKnowledge> knowledgeList = null;
		try {
			// A blank reply becomes an empty list. If parsing throws, the list stays null and the
			// screen's addToListView receives null.
			if (Utils.isBlankResult(json)) {
				knowledgeList = new ArrayList<CollectKnowledge>();
			} else {
				knowledgeList = JSON.parseArray(json, CollectKnowledge.class);
			}
		} catch (Exception e) {
			Log.e("CollectLawHandler", "JSON数据不合法：" + json);
			e.printStackTrace();
		}
		switch (what) {
		case COLLECT_KNOWLEDGE_LIST:
		case COLLECT_KNOWLEDGE_MORE:
			((MyCollectKnowledgeListActivity) activity).addToListView(
					knowledgeList, what);
			break;
		}
	}
}
