/*
 * Shows laws in the inherited list widget and supports loading at both ends. addToListView
 * prepends a batch for TOP and then trims rows from the bottom down to MAX_SIZE, and otherwise
 * appends the batch. lawList and itemDataList must stay index-aligned, because checkAndRemoveItems
 * drops from both at the same end. The time, id and collect-id getters derive paging keys from
 * lawList, falling back to the current date or an empty string when it is empty. A row tap opens
 * the law detail activity with the id text and, when the law is found, its favorite flag.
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

public class LawListView extends FxListView {

    private LawItemAdapter listItemAdapter;
    /**
     * Row maps for the adapter, one per entry in lawList and in the same order.
     */
    private ArrayList<HashMap<String, Object>> itemDataList = new ArrayList<HashMap<String, Object>>();
    private List<Law> lawList = new ArrayList<>();

    public LawListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addFooter();
        setAdapter();
    }

    public LawListView(Context context) {
        this(context, null);
    }

    private void setAdapter()
    {
        String[] mapIds = {"law_title", "law_id", "promulgated_unit", "promulgated_time", "count"};
        listItemAdapter = new LawItemAdapter(context, itemDataList, R.layout.laws_list_item,
                mapIds, new int[]{R.id.law_title, R.id.law_id, R.id.promulgated_unit, R.id.promulgated_time, R.id.count});
        listView.setAdapter(listItemAdapter);
    }

    /**
     * Empties both lists in place, so the existing adapter still points at itemDataList and only
     * needs a notify.
     */
    public void clearListView()
    {
        lawList.clear();
        itemDataList.clear();
        showListView();
        listItemAdapter.notifyDataSetChanged();
    }
    public void addToListView(List<Law> lawList,int toWhere)
    {
        showListView();
        // Rows are built first into a separate list so the whole batch can be inserted at a single
        // index.
        List<HashMap<String, Object>> mapList = new ArrayList<>();
        for (Law law : lawList) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("law_title", law.getTitle().trim());
            map.put("law_id", law.getLawsId());
            map.put("promulgated_unit", law.getPromulgatedUnit());
            map.put("promulgated_time", law.getPromulgatedTime());
            map.put("count", "已阅" + law.getCount() + "次");
            mapList.add(map);
        }
        if (toWhere == TOP) { //顶部下拉刷新，将最旧的法规信息进行清理
            // Inserting at index 0 places the batch, in its own order, ahead of the existing rows
            // in both lists.
            this.lawList.addAll(0, lawList);
            itemDataList.addAll(0, mapList);
            checkAndRemoveItems(BOTTOM); //将最旧的法规信息进行了清理
        } else {
            // Appending does not trim, so loads at the bottom can grow the lists past MAX_SIZE.
            this.lawList.addAll(lawList);
            itemDataList.addAll(mapList);
        }
        listItemAdapter.notifyDataSetChanged();
    }


    public void updateLawInListView(Law law) {
        if (law != null) {
            // count stays 0 when no law in lawList has the id, and that also leaves the row label
            // unchanged below.
            int count = 0;
            for (Law l : lawList) {
                if (l.getLawsId() == law.getLawsId()) {
                    // A positive incoming count takes priority, otherwise the stored one is used:
                    // incoming 5 gives 6, and incoming 0 with stored 3 gives 4.
                    if (law.getCount() > 0) {
                        count = law.getCount() + 1;
                    } else {
                        count = l.getCount() + 1;
                    }
                    l.setCount(count);
                    break;
                }
            }

            for (HashMap<String, Object> map : itemDataList) {
                if (Integer.parseInt(map.get("law_id").toString()) == law.getLawsId()) {
                    if (count > 0) {
                        map.put("count", "已阅" + count + "次");
                    }
                    break;
                }
            }
            listItemAdapter.notifyDataSetChanged();
        }
    }

    private void checkAndRemoveItems(int fromWhere) {

        // Removes one row per pass from the chosen end of both lists until the size is MAX_SIZE,
        // so MAX_SIZE plus 3 rows lose three. Any fromWhere other than TOP trims from the bottom.
        while (itemDataList.size() > MAX_SIZE) {
            if (fromWhere == TOP) {
                itemDataList.remove(0);
                lawList.remove(0);
            } else {
                itemDataList.remove(itemDataList.size() - 1);
                lawList.remove(lawList.size() - 1);
            }
        }
    }

    /**
     * Picks the greatest date string by lexicographic comparison, which matches time order only
     * while all dates share one zero-padded format. An empty list falls back to today's date with
     * no time part.
     */
    public String getLatestTime() {
        String dateTimeStr;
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
        // Spaces become T, so a value shaped like yyyy-MM-dd HH:mm:ss is returned as
        // yyyy-MM-ddTHH:mm:ss.
        return dateTimeStr.replaceAll(" ", "T");
    }

    /**
     * Mirrors getLatestTime but keeps the smallest date string, and its empty-list fallback
     * includes hours, minutes and seconds.
     */
    public String getEarliestTime() {
        String dateTimeStr;
        if (lawList.size() > 0) {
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

    /**
     * Id of the bottom row as text, or an empty string when nothing is loaded.
     */
    public String getLastId() {
        String id = "";
        if (lawList.size() > 0) {
            id = lawList.get(lawList.size() - 1).getLawsId() + "";
        }
        return id;
    }

    /**
     * Returns the collect id of the bottom row, or an empty string when the list is empty.
     */
    public String getLastCollectId() {
        String collectId = "";
        if (lawList.size() > 0) {
            collectId = lawList.get(lawList.size() - 1).getCollectId() + "";
        }
        return collectId;
    }

    /**
     * Removes from the passed list, in place, every law that Law.equals matches to one already
     * shown, and returns that same list.
     */
    public List<Law> removeRepeatedItems(List<Law> lawList) {
        lawList.removeAll(this.lawList);
        return lawList;
    }

    public void clearAll() {
        // Calling removeAll with the list itself empties it; unlike clearListView, this does not
        // call showListView.
        lawList.removeAll(lawList);
        itemDataList.removeAll(itemDataList);
        listItemAdapter.notifyDataSetChanged();
    }


    private Law findByLawId(int lawId) {
        for (Law law : lawList) {
            if (lawId == law.getLawsId()) {
                return law;
            }
        }
        return null;
    }

    class LawItemAdapter extends SimpleAdapter {

        public LawItemAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);
            // The listener is set on each bind because convertView may be reused for another row.
            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView lawIdTv = (TextView) view.findViewById(R.id.law_id);
                    // The id is taken from the row's text at click time, and parseInt below throws
                    // if that text is not numeric.
                    String lawId = lawIdTv.getText().toString();
                    Context context = LawListView.this.context;
                    Intent intent = new Intent(context, LawItemInfActivity.class);
                    Law law = findByLawId(Integer.parseInt(lawId));
                    // isFavorite is sent only when the law is found in lawList, while lawId is
                    // always sent as a String.
                    if(law!=null)
                    {
                        intent.putExtra("isFavorite", law.getIsFavorite());
                    }
                    intent.putExtra("lawId",lawId);
                    context.startActivity(intent);
                }

            });

            return view;
        }

    }
}
