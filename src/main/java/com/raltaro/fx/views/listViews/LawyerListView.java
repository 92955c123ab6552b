/*
 * Shows a scrolling list of lawyers. addToListView turns each Lawyer into a map of display strings
 * and drawable ids, and LawyerItemAdapter binds those maps to the lawyer_item_page layout through
 * SimpleAdapter's key-to-view mapping. lawyerList and itemDataList are kept parallel, index for
 * index, so every insert and trim touches both lists at the same position. While building a row,
 * the adapter tags it with its position and asks SyncImageLoader for the photo; imageLoadListener
 * later finds the row by that tag. Tapping a row opens UserInfoActivity with the member id read
 * back from the row.
 */
package com.raltaro.fx.views.listViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.utils.SyncImageLoader;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注释：律师列表
 */
public class LawyerListView extends FxListView {

    /**
     * Domain objects behind the rows; index i here always describes the map at index i of
     * itemDataList.
     */
    protected List<Lawyer> lawyerList = new ArrayList<Lawyer>();
    /**
     * Row data handed to the adapter by reference, so changing this list and calling
     * notifyDataSetChanged is how the screen is refreshed.
     */
    protected ArrayList<HashMap<String, Object>> itemDataList = new ArrayList<HashMap<String, Object>>();
    protected LawyerItemAdapter listItemAdapter;
    protected SyncImageLoader syncImageLoader;

    public LawyerListView(Context context) {
        this(context, null);
    }

