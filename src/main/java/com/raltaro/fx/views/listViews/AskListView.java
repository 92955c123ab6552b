/*
 * Shows a pageable list of questions (Ask objects) and lets the list grow at either end. Two lists
 * are kept index-aligned: askList holds the Ask objects and itemDataList holds one row map per
 * Ask, which AskItemAdapter binds to the row layout. addAskListToListView merges a fetched page at
 * the head, rebuilding every row, or at the tail, dropping duplicates, and then enforces the size
 * cap; updateAskInListView patches a reply count in both lists. getLatestTime and getEarliestTime
 * turn the held timestamps into query strings, and each data change ends with notifyDataSetChanged
 * so the ListView redraws.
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
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.askActivities.SquareItemInfActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.domain.Ask;
import com.raltaro.fx.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AskListView extends FxListView {
	/**
	 * Ask objects in display order; index i matches row i of itemDataList, so any add or remove
	 * must touch both lists the same way.
	 */
	private List<Ask> askList = new ArrayList<Ask>();
	/**
	 * Row maps backing the adapter; the adapter was built over this exact list, so it is changed
	 * in place and the field is never reassigned.
	 */
	private ArrayList<HashMap<String, Object>> itemDataList = new ArrayList<HashMap<String, Object>>();
	private AskItemAdapter askItemAdapter;

	public AskListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The footer is added before the adapter is set, because older ListView versions only
		// accept footers added before setAdapter.
		addFooter();
		setAdapter();
	}

	public AskListView(Context context) {
		this(context, null);
	}
	
	private void setAdapter() {
		// Keys pair with view ids by position, so "count" fills R.id.lawer_answer; the integer
		// stored under "user_img" is bound by SimpleAdapter as an image resource.
		String[] mapIdArr = new String[]{"ask_id", "user_id", "user_name", "title", "intro", "date", "user_img", "count"};
		askItemAdapter = new AskItemAdapter(
				this.context, 
				itemDataList, 
				R.layout.my_asks_listitem, 
				mapIdArr, 
				new int[]{R.id.ask_id, R.id.user_id, R.id.user_name, R.id.title, R.id.intro, R.id.date, R.id.user_img, R.id.lawer_answer}
				);
		this.listView.setAdapter(askItemAdapter);
	}

	public void clearListView() {
		this.askList.clear();
		showListView();
		this.itemDataList.clear();
		this.askItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Changes the caller's askList in both branches: the head branch appends the old items to it,
	 * the tail branch removes items already shown.
	 */
	public void addAskListToListView(List<Ask> askList, int toWhere) {
		showListView();
		// toWhere 1: the new items replace the list head and the old ones follow them
		if (toWhere == TOP) {
			// A head insert rebuilds every row: held asks equal to incoming ones are dropped, the
			// rest are appended after the new ones, and both lists are emptied so the merged list
			// is reinserted from index 0 below. With A, B, C held and C, D fetched, the merged
			// list becomes C, D, A, B.
			this.itemDataList.clear();
			this.askList.removeAll(askList);
			askList.addAll(this.askList);
			this.askList.clear();
		} else {
			// A tail append keeps only items not already held, with equality decided by
			// Ask.equals.
			askList.removeAll(this.askList);
		}

		List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();

		for (Ask ask : askList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ask_id", ask.getAskId());
			map.put("user_id", ask.getMemberId());
			// Member id 0 marks a guest, who gets a fixed guest label; otherwise the user name is
			// shown, falling back to the account when the name is blank.
			if (ask.getMemberId() != 0) {
				map.put("user_name", Utils.isBlank(ask.getUserName()) ? ask.getAccount() : ask.getUserName());
			} else {
				map.put("user_name", "游客用户");
			}
			map.put("title", ask.getTitle());
			String intro = ask.getIntro();
			// An intro longer than 80 characters is cut to its first 80 plus "...", so a
			// 100-character intro becomes 83 characters; a null intro stays null.
			if (intro != null && intro.length() > 80) {
				intro = intro.substring(0, 80) + "...";
			}
			map.put("intro", intro);
			map.put("date", ask.getDatetime());
			map.put("user_img", R.drawable.default_user_img);
			map.put("count", "共有" + ask.getReplies() + "条回复");
			mapList.add(map);
		}

		if (toWhere == TOP) {
			this.askList.addAll(0, askList);
			this.itemDataList.addAll(0, mapList);
			// New rows pushed the old ones down, so the cap is enforced by dropping rows from the
			// tail.
			checkAndRemoveItems(BOTTOM);
			// In this branch askList already includes the old items, so the message appears only
			// when both the fetched page and the previous list were empty.
			if (askList.size() == 0) {
				Toast.makeText(context, "没有咨询问题了", Toast.LENGTH_LONG).show();
			}
		} else {
			this.askList.addAll(askList);
			this.itemDataList.addAll(mapList);
			// An empty tail page after filtering means nothing new came back, so the footer is
			// hidden and a message is shown.
			if (askList.size() == 0) {
				hideFooter();
				Toast.makeText(context, "没有咨询问题了", Toast.LENGTH_LONG).show();
			} else {
				showMsgInFooter();
			}
		}
		askItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Matches by ask id and updates only the first match in each list; a null ask does nothing.
	 * The row map's id is compared through its string form parsed back to an int.
	 */
	public void updateAskInListView(Ask ask) {
		if (ask != null) {
			Iterator<Ask> iterator = this.askList.iterator();
			while(iterator.hasNext()) {
				Ask a = iterator.next();
				if (a.getAskId() == ask.getAskId()) {
					a.setReplies(ask.getReplies());
					break;
				}
			}
			
			Iterator<HashMap<String, Object>> it = this.itemDataList.iterator();
			while(it.hasNext()) {
				HashMap<String, Object> map = it.next();
				if (Integer.parseInt(map.get("ask_id").toString()) == ask.getAskId()) {
					map.put("count", "共有" + ask.getReplies() + "条回复");
					break;
				}
			}
			askItemAdapter.notifyDataSetChanged();
		}
	}

	// Keeps at most 30 items; fromWhere 1 trims from the head, otherwise from the tail
	private void checkAndRemoveItems(int fromWhere) {
		// Rows are removed from both lists at the same index so they stay aligned, and the footer
		// is shown whenever trimming is needed.
		if (this.itemDataList.size() > MAX_SIZE)
			showFooter();
		while (this.itemDataList.size() > MAX_SIZE) {
			if (fromWhere == TOP) {
				this.itemDataList.remove(0);
				this.askList.remove(0);
			} else {
				this.itemDataList.remove(this.itemDataList.size() - 1);
				this.askList.remove(this.askList.size() - 1);
			}
		}
	}
	
	public class AskItemAdapter extends SimpleAdapter {

		public AskItemAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			
			RelativeLayout askItemLayout = (RelativeLayout) view.findViewById(R.id.ask_item);
			final ImageView userImageView = (ImageView) view.findViewById(R.id.user_img);
			
			// The id is read from the row's TextView when tapped rather than captured at bind
			// time, so a recycled row opens the item it currently shows.
			askItemLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    TextView askIdTv = (TextView) view.findViewById(R.id.ask_id);
                    String askId = askIdTv.getText().toString();
                    // An empty or 0 id cannot be opened, so the same message as the avatar's guest
                    // case is shown instead.
                    if (!"".equals(askId) && !"0".equals(askId)) {
                    	Context context = AskListView.this.context;
                        Intent intent = new Intent(context, SquareItemInfActivity.class);
                        intent.putExtra("askId", askId);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(AskListView.this.context, "该用户为游客用户", Toast.LENGTH_SHORT).show();
                    }
                }
            });
			userImageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final TextView userIdTv = (TextView) view.findViewById(R.id.user_id);
                    String userId = userIdTv.getText().toString();
                    Context context = AskListView.this.context;
                    // guests have member id 0
                    if ("".equals(userId) || "0".equals(userId)) {
                        Toast.makeText(context, "该用户为游客用户", Toast.LENGTH_SHORT).show();
                    } else {
	                    Intent intent = new Intent(context, UserInfoActivity.class);
	                    intent.putExtra("memberId", userId);
	                    context.startActivity(intent);
                    }
                }
            });
			return view;
		}
		
	}
	
	/**
	 * Picks the greatest datetime string by lexicographic comparison, which follows time order for
	 * fixed-width "yyyy-MM-dd HH:mm:ss" strings. With no items it falls back to today's date
	 * without a time part. The space is replaced by T, so "yyyy-MM-dd HH:mm:ss" becomes
	 * "yyyy-MM-ddTHH:mm:ss".
	 */
	public String getLatestTime() {
		String dateTimeStr;
		if (askList.size() > 0) {
			dateTimeStr = this.askList.get(0).getDatetime();
			for (Ask ask : this.askList) {
				if (dateTimeStr.compareTo(ask.getDatetime()) < 0) {
					dateTimeStr = ask.getDatetime();
				}
			}
		} else {
			Date now = new Date();
			dateTimeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(now);
		}
		return dateTimeStr.replaceAll(" ", "T");
	}

	/**
	 * Same scan as getLatestTime but keeps the smallest string; with no items it uses the current
	 * date and time to the second.
	 */
	public String getEarliestTime() {
		String dateTimeStr;
		if (askList.size() > 0) {
			dateTimeStr = this.askList.get(this.askList.size() - 1).getDatetime();
			for (Ask ask : this.askList) {
				if (dateTimeStr.compareTo(ask.getDatetime()) > 0) {
					dateTimeStr = ask.getDatetime();
				}
			}
		} else {
			Date now = new Date();
			dateTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(now);
		}
		return dateTimeStr.replaceAll(" ", "T");
	}

	public int getAskListSize() {
		return this.askList.size();
	}

}
