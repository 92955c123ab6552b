/*
 * Delivers lawyer lists from requests back to the recommended, search, nearby, profile and loading
 * screens. success turns the response data into a list of Lawyer objects, left empty when the data
 * is blank, and dispatches by the request code in what. Some codes cast the activity straight to
 * one class; others check its exact runtime class first. On failure or error the superclass runs
 * first, then dealError offers a retry only for the first load of recommended or searched lawyers.
 */
package com.raltaro.fx.handlers;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.activities.LoadingActivity;
import com.raltaro.fx.activities.lawyerActivities.LawyerListActivity;
import com.raltaro.fx.activities.lawyerActivities.NearbyLawyerListActivity;
import com.raltaro.fx.activities.lawyerActivities.RecommandLawyerActivity;
import com.raltaro.fx.activities.lawyerActivities.SearchNearbyActivity;
import com.raltaro.fx.activities.userActivities.EditUserInfoActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.utils.Result;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 律师信息处理类
 *
 */
public class LawyerHandler extends AbstractResultHandler {

	/**
	 * Codes come in groups that share one screen: 1 and 2 for recommended lawyers, 3 to 5 for
	 * search results, 6 and 7 for nearby lawyers, and 8 for a single lawyer's info.
	 */
	public static final int RECOMMAND_LAWYER_ACTIVITY = 1;
	public static final int RECOMMAND_LAWYER_MORE = 2;
	
	public static final int SEARCH_LAWYER_LIST = 3;
	public static final int SEARCH_LAWYER_LIST_NEWER = 4;
	public static final int SEARCH_LAWYER_LIST_MORE = 5;
	
	public static final int NEARBY_LAWYER_LIST = 6;
	public static final int NEARBY_LAWYER_LIST_MORE = 7;
	
	public static final int LAWYER_INFO = 8;
	
	
	public LawyerHandler(Activity activity,int what) {
		super(activity,what);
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
	
	public void dealError(){
		// These casts assume the activity that was passed with each code; any other activity class
		// makes them throw ClassCastException. The newer, more, nearby and info codes get no retry
		// layout.
		switch(what){
		case RECOMMAND_LAWYER_ACTIVITY://推荐律师
			((RecommandLawyerActivity)activity).showTryAgainLayout();
			break;
		case SEARCH_LAWYER_LIST:
			((LawyerListActivity)activity).showRetryLayout();
			break;
		default:
			break;
		}
	}


	@Override
	public void success(Result result) {
		List<Lawyer> lawyerList = new ArrayList<Lawyer>();
		String json = result.getData();
		if(Utils.isBlankResult(json)){
			Log.d("LawyerHandler", "没有新的数据："+json);
		}else{
			lawyerList = JSON.parseArray(json, Lawyer.class);
		}
		switch(what){
		// A first load and a load-more reach the same method; the request code passed along lets
		// the screen tell them apart.
		case RECOMMAND_LAWYER_ACTIVITY://推荐律师
		case RECOMMAND_LAWYER_MORE://加载更多
			((RecommandLawyerActivity)activity).addToListView(lawyerList,what);
			break;
		case SEARCH_LAWYER_LIST:
		case SEARCH_LAWYER_LIST_NEWER:
		case SEARCH_LAWYER_LIST_MORE:
			((LawyerListActivity)activity).initListView(lawyerList,what);
			break;
		case NEARBY_LAWYER_LIST:
		case NEARBY_LAWYER_LIST_MORE:
			// The map screen and the nearby list screen both take nearby results; an activity of
			// any other class gets nothing.
			if(activity.getClass() == SearchNearbyActivity.class){
				((SearchNearbyActivity)activity).addToMap(lawyerList);
			}else if(activity.getClass() == NearbyLawyerListActivity.class){
				((NearbyLawyerListActivity)activity).addToListView(lawyerList);
			}
			break;
		case LAWYER_INFO:
			if(activity.getClass() == UserInfoActivity.class){
				((UserInfoActivity)activity).receiveLawyer(lawyerList);
			}else if(activity.getClass() == EditUserInfoActivity.class){
				((EditUserInfoActivity)activity).receiveLawyer(lawyerList);
			}else if(activity.getClass() == LoadingActivity.class){
				// LoadingActivity receives only the first lawyer, and no call at all when the list
				// is empty.
				if(lawyerList.size()>0){
					((LoadingActivity)activity).lawyerInfoCallBack(lawyerList.get(0));
				}
			}
			break;
		default:
			break;
		}
	}
  
}