    public LawyerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setAdapter uses listView, which has to exist once the superclass constructor returns.
        addFooter();
        setAdapter();
        syncImageLoader = new SyncImageLoader();
    }

    public void setAdapter() {
        // from and to pair up by index, so for example "spe_name" fills R.id.domain and
        // "authentication" fills R.id.authentication_image.
        String[] from = { "lawyer_name", "lawyer_id", "member_id", "count", "integral",
                "img", "spe_name", "intro", "authentication", "vip", "phone",
                "star_image" };
        int[] to = { R.id.lawyer_name, R.id.lawyer_id, R.id.member_id,
                R.id.count, R.id.integral, R.id.img, R.id.domain, R.id.intro,
                R.id.authentication_image, R.id.vip_image, R.id.phone,
                R.id.star_image };

        listItemAdapter = new LawyerItemAdapter(context, itemDataList,
                R.layout.lawyer_item_page, from, to);
        listView.setAdapter(listItemAdapter);
    }

    public void clearListView() {
        lawyerList.clear();
        itemDataList.clear();
        listItemAdapter.notifyDataSetChanged();
    }

    public void addToListView(List<Lawyer> lawyers, int toWhere) {
        showListView();
        // Drops lawyers already shown, as judged by Lawyer's equals; this changes the caller's
        // list, which is then also what gets added below.
        lawyers.removeAll(lawyerList);
        List<HashMap<String, Object>> appendItemDataList = new ArrayList<HashMap<String, Object>>();

        for (Lawyer lawyer : lawyers) {
            HashMap<String, Object> item = new HashMap<String, Object>();

            item.put("lawyer_name", lawyer.getLawyerName() + " 律师");
            item.put("lawyer_id", "" + lawyer.getLawyerId());
            item.put("member_id", "" + lawyer.getLawyerMemberId());
            item.put("img", R.drawable.moren);
            item.put("star_image", lawyer.getStarImage());
            item.put("count", "" + lawyer.getCount());
            item.put("integral", "" + lawyer.getIntegral());
            item.put("spe_name", "专业领域：  " + (lawyer.getSpeName() == null ? "" : lawyer.getSpeName()));
            item.put("phone", "联系电话：  " + (lawyer.getMobile() == null ? "" : lawyer.getMobile()));

            // Html.fromHtml turns the intro's markup into plain text before it is measured. An
            // 80-character plain intro keeps its first 50 characters plus "......"; a 30-character
            // one is kept whole; a null intro leaves only the label.
            String frontIntro = lawyer.getIntro() == null ? null : Html.fromHtml(lawyer.getIntro()).toString();
            if (frontIntro != null && frontIntro.length() > 50) {
                frontIntro = "简介：  " + frontIntro.substring(0, 50) + "......";
                item.put("intro", frontIntro);
            } else {
                frontIntro = "简介：  " + (frontIntro == null ? "" : frontIntro);
                item.put("intro", frontIntro);
            }

            // Authenticated, paid lawyers with isVip above 0 get only the "vip" key, filled from
            // getVipImage. Other authenticated lawyers get rz_fx, and unauthenticated ones get
            // rz_wj.
            if (lawyer.getAuthentication() == 1) {
                if (lawyer.getIsPay() == 1) {
                    if (lawyer.getIsVip() > 0) {
                        item.put("vip", lawyer.getVipImage());
                    } else {
                        item.put("authentication", R.drawable.rz_fx);
                    }
                } else {
                    item.put("authentication", R.drawable.rz_fx);
                }
            } else {
                item.put("authentication", R.drawable.rz_wj);
            }
            appendItemDataList.add(item);
        }

        // 1: insert at the top and trim from the bottom
        if (toWhere == TOP) {
            // Prepending to both lists keeps them aligned, and trimming from the other end then
            // caps the size.
            lawyerList.addAll(0, lawyers);
            itemDataList.addAll(0, appendItemDataList);
            checkAndRemoveItems(BOTTOM);
        } else {
            lawyerList.addAll(lawyers);
            itemDataList.addAll(appendItemDataList);

        }

        listItemAdapter.notifyDataSetChanged();
    }

    public List<Lawyer> removeRepeat(List<Lawyer> lawyers) {
        // Applies the same duplicate filter as addToListView, but adds nothing to the list.
        lawyers.removeAll(lawyerList);
        return lawyers;
    }

    // Keeps at most 30 items; 1 removes from the top, otherwise from the bottom
    protected void checkAndRemoveItems(int fromWhere) {
        if (itemDataList.size() > MAX_SIZE) {
            showMsgInFooter();
        }

        // Removes one row at a time from the same end of both lists, so they stay aligned until
        // the size limit is met.
        while (itemDataList.size() > MAX_SIZE) {
            if (fromWhere == TOP) {
                itemDataList.remove(0);
                lawyerList.remove(0);
            } else {
                itemDataList.remove(itemDataList.size() - 1);
                lawyerList.remove(lawyerList.size() - 1);
            }
        }
    }

    public String getLastLawyerId() {
        // An empty list yields the empty string rather than an id.
        String lawyerId = "";
        if (lawyerList.size() > 0) {
            lawyerId = "" + lawyerList.get(lawyerList.size() - 1).getLawyerId();
        }
        return lawyerId;
    }

    public Lawyer findLawyerById(int id) {
        // Linear scan in list order: the first match wins, and null is returned when no lawyer has
        // the id.
        for (Lawyer lawyer : lawyerList) {
            if (lawyer.getLawyerId() == id) {
                return lawyer;
            }
        }
        return null;
    }

    private int getCount() {
        return lawyerList.size();
    }

    // 获取第i项
    private Lawyer getItem(int i) {
        // An index past the end gives null instead of throwing; a negative index is not checked.
        return i >= getCount() ? null : lawyerList.get(i);
    }

    SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(Integer t, Drawable drawable) {
            // The key t is the row position passed to loadImage. If no visible row carries that
            // tag any more, the image is dropped.
            View view = listView.findViewWithTag(t);
            if (view != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.img);
                iv.setImageDrawable(drawable);
            }
        }

        @Override
        public void onError(Integer t) {
            View view = listView.findViewWithTag(t);
            if (view != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.img);
                // On failure, the default drawable is set as the background rather than as the
                // image.
                iv.setBackgroundResource(R.drawable.moren);
            }
        }
    };

    protected class LawyerItemAdapter extends SimpleAdapter {
        public LawyerItemAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // The tag is reset on every bind, so a recycled view answers to its current position
            // when the image callback looks it up.
            view.setTag(position);

            LinearLayout item = (LinearLayout) view.findViewById(R.id.lawyer_item);

            TextView tv = (TextView) view.findViewById(R.id.lawyer_id);
            // The id is parsed back from the text bound from "lawyer_id", which was stored as a
            // string, to find the Lawyer whose photo is needed.
            int lawyerId = Integer.parseInt(tv.getText().toString());

            Lawyer lawyer = findLawyerById(lawyerId);
            if (lawyer != null) {

                syncImageLoader.loadImage(position, Utils.getImageUrl(lawyer.getPhoto()), imageLoadListener);
            }

            // A fresh listener is attached on every bind. It reads the member id from the clicked
            // row's own TextView, so it matches whatever data the row currently shows.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v.findViewById(R.id.member_id);
                    String lawyerMemberId = tv.getText().toString();
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("lawyerMemberId", lawyerMemberId);
                    context.startActivity(intent);
                }
            });

            return view;
        }
    };
}
