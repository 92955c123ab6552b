/*
 * Shows a list of saved knowledge entries that only grows by appending. knowledgeList and listItem
 * hold the entries and their row maps side by side, and KnowledgeItemAdapter binds the maps to the
 * row layout. removeRepeat strips entries already held from an incoming page, and getLastCollectId
 * gives the collect id of the last entry. Tapping a row opens the knowledge detail screen with a
 * favorite flag.
 */
package com.raltaro.fx.views.listViews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.domain.CollectKnowledge;
import com.raltaro.fx.domain.Specialty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectKnowledgeListView extends FxListView {
	private List<CollectKnowledge> knowledgeList = new ArrayList<CollectKnowledge>();
	private KnowledgeItemAdapter knowledgeItemAdapter;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	public CollectKnowledgeListView(Context context) {
		this(context, null);
	}

	public CollectKnowledgeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter();
	}
	
	/**
	 * Builds the adapter over listItem, the same list that addToListView fills and resetAdapter
	 * empties, so those changes show after notifyDataSetChanged.
	 */
	public void setAdapter() {
		String[] mapIdArr= new String[]{"knowledge_id", "knowledge_name", "knowledge_date", "author", "knowledge_read_times", "knowledge_specialty_id"};
		knowledgeItemAdapter = new KnowledgeItemAdapter(
				context, 
				listItem, 
				R.layout.knowledge_listitempage, 
				mapIdArr, 
				new int[]{R.id.knowledge_id, R.id.knowledge_name, R.id.text_knowledge_date, R.id.text_knowledge_author, R.id.knowledge_read_times, R.id.knowledge_kind}
				);
		
		//设置Footer to ListView, 必须在setAdapter前面
		addFooter();
		
		this.listView.setAdapter(knowledgeItemAdapter);
		
	} 
	
	public void resetAdapter() {
		this.knowledgeList.clear();
		this.listItem.clear();
		this.knowledgeItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends the entries and one row map each, in the same order; no size cap or duplicate check
	 * is applied here.
	 */
	public void addToListView(List<CollectKnowledge> knowledgeList) {
		this.knowledgeList.addAll(knowledgeList);
		
		showListView();
		
		for (CollectKnowledge knowledge : knowledgeList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("knowledge_id", knowledge.getKnowledgeId());
			map.put("knowledge_name", knowledge.getTitle());
			map.put("knowledge_date", knowledge.getDate());
			map.put("author", knowledge.getAuthor());
			map.put("knowledge_read_times", "已阅"+knowledge.getCount()+"次");
			// Specialty id 0 means none and shows empty text. A nonzero id is looked up through
			// SpecialtyDao; when no specialty is found, the id is logged and the key is left
			// unset, which SimpleAdapter binds as empty text.
			int spid = knowledge.getSpecialtyId();
			
			if(spid != 0){
				Specialty specialty = SpecialtyDao.selectSpecialtyById(context, spid);
				if(specialty != null){
					map.put("knowledge_specialty_id", specialty.getSpecialtyname());
				}else{
					Log.e("KnowledgeListView", "there is no specialty with id "+spid);
				}
			}else{
				map.put("knowledge_specialty_id", "");
			}
			this.listItem.add(map);
		}
		
		this.knowledgeItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes in place from the passed list every entry equal to one already held, and returns
	 * that same list.
	 */
	public List<CollectKnowledge> removeRepeat(List<CollectKnowledge> knowledgeList) {
		knowledgeList.removeAll(this.knowledgeList);
		return knowledgeList;
	}
	
	/**
	 * Returns the collect id, not the knowledge id, of the last entry as a string, or an empty
	 * string when there are no entries.
	 */
	public String getLastCollectId() {
		String collectId = "";
		int size = this.knowledgeList.size();
		if (size > 0) {
			collectId = "" +this.knowledgeList.get(size - 1).getCollectId();
		}
		return collectId;
	}
	
	public class KnowledgeItemAdapter extends SimpleAdapter {

		public KnowledgeItemAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			
            LinearLayout knowledgeItemLayout = (LinearLayout) view.findViewById(R.id.knowledge_item);
            
            knowledgeItemLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The id is read from the bound TextView at tap time and sent with isFavorite
                    // set to 1.
                    TextView knowledgeIdTv = (TextView) view.findViewById(R.id.knowledge_id);
                    String knowledgeId = knowledgeIdTv.getText().toString();
                    Context context = CollectKnowledgeListView.this.context;
                    Intent intent = new Intent(context, KnowCaseItemInfActivity.class);
                    intent.putExtra("isFavorite", 1);
					intent.putExtra("knowledgeId", knowledgeId);
					context.startActivity(intent);
                }
            });

			return view;
		}
	}
}
