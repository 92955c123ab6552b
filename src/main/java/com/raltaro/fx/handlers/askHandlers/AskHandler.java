/*
 * Parses a reply holding one question and its answers, and hands both to the square item detail
 * screen. The reply is read as a JSON list of maps from key to list: the first map's "ask" entry
 * gives the question and the second map's "ask_answer" entry gives the answers. Each element is
 * turned back into text with toString and parsed again into its domain type.
 */
package com.raltaro.fx.handlers.askHandlers;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raltaro.fx.activities.askActivities.SquareItemInfActivity;
import com.raltaro.fx.domain.Answer;
import com.raltaro.fx.domain.Ask;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AskHandler extends AbstractResultHandler{

	public final static int SQUARE_ITEM_INFO_ACTIVITY = 1;
	
	public AskHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void success(Result result) {
		String json = result.getData();
		// These start empty, so after a failed parse initListView still gets an empty Ask and an
		// empty list rather than null.
		Ask ask = new Ask();
		List<Answer> askAnswerList = new ArrayList<Answer>();
		try {
			List<Map<String, List<Object>>> list = JSON.parseObject(json, new TypeReference<List<Map<String, List<Object>>>>() {
			});
			if (list != null) {
				ask = JSON.parseObject(list.get(0).get("ask").get(0).toString(), Ask.class);
				List<Object> answerList = list.get(1).get("ask_answer");
				for (int i = 0; i < answerList.size(); i++) {
					Answer answer = JSON.parseObject(answerList.get(i).toString(), Answer.class);
					askAnswerList.add(answer);
				}
			} else {
				System.out.println("list is null");
			}
		} catch (Exception e) {
			// A reply with fewer than two maps, or without either key, throws here and only shows
			// a toast.
			Toast.makeText(activity, "载入失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// Only SQUARE_ITEM_INFO_ACTIVITY reaches a screen; any other what value drops the result.
		switch (what) {
		case SQUARE_ITEM_INFO_ACTIVITY:
			for(Answer answer : askAnswerList){
				System.out.println(answer.getIntro());
			}
			((SquareItemInfActivity) activity).initListView(ask, askAnswerList);
			break;
		default:
			break;
		}
	}
}
