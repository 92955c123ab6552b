/*
 * Shows a list of saved law cases that only grows by appending. lawCaseList and listItem hold the
 * cases and their row maps side by side, and LawCaseItemAdapter binds the maps to the row layout.
 * removeRepeat filters an incoming page against the held cases, getLastCollectId reports the last
 * case's collect id, and tapping a row opens the law case detail screen with a favorite flag.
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
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.domain.CollectLawCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectLawCaseListView extends FxListView {
	private List<CollectLawCase> lawCaseList = new ArrayList<CollectLawCase>();
	private LawCaseItemAdapter lawCaseItemAdapter;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	public CollectLawCaseListView(Context context) {
		this(context, null);
	}

	public CollectLawCaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter();
	}
	
	public void setAdapter() {
		// Keys pair with view ids by position; the count key fills R.id.count with a read-count
		// label.
		String[] mapIdArr= new String[]{"law_case_id", "title", "settled_date", "judge", "count", "trial_procedure"};
		lawCaseItemAdapter = new LawCaseItemAdapter(
				context, 
				listItem, 
				R.layout.law_case_item_page, 
				mapIdArr, 
				new int[]{R.id.law_case_id, R.id.title, R.id.settled_date, R.id.judge, R.id.count, R.id.trial_procedure}
				);
		
		//设置Footer to ListView, 必须在setAdapter前面
		addFooter();
		
		this.listView.setAdapter(lawCaseItemAdapter);
		
	} 
	
	public void clearData() {
		this.lawCaseList.clear();
		this.listItem.clear();
		this.lawCaseItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends the cases and one row map each, in the same order, with no cap or duplicate check;
	 * each title is trimmed before display.
	 */
	public void addToListView(List<CollectLawCase> lawCaseList, int toWhere) {
		this.lawCaseList.addAll(lawCaseList);
		showListView();
		for (CollectLawCase lawCase : lawCaseList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("law_case_id", lawCase.getLawCaseId());
			map.put("title", lawCase.getTitle().trim());
			map.put("settled_date", lawCase.getSettledDate());
			map.put("judge", lawCase.getJudge());
			map.put("count", "已阅"+lawCase.getCount()+"次");
			map.put("trial_procedure", lawCase.getTrialProcedure());
			this.listItem.add(map);
		}
		
		this.lawCaseItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes in place from the passed list every case equal to one already held, and returns that
	 * same list.
	 */
	public List<CollectLawCase> removeRepeat(List<CollectLawCase> lawCaseList) {
		lawCaseList.removeAll(this.lawCaseList);
		return lawCaseList;
	}
	
	/**
	 * Returns the last case's collect id as a string, or an empty string when the list is empty.
	 */
	public String getLastCollectId() {
		String collectId = "";
		int size = this.lawCaseList.size();
		if (size > 0) {
			collectId = "" +this.lawCaseList.get(size - 1).getCollectId();
		}
		return collectId;
	}
	
	public class LawCaseItemAdapter extends SimpleAdapter {

		public LawCaseItemAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			
            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.law_case_item);
            
            itemLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The id is read from the bound TextView at tap time and sent with isFavorite
                    // set to 1.
                    TextView lawCaseIdTv = (TextView) view.findViewById(R.id.law_case_id);
                    String lawCaseId = lawCaseIdTv.getText().toString();
                    Context context = CollectLawCaseListView.this.context;
                    Intent intent = new Intent(context, LawCaseItemInfActivity.class);
                    intent.putExtra("isFavorite", 1);
					intent.putExtra("lawCaseId", lawCaseId);
					context.startActivity(intent);
                }
            });

			return view;
		}
	}
}
