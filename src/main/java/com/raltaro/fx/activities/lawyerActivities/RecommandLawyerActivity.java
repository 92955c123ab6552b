/*
 * Shows recommended lawyers for the current city inside an activity group, with tabs that open the
 * advanced and nearby search screens. The city id from FxApp decides which city is requested.
 * onCreate loads page 1, and each footer tap asks for the next page through a LawyerHandler on a
 * new thread. addToListView takes each batch back, and onResume reloads from page 1 when the
 * current city has changed since the last load.
 */
package com.raltaro.fx.activities.lawyerActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.InGroupActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.handlers.LawyerHandler;
import com.raltaro.fx.views.BottomToolbar;
import com.raltaro.fx.views.SearchTitleLayout;
import com.raltaro.fx.views.listViews.FxListView;
import com.raltaro.fx.views.listViews.LawyerListView;

import java.util.List;

public class RecommandLawyerActivity extends InGroupActivity {

	/**
	 * Page last requested: set to 1 by each first load and raised by one before each "more"
	 * request.
	 */
	private int page = 0;
	/**
	 * Stays 0 when FxApp has no current city at creation.
	 */
	private int currentCityId;

	/**
	 * Passed along with the target name to startActivityInGroup when opening the search screens.
	 */
	public static String activityId = "RecommandLaywerActivity";
	private LawyerListView lawyerListView;
	private SearchTitleLayout titleLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommand_lawyer_page);
		findViews();
		initTitleLayout();
		bindEvents();
		City city = FxApp.getInstance().getCurrentCity();
		if (city != null) {
			currentCityId = city.getCityID();
		}
		loadRecommandLawyers();
	}

	public void findViews() {
		lawyerListView = (LawyerListView) findViewById(R.id.lawyer_list_view);
	}

	public void bindEvents() {
		lawyerListView.retryTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadRecommandLawyers();
			}
		});

		lawyerListView.footerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				lawyerListView.showLoadingLayoutInFooter();
				loadMore();
			}
		});
	}

	public void loadRecommandLawyers() {
		lawyerListView.showProgressLayout();
		// The assignment resets the field and passes 1 in one step, so a retry or a city change
		// starts paging over.
		loadLawyers(LawyerHandler.RECOMMAND_LAWYER_ACTIVITY, page = 1);
	}

	public void loadMore() {
		// Raised before the request is sent, so it stays raised whatever comes back; for example,
		// after the first load page is 1, and the first footer tap requests page 2.
		page++;
		loadLawyers(LawyerHandler.RECOMMAND_LAWYER_MORE, page);
	}

	/**
	 * The page parameter shadows the field of the same name.
	 */
	public void loadLawyers(int type, int page) {
		InterfaceUrl interfaceUrl = InterfaceUtil.GET_RECOMMEND_LAWYER_LIST;
		Msg msg = new Msg();
		msg.setUrl(interfaceUrl.getUrl() + "&cityId=" + currentCityId + "&page=" + page);
		msg.setMethod(interfaceUrl.getMethod());
		LawyerHandler handler = new LawyerHandler(this, type);
		new Thread(new Connection(msg, handler)).start();
	}

	public void showTryAgainLayout() {
		lawyerListView.showRetryLayout();
	}

	public void addToListView(List<Lawyer> lawyerList, int type) {
		System.out.println(lawyerList.size());
		if (lawyerList.size() > 0) {
			lawyerListView.showMsgInFooter();
			lawyerListView.addToListView(lawyerList, FxListView.BOTTOM);
		} else {
			System.out.println(type);
			// An empty first page shows the retry layout, while an empty later page only hides the
			// footer; the toast shows in both cases.
			if (type == LawyerHandler.RECOMMAND_LAWYER_ACTIVITY) {
				showTryAgainLayout();
			} else
				lawyerListView.hideFooter();
			Toast.makeText(this, "没有推荐律师", Toast.LENGTH_LONG).show();
		}
	}

	public void initTitleLayout() {
		titleLayout = (SearchTitleLayout) findViewById(R.id.searchTitleLayout);
		titleLayout.selectItem(titleLayout.getRecommendItem());
		titleLayout.getAdvancedSearchItem().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RecommandLawyerActivity.this, SearchLawyersActivity.class);
				RecommandLawyerActivity.this.startActivityInGroup("SearchLawyersActivity", activityId, intent);
			}
		});
		titleLayout.getNearbySearchItem().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RecommandLawyerActivity.this, SearchNearbyActivity.class);
				RecommandLawyerActivity.this.startActivityInGroup("SearchNearbyActivity", activityId, intent);
			}
		});
	}

	@Override
	public void onResume() {
		WorkspaceActivity.bottomBar.selectItem(BottomToolbar.FINDLAWYER);
		super.onResume();
		City city = FxApp.getInstance().getCurrentCity();
		// Comparing against the id last used means that returning to this screen reloads only
		// after the city was switched, for example from 3 to 5. The list is cleared first so the
		// new city's lawyers do not follow the old ones.
		if (city != null && city.getCityID() != currentCityId) {
			currentCityId = city.getCityID();
			lawyerListView.clearListView();
			loadRecommandLawyers();
		}
	}
}
