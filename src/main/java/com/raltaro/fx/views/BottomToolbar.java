/*
 * Bottom tab bar of five items that inflates its own layout into itself and remembers one selected
 * item by its constant id. selectItem restyles the previously selected item and the newly selected
 * one through changeItemBg. That method swaps the row background, the item's top icon and its text
 * colour between selected and normal sets. The layouts and text views are exposed through getters.
 */
package com.raltaro.fx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltaro.fx.R;

public class BottomToolbar extends LinearLayout {
	/**
	 * Item ids accepted by selectItem; any other value matches no case in changeItemBg and changes
	 * nothing.
	 */
	public static final int HOME = 0;
	public static final int FINDLAWYER = 1;
	public static final int SQUARE = 2;
	public static final int ENTRUST_CASE = 3;
	public static final int MORE = 4;

	private LinearLayout homeLayout;
	private LinearLayout findLawyerLayout;
	private LinearLayout squareLayout;
	private LinearLayout entrustCaseLayout;
	private LinearLayout moreLayout;
	private TextView homeItem;
	private TextView findLawyerItem;
	private TextView squareItem;
	private TextView entrustCaseItem;
	private TextView moreItem;

	/**
	 * -1 means nothing is selected yet; the first selectItem passes -1 to changeItemBg, which
	 * matches no item and so leaves every view as inflated.
	 */
	private int selectedItemId = -1;

	/**
	 * Both constructors inflate the layout into this view before getViews, since findViewById
	 * returns null until the children exist.
	 */
	public BottomToolbar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bottom_toolbar, this);
		getViews();
	}

	public BottomToolbar(final Context context) {
		super(context);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bottom_toolbar, this);
		getViews();
	}

	public void getViews() {
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		findLawyerLayout = (LinearLayout) findViewById(R.id.findLawyerLayout);
		squareLayout = (LinearLayout) findViewById(R.id.squareLayout);
		entrustCaseLayout = (LinearLayout) findViewById(R.id.entrustCaseLayout);
		moreLayout = (LinearLayout) findViewById(R.id.moreLayout);

		homeItem = (TextView) findViewById(R.id.home);
		findLawyerItem = (TextView) findViewById(R.id.find_lawyer);
		squareItem = (TextView) findViewById(R.id.square);
		entrustCaseItem = (TextView) findViewById(R.id.entrust_case);
		moreItem = (TextView) findViewById(R.id.more);
	}

	/**
	 * Repeating the current id is a no-op. The old item is reset before the new one is
	 * highlighted, and the id is stored last so the next call knows what to reset.
	 */
	public void selectItem(final int itemId) {
		if (itemId != selectedItemId) {
			changeItemBg(selectedItemId, false);
			changeItemBg(itemId, true);
			selectedItemId = itemId;
		}
	}

	public int getSelectedItemId() {
		return selectedItemId;
	}

	public LinearLayout getHomeLayout() {
		return homeLayout;
	}

	public LinearLayout getFindLawyerLayout() {
		return findLawyerLayout;
	}

	public LinearLayout getSquareLayout() {
		return squareLayout;
	}

	public LinearLayout getEntrustCaseLayout() {
		return entrustCaseLayout;
	}

	public LinearLayout getMoreLayout() {
		return moreLayout;
	}

	public TextView getHomeItem() {
		return homeItem;
	}

	public TextView getFindLawyerItem() {
		return findLawyerItem;
	}

	public TextView getSquareItem() {
		return squareItem;
	}

	public TextView getEntrustCaseItem() {
		return entrustCaseItem;
	}

	public TextView getMoreItem() {
		return moreItem;
	}

	/**
	 * Resource ids are chosen first from the selected flag, then the target views from the id.
	 * tvBgId stays -1 only for an unknown id, and then item is null as well. The icon is set as
	 * the top compound drawable so it sits above the text.
	 */
	private void changeItemBg(final int itemId, final Boolean selected) {
		LinearLayout layout = null;
		TextView item = null;

		int layoutBgId;
		int tvBgId = -1;
		if (selected) {
			layoutBgId = R.drawable.bottom_selected_bg;
		} else {
			layoutBgId = R.drawable.bottom_bg;
		}

		int colorId;
		if (selected) {
			colorId = R.color.blue;
		} else {
			colorId = R.color.white;
		}

		switch (itemId) {
		case HOME:
			layout = homeLayout;
			item = homeItem;
			if (selected) {
				tvBgId = R.drawable.icon_home_sel;
			} else {
				tvBgId = R.drawable.icon_home_nor;
			}
			break;
		case FINDLAWYER:
			layout = findLawyerLayout;
			item = findLawyerItem;
			if (selected) {
				tvBgId = R.drawable.icon_search_sel;
			} else {
				tvBgId = R.drawable.icon_search_nor;
			}
			break;
		case SQUARE:
			layout = squareLayout;
			item = squareItem;
			if (selected) {
				tvBgId = R.drawable.icon_square_sel;
			} else {
				tvBgId = R.drawable.icon_square_nor;
			}
			break;
		case ENTRUST_CASE:
			layout = entrustCaseLayout;
			item = entrustCaseItem;
			if (selected) {
				tvBgId = R.drawable.icon_law_sel;
			} else {
				tvBgId = R.drawable.icon_law_nor;
			}
			break;
		case MORE:
			layout = moreLayout;
			item = moreItem;
			if (selected) {
				tvBgId = R.drawable.icon_more_sel;
			} else {
				tvBgId = R.drawable.icon_more_nor;
			}
			break;
		}

		if (layout != null) {
			layout.setBackgroundDrawable(getResources().getDrawable(layoutBgId));
		}

		if (item != null) {
			if (tvBgId != -1) {
				item.setCompoundDrawablesWithIntrinsicBounds(0, tvBgId, 0, 0);
			}
			item.setTextColor(getResources().getColor(colorId));
		}
	}
}
