/*
 * Lists consultation questions inside the FxListView frame. addToListView converts each Consult to
 * a row map and keeps consultList and itemDataList parallel. It either prepends, with a bottom
 * trim at MAX_SIZE, or appends without one. removeDuplicate is a separate step that filters an
 * incoming batch against the held consults. Three time getters derive bounds from the held
 * datetimes. In each row, tapping the body opens the consultation detail and tapping the avatar
 * opens the asker's user info.
 */
package com.raltaro.fx.views.listViews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.consultAcitivies.ConsultInfoActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.domain.Consult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConsultListView extends FxListView {	
	private List<Consult> consultList = new ArrayList<Consult>();
	private ArrayList<HashMap<String, Object>> itemDataList = new ArrayList<HashMap<String, Object>>();
	private ConsultItemAdapter consultItemAdapter;
	
	public ConsultListView(Context context) {	
		this(context, null);
	}

	public ConsultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addFooter();
		// Footer before adapter, as older Android releases require for list footers.
		setAdapter();		
	}
	
	private void setAdapter() {
		// Keys and view ids pair by position: the i-th key fills the i-th view in the row layout.
		String[] mapIdArr = new String[] { "ask_id", "user_id", "user_name", "title", "intro", "date", "user_img", "answer_or_not" };
    	int[] mapLayoutIds = new int[] { R.id.ask_id, R.id.user_id, R.id.user_name, R.id.consult_title, R.id.intro, R.id.date
    			 , R.id.user_img, R.id.answer_or_not};
    	
    	consultItemAdapter = new ConsultItemAdapter(context, itemDataList, R.layout.consult_list_item, mapIdArr, mapLayoutIds);  	
    	listView.setAdapter(consultItemAdapter);
	}
	
	public void clearListView() {
		consultList.clear();	
		showListView();
		itemDataList.clear();
		consultItemAdapter.notifyDataSetChanged();
	}
	
	public void addToListView(List<Consult> consultList, int toWhere) {
		showListView();		

		List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		// This loop does no duplicate filtering; removeDuplicate does that as its own call.
		for (Consult consult : consultList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("ask_id", consult.getConsultingId());
			map.put("user_id", consult.getMemberId());
			// Member id 0 marks an anonymous asker, shown with the guest label 游客用户 instead of an
			// account name.
			if (consult.getMemberId() != 0) {
				map.put("user_name", consult.getAccount());
			} else {
				map.put("user_name", "游客用户");
			}
			map.put("title", consult.getTitle());
			// An intro over 80 characters is cut to 80 plus three dots; e.g. 100 characters shows
			// 80 and "...". getIntro must not return null here.
			map.put("intro", consult.getIntro().length() > 80 ? consult.getIntro().substring(0, 80) + "..." : consult.getIntro());  
			map.put("date", consult.getDatetime());

			// Every row uses the default avatar.
			map.put("user_img", R.drawable.default_user_img);			
			mapList.add(map);
		}
		
		if (toWhere == TOP) { 
			this.consultList.addAll(0, consultList);
			itemDataList.addAll(0, mapList);    

			// Prepending can exceed MAX_SIZE; e.g. 22 rows plus 10 new gives 32, so the 2 bottom
			// rows are removed.
			checkAndRemoveItems(BOTTOM);
		} else { 
			// Appending never trims and leaves the footer as it is.
			this.consultList.addAll(consultList);
			itemDataList.addAll(mapList);			
		}
		
		consultItemAdapter.notifyDataSetChanged();
	}
	
	public List<Consult> removeDuplicate(List<Consult> consultList) {
		// Filters the given list in place, by equality against the held consults, and returns that
		// same list object.
		consultList.removeAll(this.consultList);
		return consultList;
	}
	
	// Trims the list down to MAX_SIZE, removing from the given end
	private void checkAndRemoveItems(int fromWhere) {
		// Shows the footer message before trimming whenever the list is over MAX_SIZE.
		if (itemDataList.size() > MAX_SIZE) {
			showMsgInFooter();
		}
		
		while (itemDataList.size() > MAX_SIZE) {
			if (fromWhere == TOP) {
				itemDataList.remove(0);
				consultList.remove(0);
			}
			else {
				itemDataList.remove(itemDataList.size() - 1);
				consultList.remove(consultList.size() - 1);
			}
		}
	}

	public String getLatestTime() {
		String dateTimeStr;
		// The maximum is found by string comparison, so it is the newest only when all datetimes
		// share one zero-padded format. When the list is empty, the fallback is today's date with
		// no time part.
		if (consultList.size() > 0) {
			dateTimeStr = consultList.get(0).getDatetime();
			for (Consult ask : consultList) {
				if (dateTimeStr.compareTo(ask.getDatetime()) < 0) {
					dateTimeStr = ask.getDatetime();
				}
			}
		} else {
			Date now = new Date();	        
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
	        dateTimeStr = format.format(now);
		}
		 
		// A space between the date and time parts becomes T, giving an ISO-style value.
		return dateTimeStr.replaceAll(" ", "T");
	}
	
	public String getEarliestTime() {	
		String dateTimeStr;
		if (consultList.size() > 0) {
			// Starts from the bottom row and keeps the smallest string; when the list is empty,
			// the fallback is the current date and time.
			dateTimeStr = consultList.get(consultList.size() - 1).getDatetime();
			for (Consult ask : consultList) {				
				if (dateTimeStr.compareTo(ask.getDatetime()) > 0) {
					dateTimeStr = ask.getDatetime();
				}
			}
		} else {
			Date now = new Date();	        
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
			dateTimeStr = format.format(now);
		}

		return dateTimeStr.replaceAll(" ", "T");
	}
	
	public String getLasttTime() {	
		// Unlike getEarliestTime, this takes the bottom row's datetime as is, without a scan, and
		// returns an empty string when the list is empty.
		String dateTimeStr = "";
		if (consultList.size() > 0) {
			dateTimeStr = consultList.get(consultList.size() - 1).getDatetime();
		}

		return dateTimeStr.replaceAll(" ", "T");
	}
	
	public class ConsultItemAdapter extends SimpleAdapter {               
	    public ConsultItemAdapter(Context context, List<? extends Map<String, ?>> data,  
	            int resource, String[] from, int[] to) {  
	        super(context, data, resource, from, to);  
	    } 
	      
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	    	View view = super.getView(position, convertView, parent);  
	    	// Both handlers read their ids from the row's own text views, not from consultList.
	    	RelativeLayout askItemLayout = (RelativeLayout) view.findViewById(R.id.ask_item);
	        ImageView userImageView = (ImageView) view.findViewById(R.id.user_img);
	        askItemLayout.setOnClickListener(new OnClickListener() {			
				public void onClick(View v) {
					TextView consultIdTv = (TextView) view.findViewById(R.id.ask_id);
					TextView userNameTv = (TextView) view.findViewById(R.id.user_name);
					
					String consultId = consultIdTv.getText().toString();
					String userName = userNameTv.getText().toString();
					
					Context context = ConsultListView.this.context;
					Intent intent = new Intent(context, ConsultInfoActivity.class);
					// The name passed on is the displayed one, which may be the guest label.
					intent.putExtra("userName", userName);
					intent.putExtra("consultId", consultId);
					context.startActivity(intent);
				}
			});
	        userImageView.setOnClickListener(new OnClickListener() {			
				public void onClick(View v) {					
					TextView userIdTv = (TextView) view.findViewById(R.id.user_id);
					String userId = userIdTv.getText().toString();
					
					Context context = ConsultListView.this.context;
					Intent intent = new Intent(context, UserInfoActivity.class);
					// user_id is bound from the raw member id, so for a guest asker the id sent is
					// 0.
					intent.putExtra("memberId", userId);
					context.startActivity(intent);
				}
			});		    
	        
	        return view;  
	    }  
	}  
}
