/*
 * Shows law cases in the inherited list widget through a SimpleAdapter over HashMap rows built
 * from LawCase objects. lawCaseList and listItem grow together in addToListView. resetAdapter and
 * clearListView empty them and bind a new adapter, while updateLawCaseInListView patches the read
 * count in both. A tap on a row parses the id shown in that row, finds the LawCase and starts its
 * detail activity with the case passed as a JSON string.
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
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.domain.LawCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LawCaseListView extends FxListView {


    private LawCaseItemAdapter lawCaseItemAdapter;
    /**
     * Cases behind the rows, in listItem order; findLawCaseById searches only this list.
     */
    private List<LawCase> lawCaseList = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    public LawCaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter();

    }

    public LawCaseListView(Context context) {
        this(context,null);
    }

    public void setAdapter()
    {
        // Keys here line up by index with the view ids below, so the two arrays must change
        // together.
        String[] mapIdArr = {"law_case_id","title", "settled_date","judge","count","trial_procedure"};
        lawCaseItemAdapter = new LawCaseItemAdapter(context, listItem, R.layout.law_case_item_page,
                mapIdArr, new int[]{R.id.law_case_id,R.id.title, R.id.settled_date,R.id.judge,R.id.count,R.id.trial_procedure});
        addFooter();
        listView.setAdapter(lawCaseItemAdapter);
    }

    public void resetAdapter()
    {
        // Clears the data in place and rebinds a new adapter over the same listItem; unlike the
        // constructor path, this does not call addFooter.
        showProgressLayout();
        lawCaseList.clear();
        listItem.clear();
        String[] mapIdArr = {"law_case_id","title", "settled_date","judge","count","trial_procedure"};
        lawCaseItemAdapter = new LawCaseItemAdapter(context, listItem, R.layout.law_case_item_page,
                mapIdArr, new int[]{R.id.law_case_id,R.id.title, R.id.settled_date,R.id.judge,R.id.count,R.id.trial_procedure});
        listView.setAdapter(lawCaseItemAdapter);
    }

    public void addToListView(List<LawCase> lawCaseList,int toWhere)
    {
        // New cases always go after the existing ones, in both the object list and the row list.
        this.lawCaseList.addAll(lawCaseList);
        showListView();
        if(lawCaseList.size()<ONE_PAGE_SEIZE)  //少于10条，底部显示没有更多了
        {
            hideFooter();
        }else{    //上拉加载底部操作栏里面显示加载中
            showMsgInFooter();
        }
        for(LawCase lawCase:lawCaseList)
        {
            HashMap<String,Object> map = new HashMap<>();
            map.put("law_case_id",lawCase.getLawCaseId());
            // The title is trimmed before display, and a null title throws here.
            map.put("title",lawCase.getTitle().trim());
            map.put("settled_date",lawCase.getSettledDate());
            map.put("judge",lawCase.getJudge());
            map.put("count","已阅"+lawCase.getCount()+"次");
            map.put("trial_procedure",lawCase.getTrialProcedure());
            listItem.add(map);
        }
        lawCaseItemAdapter.notifyDataSetChanged();
    }


    public void updateLawCaseInListView(LawCase lawCase) {
        if (lawCase != null) {
            for (LawCase lc : lawCaseList) {
                if (lc.getLawCaseId() == lawCase.getLawCaseId()) {
                    // Sets the count to the passed case's count plus one, so 2 becomes 3 in both
                    // the object and the label. If no id matches, neither list changes, but the
                    // adapter is still notified.
                    lc.setCount(lawCase.getCount() + 1);
                    break;
                }
            }

            for (HashMap<String, Object> map : listItem) {
                if (Integer.parseInt(map.get("law_case_id").toString()) == lawCase.getLawCaseId()) {
                    map.put("count", "已阅" + (lawCase.getCount() + 1) + "次");
                    break;
                }
            }
            lawCaseItemAdapter.notifyDataSetChanged();
        }
    }

    public void clearListView()
    {
        lawCaseList.clear();
        showListView();
        // Unlike resetAdapter, listItem is replaced by a new list instead of being cleared, so a
        // new adapter must be bound to it because the old adapter still holds the old list.
        listItem = new ArrayList<HashMap<String, Object>>();
        String[] mapIdArr = {"law_case_id","title", "settled_date","judge","count","trial_procedure"};
        lawCaseItemAdapter = new LawCaseItemAdapter(context, listItem, R.layout.law_case_item_page,
                mapIdArr, new int[]{R.id.law_case_id,R.id.title, R.id.settled_date,R.id.judge,R.id.count,R.id.trial_procedure});
        listView.setAdapter(lawCaseItemAdapter);
    }
    public LawCase findLawCaseById(int lawCaseId) {
        for (LawCase lc : lawCaseList) {
            if (lawCaseId == lc.getLawCaseId()) {
                return lc;
            }
        }

        return null;
    }
    public class LawCaseItemAdapter  extends SimpleAdapter {
        public LawCaseItemAdapter(Context context, List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.law_case_item);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView lawCaseIdTv = (TextView) view.findViewById(R.id.law_case_id);
                    // Parses the id text bound to this row at click time, so a recycled view
                    // reports its current row. The case found can be null if the id is not in
                    // lawCaseList.
                    int lawCaseId = Integer.parseInt(lawCaseIdTv.getText().toString());
                    Log.d("lawCaseId----", lawCaseId + "");
                    LawCase lawCase = findLawCaseById(lawCaseId);
                    Context context = LawCaseListView.this.context;
                    Intent intent = new Intent(context, LawCaseItemInfActivity.class);
                    intent.putExtra("lawCase", JSON.toJSONString(lawCase));
                    context.startActivity(intent);
                }
            });

            return view;

        }

    }
}
