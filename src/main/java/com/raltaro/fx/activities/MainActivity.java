/*
 * Home tab inside WorkspaceActivity. It sends background requests for hot items, columns and index
 * knowledge, and for the asks and recommended lawyers of the current city. The matching handlers
 * call back into the public init and addTo methods, which rebuild each LinearLayout from scratch.
 * currentCityId records which city the city lists were loaded for, and onResume reloads those two
 * lists after a change. It also sends device info once per run, with retries coordinated through
 * static InitUtil flags, and asks AppUpdater for a version check.
 */
package com.raltaro.fx.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.askActivities.SquareActivity;
import com.raltaro.fx.activities.askActivities.SquareItemInfActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowCaseItemInfActivity;
import com.raltaro.fx.activities.knowledgeActivities.KnowledgeSpotNewsActivity;
import com.raltaro.fx.activities.lawActivities.LawItemInfActivity;
import com.raltaro.fx.activities.lawActivities.LawsSpotNewsActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseItemInfActivity;
import com.raltaro.fx.activities.lawCaseActivities.LawCaseSpotNewsActivity;
import com.raltaro.fx.activities.lawyerActivities.RecommandLawyerActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Ask;
import com.raltaro.fx.domain.City;
import com.raltaro.fx.domain.CollectType;
import com.raltaro.fx.domain.IndexHot;
import com.raltaro.fx.domain.IndexInfo;
import com.raltaro.fx.domain.IndexLawyer;
import com.raltaro.fx.domain.Knowledge;
import com.raltaro.fx.domain.Law;
import com.raltaro.fx.handlers.KnowledgeHandler;
import com.raltaro.fx.handlers.askHandlers.AskListHandler;
import com.raltaro.fx.handlers.basicDataHandlers.DeviceInfoHandler;
import com.raltaro.fx.handlers.indexHandlers.IndexHotHandler;
import com.raltaro.fx.handlers.indexHandlers.IndexInfoHandler;
import com.raltaro.fx.handlers.indexHandlers.IndexLawyerHandler;
import com.raltaro.fx.utils.AppUpdater;
import com.raltaro.fx.utils.InitUtil;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.BottomToolbar;

import java.util.List;

/**
 * 首页(WorkspaceActivity中的第一个标签页): 热点、栏目、推荐律师、当前城市的咨询和法律知识
 */
public class MainActivity extends InGroupActivity {

	/**
	 * The id under which this page is started in the group's LocalActivityManager; it is also
	 * passed as the from id when other tabs are opened from here.
	 */
	public static final String activityId = "MainActivity";

	/* 手机信息发送失败时最多发送的次数 */
	private static final int MAX_DEVICE_INFO_TRIES = 3;

	private TextView cityTv;
	private LinearLayout hotLayout;
	private LinearLayout infoLayout;
	private LinearLayout lawyerLayout;
	private LinearLayout askLayout;
	private LinearLayout knowledgeLayout;

