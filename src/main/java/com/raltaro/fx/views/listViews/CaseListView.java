/*
 * Shows a pageable list of cases. caseList and itemDataList stay index-aligned: each Case gets one
 * row map of display strings, which CaseItemAdapter binds to the row layout. addCaseListToListView
 * inserts a page at the head or tail without any duplicate check, while removeRepeated separately
 * strips cases already held from an incoming page. Head inserts are trimmed to the size cap from
 * the tail, getFirstCaseId and getLastCaseId expose the two ends of the list, and tapping a row
 * opens the case detail screen.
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
import com.raltaro.fx.activities.caseActivities.CaseItemInfoActivity;
import com.raltaro.fx.domain.Case;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseListView extends FxListView {

	private List<Case> caseList = new ArrayList<Case>();
	private CaseItemAdapter caseItemAdapter;
	private ArrayList<HashMap<String, Object>> itemDataList = new ArrayList<HashMap<String, Object>>();

	public CaseListView(Context context) {
		this(context, null);
	}

	public CaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The footer goes in before the adapter, matching ListView's rule that footers precede
		// setAdapter on older platforms.
		addFooter();
		setAdapter();
	}
	
	private void setAdapter() {
		// Keys pair with view ids by position; binding goes by key, so the order of the puts below
		// does not matter.
		String[] mapIdArr= new String[]{"case_id", "member_id", "user_name", "title", "intro", "city", "amount", "time"};
		caseItemAdapter = new CaseItemAdapter(this.context, 
				itemDataList, 
				R.layout.case_list_item, 
				mapIdArr,
				new int[]{R.id.case_id, R.id.member_id, R.id.user_name, R.id.title, R.id.intro, R.id.city, R.id.amount, R.id.time});
		
		this.listView.setAdapter(caseItemAdapter);
	}

	public void clearListView() {
		this.caseList.clear();
		showListView();
		this.itemDataList.clear();
		this.caseItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Numeric fields are stored as strings through concatenation, and the city id is turned into
	 * display text by Utils.getCityAddress.
	 */
	public void addCaseListToListView(List<Case> caseList, int toWhere) {
		showListView();

		List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		
		for (Case caseItem : caseList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("case_id", "" + caseItem.getCaseId());
			map.put("member_id", "" + caseItem.getMemberId());
			map.put("user_name", caseItem.getUserName());
			map.put("title", caseItem.getTitle());
			map.put("intro", caseItem.getIntro());
			map.put("time", caseItem.getCaseTime());
			map.put("amount", "" + caseItem.getAmount());
			map.put("city", Utils.getCityAddress(context, caseItem.getCityId()));
			mapList.add(map);
		}
		
		// toWhere 1: new items go to the head of the list
		if (toWhere == TOP) {
			// A head insert pushes rows down, so the cap is enforced by trimming the tail; tail
			// appends are not trimmed.
			this.caseList.addAll(0, caseList);
			this.itemDataList.addAll(0, mapList);
			checkAndRemoveItems(BOTTOM);
		} else {
			this.caseList.addAll(caseList);
			this.itemDataList.addAll(mapList);
		}
		caseItemAdapter.notifyDataSetChanged();
	}

	// Keeps at most 30 items; fromWhere 1 trims from the head, otherwise from the tail
	private void checkAndRemoveItems(int fromWhere) {
		// Removes from both lists at the same index so they stay aligned; the footer is shown
		// whenever trimming happens.
		if (this.itemDataList.size() > MAX_SIZE)
			showFooter();
		while (this.itemDataList.size() > MAX_SIZE) {
			if (fromWhere == TOP) {
				this.itemDataList.remove(0);
				this.caseList.remove(0);
			} else {
				this.itemDataList.remove(this.itemDataList.size() - 1);
				this.caseList.remove(this.caseList.size() - 1);
			}
		}
	}

	/**
	 * Removes in place from the passed list every case equal to one already held, by Case.equals,
	 * and returns that same list; the held list is unchanged.
	 */
	public List<Case> removeRepeated(List<Case> caseList) {
		caseList.removeAll(this.caseList);
		return caseList;
	}

	/**
	 * Returns the head case's id as a string, or an empty string when the list is empty;
	 * getLastCaseId does the same for the tail.
	 */
	public String getFirstCaseId() {
		String caseId = "";
		if (caseList.size() > 0) {
			caseId = "" + this.caseList.get(0).getCaseId();
		}
		return caseId;
	}

	public String getLastCaseId() {
		String caseId = "";
		if (caseList.size() > 0) {
			caseId = "" + this.caseList.get(this.caseList.size() - 1).getCaseId();
		}
		return caseId;
	}
	
	public class CaseItemAdapter extends SimpleAdapter {

		public CaseItemAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			
			LinearLayout caseItemLayout = (LinearLayout) view.findViewById(R.id.case_item);
			
			caseItemLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The id is read from the row at tap time and passed on as text with no empty
                    // check.
                    TextView caseIdTv = (TextView) view.findViewById(R.id.case_id);
                    String caseId = caseIdTv.getText().toString();
                    
                    Context context = CaseListView.this.context;
                    Intent intent = new Intent(context, CaseItemInfoActivity.class);
                    intent.putExtra("caseId", caseId);
                    context.startActivity(intent);
                }
            });
			return view;
		}
	}
}
