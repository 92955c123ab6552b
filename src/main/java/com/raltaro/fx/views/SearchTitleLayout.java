/*
 * Title bar with three search items that inflates its layout into itself in init, then finds the
 * three text views, which callers get through getters. selectItem only paints the given view with
 * the selected background and does not reset the other two.
 */
package com.raltaro.fx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltaro.fx.R;

public class SearchTitleLayout extends LinearLayout {
	private TextView advancedSearchItem;
	private TextView nearbySearchItem;

	private TextView recommendItem;

	public SearchTitleLayout(final Context context) {
		super(context);
		init(context);
	}

	public SearchTitleLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inflation must come before getViews, or the lookups return null.
	 */
	public void init(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.search_lawyer_title, this);
		getViews();
	}

	public void getViews() {
		advancedSearchItem = (TextView) findViewById(R.id.search_lawyer);
		nearbySearchItem = (TextView) findViewById(R.id.search_nearby);
		recommendItem = (TextView) findViewById(R.id.recLawyer);
	}

	public void selectItem(final TextView item) {
		Log.d("select", "select");
		item.setBackgroundResource(R.drawable.s_title_sel_bg);
	}

	public TextView getAdvancedSearchItem() {
		return advancedSearchItem;
	}

	public TextView getNearbySearchItem() {
		return nearbySearchItem;
	}

	public TextView getRecommendItem() {
		return recommendItem;
	}

}
