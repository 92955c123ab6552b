/*
 * Displays collected lawyers inside the FxListView frame, with each row's photo fetched
 * asynchronously by SyncImageLoader. addToListView drops incoming entries already held, then
 * builds display maps with a shortened intro and one badge. It keeps lawyerList and itemDataList
 * parallel. Each row is tagged with its position when drawn, and the loader reports back with that
 * position so imageLoadListener can find the row by tag and set its picture. getLastCollectId
 * gives the bottom row's collect id, and tapping a row opens the user info screen.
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
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.domain.CollectLawyer;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.utils.SyncImageLoader;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectLawyerListView extends FxListView {	
	private List<CollectLawyer> lawyerList = new ArrayList<CollectLawyer>();
	private ArrayList<HashMap<String, Object>> itemDataList = new ArrayList<HashMap<String, Object>>();
	private LawyerItemAdapter listItemAdapter;
	/**
	 * Created last in the constructor; getView uses it to request a photo for each drawn row.
	 */
	private SyncImageLoader syncImageLoader;
	
	public CollectLawyerListView(Context context) {	
		this(context, null);
	}

	public CollectLawyerListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// The footer is added before setAdapter because older Android releases allow list footers
		// only before an adapter is set.
		addFooter();
		setAdapter();
		syncImageLoader = new SyncImageLoader();
	}

	public void setAdapter() {
		String[] mapIds = new String[] { "lawyer_name", "lawyer_id", "member_id", "count", "integral", "img", "spe_name",
				"intro",  "authentication","vip", "phone", "star_image" };
    	int[] mapLayoutIds = new int[] { R.id.lawyer_name, R.id.lawyer_id, R.id.member_id, R.id.count, R.id.integral,
    			R.id.img, R.id.domain, R.id.intro, R.id.authentication_image, R.id.vip_image, R.id.phone, R.id.star_image };
    	
    	listItemAdapter = new LawyerItemAdapter(context, itemDataList, R.layout.lawyer_item_page, mapIds, mapLayoutIds);
    	listView.setAdapter(listItemAdapter);
	}
	
	public void clearAll() {
		lawyerList.clear();
		itemDataList.clear();
		listItemAdapter.notifyDataSetChanged();
	}
	
	public void addToListView(List<CollectLawyer> lawyerList, int toWhere) {
		showListView();		

		// Removes in place from the caller's list every entry equal, by CollectLawyer.equals, to
		// one already held, so the caller's list shrinks too.
		lawyerList.removeAll(this.lawyerList);
		
		List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
		
		for (CollectLawyer lawyer : lawyerList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("lawyer_name", lawyer.getLawyerName()+"律师");
			// Ids are stored as strings because they are shown in text views that getView and the
			// click handler later read back.
			map.put("lawyer_id", "" + lawyer.getLawyerId());
			map.put("member_id", "" + lawyer.getLawyerMemberId());
			// Every row starts with the default picture until the real photo arrives.
			map.put("img", R.drawable.moren);
			map.put("star_image", lawyer.getStarImage());			
			map.put("count", "" + lawyer.getCount());
			map.put("integral", "" + lawyer.getIntegral());
			map.put("spe_name", "专业领域：  " + (lawyer.getSpeName() == null ? "" : lawyer.getSpeName()));
			map.put("phone", "联系电话：  " + (lawyer.getMobile() == null ? "" : lawyer.getMobile()));
			
			// HTML is stripped first, then the text is cut at 50 characters: a 60-character intro
			// shows its first 50 followed by six dots.
			String intro = lawyer.getIntro() == null ? null : Html.fromHtml(lawyer.getIntro()).toString();
			if (intro != null && intro.length() > 50) {
				map.put("intro", "简介：  " + intro.substring(0, 50) + "......");
			} else {
				map.put("intro", "简介：  " + (intro == null ? "" : intro));
			}
			// Only one badge is set per row. An authenticated, paying lawyer with isVip above 0
			// gets the VIP image. Other authenticated lawyers get rz_fx, and unauthenticated ones
			// get rz_wj.
			if (lawyer.getAuthentication() == 1) {
				if (lawyer.getIsPay() == 1) {
					if (lawyer.getIsVip() > 0) {
						map.put("vip", lawyer.getVipImage());
					} else {
						map.put("authentication", R.drawable.rz_fx);
					}
				} else {
					map.put("authentication", R.drawable.rz_fx);
				}
			} else {
				map.put("authentication", R.drawable.rz_wj);
			}
			mapList.add(map);
		}
		
		if (toWhere == TOP) {
			this.lawyerList.addAll(0, lawyerList);
			itemDataList.addAll(0, mapList);
			
			// Prepending can exceed MAX_SIZE; e.g. 28 rows plus 5 new gives 33, so the 3 bottom
			// rows are removed.
			checkAndRemoveItems(BOTTOM);
		} else {
			this.lawyerList.addAll(lawyerList);
			itemDataList.addAll(mapList);
			
			// The size is taken after duplicates were removed, so a page made only of rows already
			// shown also hides the footer and shows the no-more-lawyers toast.
			if(lawyerList.size() == 0) {
				hideFooter();
				Toast.makeText(context, "没有更多律师了", Toast.LENGTH_LONG).show();
			} else {
				showMsgInFooter();
			}
		}
		
		listItemAdapter.notifyDataSetChanged();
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
				lawyerList.remove(0);
			}
			else {
				itemDataList.remove(itemDataList.size() - 1);
				lawyerList.remove(lawyerList.size() - 1);
			}
		}
	}
	
	public String getLastCollectId() {
		// Returns an empty string when nothing is held; otherwise it returns the bottom row's
		// collect id, e.g. entry 11 of 12.
		String collectId = "";
		int size = lawyerList.size();
		if (size > 0) {
			collectId = "" + lawyerList.get(size - 1).getCollectId();
		}
		return collectId;	
	}
	
	// Item views are tagged with their position, so the loaded image can find its row
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		
		public void onImageLoad(Integer t, Drawable drawable) {
			// t is the row position given to loadImage. If no visible row carries that tag any
			// more, nothing is found and the loaded image is dropped.
			View view = listView.findViewWithTag(t);  
	        if (view != null) {
	        	ImageView iv = (ImageView)view.findViewById(R.id.img);  
	        	iv.setImageDrawable(drawable);  
	        }
		}
		
		public void onError(Integer t) {
			View view = listView.findViewWithTag(t);  
	        if (view != null) {  
	        	ImageView iv = (ImageView)view.findViewById(R.id.img);  
	        	// On failure the default picture is set as the background and the image drawable
	        	// is left as it was.
	        	iv.setBackgroundResource(R.drawable.moren);  
	        }	
		}
	};
	
	protected class LawyerItemAdapter extends SimpleAdapter {
		public LawyerItemAdapter(Context context, 
				List<? extends Map<String,?>> data, int resource, 
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// The position tag is what imageLoadListener searches for when the photo arrives.
			view.setTag(position);			
			
			LinearLayout item = (LinearLayout) view.findViewById(R.id.lawyer_item);
			TextView lawyerIdTv = (TextView) view.findViewById(R.id.lawyer_id);
			// The id is parsed back from the text just bound; it parses because addToListView
			// stored it as the string form of an int.
			int lawyerId = Integer.parseInt(lawyerIdTv.getText().toString());
			// CollectLawyer is returned as a Lawyer; null means no held entry has this id, and
			// then no photo is requested.
			Lawyer lawyer = findLawyerById(lawyerId);
			
			if (lawyer != null) {
				syncImageLoader.loadImage(position, Utils.getImageUrl(lawyer.getPhoto()), imageLoadListener);
			}
			
			item.setOnClickListener(new OnClickListener() {				
				// The parameter shadows the row view, so member_id is looked up under the clicked
				// lawyer_item layout.
				public void onClick(View view) {
					TextView lawyerMemberIdTv = (TextView) view.findViewById(R.id.member_id);					
					String lawyerMemberId = lawyerMemberIdTv.getText().toString();					
					
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("isFavorite", 1);
					intent.putExtra("lawyerMemberId", lawyerMemberId);
					context.startActivity(intent);
				}
			});
			
			return view;
		}
	}

	private CollectLawyer findLawyerById(int lawyerId) {
		// A linear scan that returns the first held lawyer with the id, or null.
		for (CollectLawyer lawyer : lawyerList) {
			if (lawyer.getLawyerId() == lawyerId) {
				return lawyer;
			}
		}
		return null;
	}
}