	/* 已加载的咨询和律师所属的城市id, 0表示没有当前城市 */
	private int currentCityId;
	/**
	 * Counts the sendDeviceInfo requests made by this instance; retries stop once it reaches
	 * MAX_DEVICE_INFO_TRIES.
	 */
	private int deviceInfoTries = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		findViews();
		bindEvents();
		City city = FxApp.getInstance().getCurrentCity();
		// With no current city, currentCityId stays 0 and the city requests are still sent, with
		// cityId=0.
		if (city != null) {
			currentCityId = city.getCityID();
		}
		loadIndexData();
		loadCityData();
		// The InitUtil flags are static, so a recreated home page does not resend after a success
		// or while a send is still in flight.
		if (!InitUtil.isDeviceInfoSended && !InitUtil.isDeviceInfoSending) {
			sendDeviceInfo();
		}
		AppUpdater.checkAppVersion(this, false);
	}

	private void findViews() {
		findViewById(R.id.backBtn).setVisibility(View.GONE);
		findViewById(R.id.refreshBtn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("首页");
		cityTv = (TextView) findViewById(R.id.cityTv);
		cityTv.setVisibility(View.VISIBLE);
		hotLayout = (LinearLayout) findViewById(R.id.info_layout);
		infoLayout = (LinearLayout) findViewById(R.id.info_list_view);
		lawyerLayout = (LinearLayout) findViewById(R.id.recommand_lawyer);
		askLayout = (LinearLayout) findViewById(R.id.ask_list_view);
		knowledgeLayout = (LinearLayout) findViewById(R.id.knowledge_news);
	}

	private void bindEvents() {
		cityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择后CitySelectorActivity直接返回, onResume刷新城市
				startActivityForResult(new Intent(MainActivity.this, CitySelectorActivity.class), 1);
			}
		});
		findViewById(R.id.more_asks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bottom bar is switched first so the highlighted tab matches the page that
				// startActivityInGroup swaps in; passing activityId lets that page's back key
				// return here.
				WorkspaceActivity.bottomBar.selectItem(BottomToolbar.SQUARE);
				startActivityInGroup(SquareActivity.activityId, activityId,
						new Intent(MainActivity.this, SquareActivity.class));
			}
		});
		findViewById(R.id.more_lawyer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkspaceActivity.bottomBar.selectItem(BottomToolbar.FINDLAWYER);
				startActivityInGroup(RecommandLawyerActivity.activityId, activityId,
						new Intent(MainActivity.this, RecommandLawyerActivity.class));
			}
		});
		findViewById(R.id.more_knowledge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other two links, this opens a normal activity outside the workspace
				// group.
				startActivity(new Intent(MainActivity.this, KnowledgeSpotNewsActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		// Highlights HOME again each time this page becomes visible, e.g. after the back key
		// returns here from another tab.
		WorkspaceActivity.bottomBar.selectItem(BottomToolbar.HOME);
		super.onResume();
		City city = FxApp.getInstance().getCurrentCity();
		if (city != null) {
			cityTv.setText(city.getCityName());
			// 城市改变后重新加载该城市的咨询和推荐律师
			if (city.getCityID() != currentCityId) {
				currentCityId = city.getCityID();
				loadCityData();
			}
		} else {
			cityTv.setText("选择城市");
		}
	}

	/**
	 * 首页是第一个标签页, 返回键退出程序
	 */
	@Override
	public void onBackPressed() {
		// Finishing the group activity closes the whole workspace along with the pages it hosts,
		// instead of moving within the group.
		WorkspaceActivity.group.finish();
	}

	private void loadIndexData() {
		request(InterfaceUtil.INDEX_HOT, "", new IndexHotHandler(this, 0));
		request(InterfaceUtil.INDEX_INFO, "", new IndexInfoHandler(this, 0));
		request(InterfaceUtil.INDEX_KNOWLEDGE, "",
				new KnowledgeHandler(this, KnowledgeHandler.INDEX_KNOWLEDGES));
	}

	private void loadCityData() {
		request(InterfaceUtil.INDEX_ASK, "&cityId=" + currentCityId,
				new AskListHandler(this, AskListHandler.INDEX_ASKS));
		request(InterfaceUtil.INDEX_LAWYER, "&cityId=" + currentCityId,
				new IndexLawyerHandler(this, IndexLawyerHandler.INDEX_LAWYER));
	}

	/**
	 * Each request gets its own new thread. params is appended to the interface url unchanged, so
	 * it must already start with & and hold encoded values.
	 */
	private void request(InterfaceUrl url, String params, Handler handler) {
		Msg msg = new Msg();
		msg.setUrl(url.getUrl() + params);
		msg.setMethod(url.getMethod());
		new Thread(new Connection(msg, handler)).start();
	}

	private View inflateRow(int layoutId, ViewGroup parent) {
		// Passing the parent with attachToRoot false applies the row's layout params without
		// adding the row; callers add it after wiring its click.
		return getLayoutInflater().inflate(layoutId, parent, false);
	}

	public void initIndexHot(List<IndexHot> hotList) {
		// Clearing first makes each callback replace the list rather than append to it, so a
		// repeated load never duplicates rows.
		hotLayout.removeAllViews();
		for (final IndexHot hot : hotList) {
			TextView row = (TextView) inflateRow(R.layout.home_info_item, hotLayout);
			row.setText(hot.getTitle());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openHot(hot);
				}
			});
			hotLayout.addView(row);
		}
	}

	/**
	 * 热点按类型(CollectType)打开法规、案例或法律知识
	 */
	private void openHot(IndexHot hot) {
		Intent intent = null;
		// Types other than LAW, LAW_CASE and KNOWLEDGE leave intent null, so clicking such a hot
		// item does nothing.
		switch (hot.getType()) {
		case CollectType.LAW:
			// A hot item carries only an id and a title, so a partial Law is sent as JSON; the
			// other two pages receive just the id as a string.
			Law law = new Law();
			law.setLawsId(hot.getId());
			law.setTitle(hot.getTitle());
			intent = new Intent(this, LawItemInfActivity.class);
			intent.putExtra("law", JSON.toJSONString(law));
			break;
		case CollectType.LAW_CASE:
			intent = new Intent(this, LawCaseItemInfActivity.class);
			intent.putExtra("lawCaseId", hot.getId() + "");
			break;
		case CollectType.KNOWLEDGE:
			intent = new Intent(this, KnowCaseItemInfActivity.class);
			intent.putExtra("knowledgeId", hot.getId() + "");
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	public void initIndexInfo(List<IndexInfo> infoList) {
		infoLayout.removeAllViews();
		for (final IndexInfo info : infoList) {
			TextView row = (TextView) inflateRow(R.layout.home_info_item, infoLayout);
			row.setText(info.getName());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openInfo(info);
				}
			});
			infoLayout.addView(row);
		}
	}

	/**
	 * 栏目的url是要打开的页面: law 法律法规, lawcase 案例, knowledge 法律知识
	 */
	private void openInfo(IndexInfo info) {
		Class<?> page = null;
		// The comparison is exact and case-sensitive; an unknown or null url opens nothing.
		if ("law".equals(info.getUrl())) {
			page = LawsSpotNewsActivity.class;
		} else if ("lawcase".equals(info.getUrl())) {
			page = LawCaseSpotNewsActivity.class;
		} else if ("knowledge".equals(info.getUrl())) {
			page = KnowledgeSpotNewsActivity.class;
		}
		if (page != null) {
			startActivity(new Intent(this, page));
		}
	}

	public void addToAskListView(List<Ask> askList) {
		askLayout.removeAllViews();
		for (final Ask ask : askList) {
			View row = inflateRow(R.layout.home_ask_item, askLayout);
			((TextView) row.findViewById(R.id.title)).setText(ask.getTitle());
			((TextView) row.findViewById(R.id.date)).setText(ask.getDatetime());
			((TextView) row.findViewById(R.id.reply_count)).setText("回复 " + ask.getReplies());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, SquareItemInfActivity.class);
					// The ask id is sent as a string, e.g. 105 becomes "105", while the knowledge
					// rows below send the whole object as JSON.
					intent.putExtra("askId", ask.getAskId() + "");
					startActivity(intent);
				}
			});
			askLayout.addView(row);
		}
	}

	public void addToKnowledgeListView(List<Knowledge> knowledgeList) {
		knowledgeLayout.removeAllViews();
		for (final Knowledge knowledge : knowledgeList) {
			View row = inflateRow(R.layout.home_knowledge_item, knowledgeLayout);
			((TextView) row.findViewById(R.id.title)).setText(knowledge.getTitle());
			((TextView) row.findViewById(R.id.date)).setText(knowledge.getDate());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, KnowCaseItemInfActivity.class);
					intent.putExtra("knowledge", JSON.toJSONString(knowledge));
					startActivity(intent);
				}
			});
			knowledgeLayout.addView(row);
		}
	}

	public void addToLawyerListView(List<IndexLawyer> lawyerList) {
		lawyerLayout.removeAllViews();
		for (final IndexLawyer lawyer : lawyerList) {
			View row = inflateRow(R.layout.home_lawyer_item, lawyerLayout);
			((TextView) row.findViewById(R.id.lawyer_name)).setText(lawyer.getLawyerName());
			((TextView) row.findViewById(R.id.domain)).setText(lawyer.getSpeName());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
					intent.putExtra("lawyer", JSON.toJSONString(lawyer));
					startActivity(intent);
				}
			});
			lawyerLayout.addView(row);
		}
	}

	/**
	 * 发送手机信息, 每次运行只成功发送一次; DeviceInfoHandler在失败时再次调用
	 */
	public void sendDeviceInfo() {
		// Example: after three failures deviceInfoTries is 3, so the next call only clears
		// isDeviceInfoSending. A newly created MainActivity has its own counter and may try again.
		if (InitUtil.isDeviceInfoSended || deviceInfoTries >= MAX_DEVICE_INFO_TRIES) {
			InitUtil.isDeviceInfoSending = false;
			return;
		}
		// The counter rises before the request is sent, so MAX_DEVICE_INFO_TRIES counts requests
		// sent, not failures seen.
		deviceInfoTries++;
		InitUtil.isDeviceInfoSending = true;
		request(InterfaceUtil.SEND_DEVICE_INFO, "&model=" + Utils.encode(Build.MODEL)
				+ "&os=" + Utils.encode(Build.VERSION.RELEASE)
				+ "&version=" + Utils.encode(Utils.getAppVersionName(this)),
				new DeviceInfoHandler(this, 0));
	}

	public void sendDeviceInfoSuccess() {
		Log.d("MainActivity", "手机信息发送成功");
		// onCreate and sendDeviceInfo both read this flag, so no further sends happen during this
		// run.
		InitUtil.isDeviceInfoSended = true;
		InitUtil.isDeviceInfoSending = false;
	}
}
