/*
 * Shows a list of saved laws inside the FxListView frame. addToListView turns each Law into a row
 * map and keeps two parallel lists in the same order: the Law objects and the adapter's maps. New
 * batches go either to the top, where rows past MAX_SIZE are then trimmed from the bottom, or to
 * the bottom, with no trim. getLatestTime and getEarliestTime scan the held laws for time bounds.
 * Tapping a row opens the law detail screen with that row's id.
 */
package com.raltaro.fx.views.listViews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.lawActivities.LawItemInfActivity;
import com.raltaro.fx.domain.Law;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CollectLawListView extends FxListView {	
	/**
	 * Adapter data; entry i here describes lawList entry i, so every add, remove and clear touches
	 * both lists together.
	 */
	private ArrayList<HashMap<String, Object>> itemDataList = new ArrayList<HashMap<String, Object>>();	
	private LawItemAdapter listItemAdapter;
	private List<Law> lawList = new ArrayList<Law>(); 
	
	public CollectLawListView(Context context) {	
		this(context, null);
	}

	public CollectLawListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The footer goes in before setAdapter, since older Android releases accept list footers
		// only before an adapter is set.
		addFooter();
		setAdapter();		
	}
	
	private void setAdapter() {
		// Keys and view ids pair by position: the i-th map key fills the i-th view in the row
		// layout.
		String[] mapIds = new String[] { "law_title", "law_id", "promulgated_unit", "promulgated_time", "count" };
    	int[] mapLayoutIds = new int[] { R.id.law_title, R.id.law_id, R.id.promulgated_unit, R.id.promulgated_time, R.id.count };
    	
    	listItemAdapter = new LawItemAdapter(context, itemDataList, R.layout.laws_list_item, mapIds, mapLayoutIds);
    	listView.setAdapter(listItemAdapter);
	}
	
	public void clearListView() {
		lawList.clear();
		itemDataList.clear();
		showListView();
		listItemAdapter.notifyDataSetChanged();
	}
	
	public void addToListView(List<Law> lawList, int toWhere) {		
		showListView();
		
		// A batch shorter than a page, say 7 of 10, is taken as the last one, so the footer is
		// hidden; a full batch of 10 keeps the footer message showing.
		if (lawList.size() < ONE_PAGE_SEIZE) {
			hideFooter();
		} else {
			showMsgInFooter();
		}		
		
		List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		for (Law law : lawList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("law_title", law.getTitle().trim());
			map.put("law_id", law.getLawsId());
			map.put("promulgated_unit", law.getPromulgatedUnit());
			map.put("promulgated_time", law.getPromulgatedTime());
			// The read count is shown as text, e.g. count 3 becomes 已阅3次.
			map.put("count", "已阅" + law.getCount() + "次");
			mapList.add(map);
		}
		
		if (toWhere == TOP) { 		
			this.lawList.addAll(0, lawList);
			itemDataList.addAll(0, mapList);
			
			// Prepending can push the list past MAX_SIZE; e.g. 25 rows plus 10 new gives 35, so
			// the 5 bottom rows are dropped.
			checkAndRemoveItems(BOTTOM);
		} else { 		
			this.lawList.addAll(lawList);
			itemDataList.addAll(mapList);
		}
		
		listItemAdapter.notifyDataSetChanged();
	}
	
	// Trims the list down to MAX_SIZE, removing from the given end
	private void checkAndRemoveItems(int fromWhere) {
		while (itemDataList.size() > MAX_SIZE) {
			if (fromWhere == TOP) {
				itemDataList.remove(0);
				lawList.remove(0);
			}
			else {
				itemDataList.remove(itemDataList.size() - 1);
				lawList.remove(lawList.size() - 1);
			}
		}
	}

	public String getLatestTime() {		
		String dateTimeStr;
		// Uses string comparison, so the maximum is the newest only when every date string shares
		// one zero-padded format. With no laws it falls back to today's date with no time part.
		if (lawList.size() > 0) {
			dateTimeStr = lawList.get(0).getDate();
			for (Law law : lawList) {
				if (dateTimeStr.compareTo(law.getDate()) < 0) {
					dateTimeStr = law.getDate();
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
		if (lawList.size() > 0) {
			// Starts from the bottom row and keeps the smallest string; with no laws it falls back
			// to the current date and time.
			dateTimeStr = lawList.get(lawList.size() - 1).getDate();
			for (Law law : lawList) {				
				if (dateTimeStr.compareTo(law.getDate()) > 0) {
					dateTimeStr = law.getDate();
				}
			}
		} else {
			Date now = new Date();	        
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
			dateTimeStr = format.format(now);
		}

		return dateTimeStr.replaceAll(" ", "T");
	}
	
	class LawItemAdapter extends SimpleAdapter {               
	    public LawItemAdapter(Context context, List<? extends Map<String, ?>> data,  
	            int resource, String[] from, int[] to) {  
	        super(context, data, resource, from, to);  
	    } 
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {  
	    	View view = super.getView(position, convertView, parent);  
	        
	        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);  
	        // The click handler reads the id from the row's own law_id text view, so the id
	        // reaches the intent through the bound text rather than through lawList.
	        itemLayout.setOnClickListener(new OnClickListener() {			
				public void onClick(View v) {
					TextView lawIdTv = (TextView) view.findViewById(R.id.law_id);					
					String lawId = lawIdTv.getText().toString();
					
					Context context = CollectLawListView.this.context;
					Intent intent = new Intent(context, LawItemInfActivity.class);
					intent.putExtra("isFavorite", 1);
					intent.putExtra("lawId", lawId);
					context.startActivity(intent);
				}
			}); 
	        
	        return view;  
	    }  
	}  
}
