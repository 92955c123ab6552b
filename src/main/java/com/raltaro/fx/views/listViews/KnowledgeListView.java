/*
 * Shows knowledge entries in the inherited list widget by turning each Knowledge into a HashMap
 * row keyed by six column names, which a SimpleAdapter binds to the item layout's views.
 * knowledgeList and listItem are kept parallel: initListView appends to both, resetAdapter clears
 * both, and updateKnowledgeInListView patches the read count in each. Tapping a row reads its id
 * back from the bound id view, finds the matching Knowledge and opens the detail activity with
 * that object serialized as JSON.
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

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.domain.Knowledge;
import com.raltaro.fx.domain.Specialty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeListView extends FxListView {

    /**
     * Domain objects behind the rows, in the same order as listItem; click handling looks items up
     * here by id.
     */
    private List<Knowledge> knowledgeList = new ArrayList<>();
    private KnowledgeItemAdapter knowledgeItemAdapter;
    /**
     * Row data the adapter reads directly, so changes here show only after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    public KnowledgeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter();
    }

    public KnowledgeListView(Context context) {
        this(context, null);
    }

    public void setAdapter() {
        // Keys in mapIdArr pair by position with the view ids in the int array, so both arrays
        // must keep the same length and order.
        String[] mapIdArr = {"knowledge_id", "knowledge_name", "knowledge_date", "author", "knowledge_read_times", "knowledge_specialty_id"};
        knowledgeItemAdapter = new KnowledgeItemAdapter(context, listItem, R.layout.knowledge_listitempage,
                mapIdArr, new int[]{R.id.knowledge_id, R.id.knowledge_name, R.id.text_knowledge_date, R.id.text_knowledge_author, R.id.knowledge_read_times, R.id.knowledge_kind});
        addFooter();
        listView.setAdapter(knowledgeItemAdapter);
    }

    public void resetAdapter() {
        showProgressLayout();
        // Both backing lists are emptied before a fresh adapter is built over the same listItem,
        // so the next initListView starts from an empty list.
        knowledgeList.clear();
        listItem.clear();
        String[] mapIdArr = {"knowledge_id", "knowledge_name", "knowledge_date", "author", "knowledge_read_times", "knowledge_specialty_id"};
        knowledgeItemAdapter = new KnowledgeItemAdapter(context, listItem, R.layout.knowledge_listitempage,
                mapIdArr, new int[]{R.id.knowledge_id, R.id.knowledge_name, R.id.text_knowledge_date, R.id.text_knowledge_author, R.id.knowledge_read_times, R.id.knowledge_kind});
        listView.setAdapter(knowledgeItemAdapter);
    }

    public void initListView(List<Knowledge> knowledgeList) {
        this.knowledgeList.addAll(knowledgeList);
        showListView();
        // A batch smaller than ONE_PAGE_SEIZE hides the footer; a full batch shows the footer
        // message instead.
        if (knowledgeList.size() < ONE_PAGE_SEIZE) {
            hideFooter();
        } else {
            showMsgInFooter();
        }
        for (Knowledge knowledge : knowledgeList) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("knowledge_id", knowledge.getKnowledgeId());
            map.put("knowledge_name", knowledge.getTitle());
            map.put("knowledge_date", knowledge.getDate());
            map.put("author", knowledge.getAuthor());
            map.put("knowledge_read_times", "已阅" + knowledge.getCount() + "次");
            // A specialty id of 0 gives an empty kind label. A nonzero id is resolved to its name
            // through SpecialtyDao, and when that lookup returns null an error is logged and the
            // key stays absent from the row.
            int spid = knowledge.getSpecialtyId();
            if (spid != 0) {
                Specialty specialty = SpecialtyDao.selectSpecialtyById(context, spid);
                if (specialty != null) {
                    map.put("knowledge_specialty_id", specialty.getSpecialtyname());
                } else {
                    Log.e("KnowledgeListView","there is no specialty with id "+spid);
                }
            } else {
                map.put("knowledge_specialty_id", "");
            }
            listItem.add(map);
        }
        knowledgeItemAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by id in both lists and sets the stored count to the passed knowledge's count plus
     * one, so a passed count of 7 gives 8 in the object and in the read label. Only the first
     * match in each list is changed, and null input does nothing.
     */
    public void updateKnowledgeInListView(Knowledge knowledge) {
        if (knowledge != null) {
            Log.d("count",knowledge.getCount()+"");
            for (Knowledge k : knowledgeList) {
                if (k.getKnowledgeId() == knowledge.getKnowledgeId()) {
                    k.setCount(knowledge.getCount() + 1);
                    break;
                }
            }

            for (HashMap<String, Object> map : listItem) {
                // The id is stored as a number but read back through toString and parseInt before
                // comparing with the passed id.
                if (Integer.parseInt(map.get("knowledge_id").toString()) == knowledge.getKnowledgeId()) {
                    map.put("knowledge_read_times", "已阅" + (knowledge.getCount() + 1) + "次");
                    break;
                }
            }
            knowledgeItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search that returns null when no loaded entry has the id.
     */
    public Knowledge findKnowledgeById(int knowledgeId) {
        for (Knowledge knowledge : knowledgeList) {
            if (knowledgeId == knowledge.getKnowledgeId()) return knowledge;
        }
        return null;
    }

    public class KnowledgeItemAdapter extends SimpleAdapter {
        public KnowledgeItemAdapter(Context context, List<? extends Map<String, ?>> data,
                                    int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass binds the row's texts. The listener is then attached on every call,
            // because a recycled convertView may now show a different row.
            View view = super.getView(position, convertView, parent);
            LinearLayout knowledgeItemLayout = (LinearLayout) view.findViewById(R.id.knowledge_item);
            knowledgeItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read from the row's view at click time rather than taken from
                    // position, so it reflects whatever row this view currently shows; parseInt
                    // throws if that text is not a number.
                    TextView knowledgeIdTv = (TextView) view.findViewById(R.id.knowledge_id);
                    int knowledgeId = Integer.parseInt(knowledgeIdTv.getText().toString());
                    Knowledge knowledge = findKnowledgeById(knowledgeId);
                    Context context = KnowledgeListView.this.context;
                    Intent intent = new Intent(context, KnowCaseItemInfActivity.class);
                    intent.putExtra("knowledge", JSON.toJSONString(knowledge));
                    context.startActivity(intent);

                }
            });

            return view;
        }

    }
}
