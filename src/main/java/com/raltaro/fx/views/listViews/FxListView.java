/*
 * Base frame for the app's list screens. It inflates a layout holding a progress view, a retry
 * view and a ListView, and switches among them so that one of the three shows at a time.
 * Subclasses call addFooter and then set their adapter. They use the footer methods to show a
 * message, a loading indicator or nothing below the rows. The constants give the shared size cap,
 * page size and insert directions.
 */
package com.raltaro.fx.views.listViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaro.fx.R;

public class FxListView extends RelativeLayout {
	public static final int MAX_SIZE = 30;
	public static final int ONE_PAGE_SEIZE = 10;
	public static final int TOP = 1;
	public static final int BOTTOM = 2;
	
	public LinearLayout loadingLayout;	
	public LinearLayout progressLayout;
	public LinearLayout retryLayout;
	public TextView retryTv;
	
	public ListView listView;
	public LinearLayout footerLayout;
	public TextView footerMsgTv;
	
	private int footerPaddingTop, footerPaddingBottom;
	public Context context;
	
	public FxListView(Context context) {	
		this(context, null);
	}
	
	public FxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept for subclasses, which use it to build adapters and start activities.
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.my_list_view, this);    	
    	// Must run after inflation, because it looks views up in the inflated layout.
    	findViews();
	}
	
	public void scrollTop() {
		listView.setSelection(0);
	}
	
	public void addFooter() {
		footerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footer_view, null);
		footerMsgTv = (TextView) footerLayout.findViewById(R.id.foot_msg_tv);
		loadingLayout = (LinearLayout) footerLayout.findViewById(R.id.foot_loading_layout);   
		
		// The footer carries no data and is selectable. Subclasses add it before setting their
		// adapter, as older Android releases require.
		listView.addFooterView(footerLayout, null, true);	
		
		// The original paddings are saved so hideFooter can negate them and showMsgInFooter can
		// restore them.
		footerPaddingTop = footerLayout.getPaddingTop();
		footerPaddingBottom = footerLayout.getPaddingBottom();
	}	

	public void showLoadingLayoutInFooter() {
		// Like showMsgInFooter, this needs addFooter to have run first; only hideFooter checks for
		// a missing footer.
		loadingLayout.setVisibility(View.VISIBLE);
		footerMsgTv.setVisibility(View.GONE);
		footerLayout.setVisibility(View.VISIBLE);
	}

	public void hideFooter() {
		if(footerLayout != null) {
			// negative padding collapses the space the footer still takes in the list
			footerLayout.setPadding(0, footerPaddingTop * -1, 0, footerPaddingBottom * -1);
			footerLayout.setVisibility(View.GONE);
		}
	}
	public void showFooter() {
		showMsgInFooter();
	}
	
	public void showMsgInFooter() {
		loadingLayout.setVisibility(View.GONE);
		footerMsgTv.setVisibility(View.VISIBLE);
		// The saved paddings are restored so that a footer collapsed by hideFooter takes its full
		// space again.
		footerLayout.setPadding(0, footerPaddingTop, 0, footerPaddingBottom);
		footerLayout.setVisibility(View.VISIBLE);
	}

	public void findViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
		retryTv = (TextView) findViewById(R.id.retry);
		listView = (ListView) findViewById(R.id.list_view);
	}

	public void showProgressLayout() {
		progressLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	public void showRetryLayout() {
		progressLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	public void showListView() {
		// Each of the three state methods makes exactly one of progress, retry and list visible.
		progressLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}	
}
