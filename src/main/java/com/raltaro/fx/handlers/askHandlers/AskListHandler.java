/*
 * Turns a reply holding a JSON array of questions into a list and routes it to one of four screens
 * by the what code fixed at construction. Codes 1–3, 4–6 and 7–9 each cover one screen's first
 * load, newer page and older page. That code is passed on, so the screen can tell which kind of
 * page it received. Code 10 feeds the main screen, which gets only the list.
 */
package com.raltaro.fx.handlers.askHandlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.askActivities.MyAsksActivity;
import com.raltaro.fx.activities.askActivities.PublicAsksActivity;
import com.raltaro.fx.activities.askActivities.SquareActivity;
import com.raltaro.fx.domain.Ask;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AskListHandler extends AbstractResultHandler{
	
	/**广场提问列表*/
	public static final int SQUARE_ASK_LIST = 1;
	/**广场提问列表：新数据*/
	public static final int SQUARE_ASK_LIST_NEWER = 2;
	/**广场提问列表：旧数据*/
	public static final int SQUARE_ASK_LIST_OLDER = 3;
	/**我的提问列表*/
	public static final int MY_ASK_LIST = 4;
	/**我的提问列表：新数据*/
	public static final int MY_ASK_LIST_NEWER = 5;
	/**我的提问列表：旧数据*/
	public static final int MY_ASK_LIST_OLDER = 6;
	/**公开提问列表*/
	public static final int PUBLIC_ASKS_LIST = 7;
	/**公开提问列表：新数据*/
	public static final int PUBLIC_ASKS_LIST_NEWER = 8;
	/**公开提问列表：旧数据*/
	public static final int PUBLIC_ASKS_LIST_OLDER = 9;
	
	public static final int INDEX_ASKS = 10;
	
	public AskListHandler(Activity activity,int what){
		super(activity,what);
	}
	
	@Override
	public void success(Result result) {
		// Starts as an empty list, so a blank reply or malformed JSON still reaches the screen as
		// zero items rather than null.
		List<Ask> askList = new ArrayList<Ask>();
        String json = result.getData();
        if(Utils.isBlankResult(json)){
        	Log.d("AskListHandler", "没有新的数据："+json);
        }else{
        	try{
        		// A parse exception is only logged and leaves askList empty.
        		askList = JSON.parseArray(json,Ask.class);
        	}catch(Exception e){
        		Log.d("AskListHandler", "json数据不规范："+json);
        	}
        }
		// An unknown code drops the list without telling any screen.
		switch (what) {
		case SQUARE_ASK_LIST:
		case SQUARE_ASK_LIST_NEWER:
		case SQUARE_ASK_LIST_OLDER:
			((SquareActivity) activity).addAskListToListView(askList, what);
			break;
		case MY_ASK_LIST:
		case MY_ASK_LIST_NEWER:
		case MY_ASK_LIST_OLDER:
			((MyAsksActivity) activity).addToListView(askList, what);
			break;
		case PUBLIC_ASKS_LIST:
		case PUBLIC_ASKS_LIST_NEWER:
		case PUBLIC_ASKS_LIST_OLDER:
			((PublicAsksActivity) activity).addToListView(askList, what);
			break;
		case INDEX_ASKS:
			((MainActivity) activity).addToAskListView(askList);
			break;
		default:
			break;
		}
	}

}
