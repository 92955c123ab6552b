/*
 * Shows lawyers near the device's position on a map page that lives inside a workspace activity
 * group. onCreate starts the app-wide map manager and location client, then adds one overlay for
 * the device's own position and one for lawyer markers. Each location fix and each radius change
 * sends a nearby-lawyer request on a background thread, and addToMap turns a lawyer list into
 * coloured markers. The last non-empty list is kept so the list page can receive it as JSON.
 * Moving to sibling pages and back swaps views in the shared static workspace instead of starting
 * ordinary activities.
 */
package com.raltaro.fx.activities.lawyerActivities;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.MainActivity;
import com.raltaro.fx.activities.WorkspaceActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Lawyer;
import com.raltaro.fx.domain.LawyerOverlay;
import com.raltaro.fx.handlers.LawyerHandler;
import com.raltaro.fx.views.BottomToolbar;
import com.raltaro.fx.views.OverlayItemView;
import com.raltaro.fx.views.SearchTitleLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找附近的律师
 */
public class SearchNearbyActivity extends FxActivity {
    /**
     * Written into the "from" extra of pages started from here, so their back handling can find
     * this page again.
     */
    public static final String activityId = "SearchNearbyActivity";
    
    private SearchTitleLayout titleLayout;
    //设置半径
    private Spinner spRange;
    /**
     * Entries of the nearby_range array, indexed by the spinner's selected position, so the
     * spinner must list the same entries in the same order.
     */
    private String[] rangeArr;
    
    //切换显示为列表
    private TextView tvShowAsList;
	
	/**
	 * Starts empty and is replaced only by a non-empty result, so it always holds the last lawyers
	 * actually drawn.
	 */
	private List<Lawyer> lawyerList = new ArrayList<Lawyer>();
	private BMapManager mapManager;
	private MapView mapView;
	/**
	 * Filled in by the location listener and read both when searching and when handing off to the
	 * list page.
	 */
	private LocationData myLocationData = null;
	private MyLocationOverlay myLocationOverlay;
	private MapController mMapController = null; //地图控制器
	private MKMapViewListener mMapListener = null;//地图回调监听器
	private LawyerOverlay lawyerOverlay =null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_nearby_page);
		getViews();
		bindEvents();
		
		rangeArr = getResources().getStringArray(R.array.nearby_range);
		
		FxApp app = (FxApp)this.getApplication();
		mapManager = app.mBMapManager;
		// The manager belongs to the application; onPause stops it and onResume starts it again.
		mapManager.start();
		
		mapView = (MapView)findViewById(R.id.bmapsView);
		initMapView();
        
		//定位SDK初始化
		mLocClient = app.mLocationClient;
        mLocClient.registerLocationListener( myListener );
        mLocClient.start();
        // The listener is registered before start, so fixes from this request reach myListener.
        mLocClient.requestLocation();
        
		//开启定位图层
        myLocationOverlay = new MyLocationOverlay(mapView);
        myLocationData = new LocationData();
        myLocationOverlay.setData(myLocationData);
        myLocationOverlay.enableCompass();
		mapView.getOverlays().add(myLocationOverlay);
		
		//注册地图监听器
		mMapListener = new MyMapViewListener();
		mapView.regMapViewListener(FxApp.getInstance().mBMapManager, mMapListener);
		
		lawyerOverlay = new LawyerOverlay(
				getResources().getDrawable(R.drawable.balloon_golden_fw), 
				this, mapView);
		mapView.getOverlays().add(lawyerOverlay);
		
		mapView.refresh();
	}
	
	public void getViews() {
		titleLayout = (SearchTitleLayout) findViewById(R.id.searchTitleLayout);
		titleLayout.selectItem(titleLayout.getNearbySearchItem());
		spRange = (Spinner) findViewById(R.id.spRange);
		tvShowAsList = (TextView) findViewById(R.id.show_as_list); 
	}

	public void bindEvents() {
		titleLayout.getAdvancedSearchItem().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchNearbyActivity.this,
						SearchLawyersActivity.class);
		        startActivityInGroup("SearchLawyersActivity", activityId, intent);
			}
		});
		
		titleLayout.getRecommendItem().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchNearbyActivity.this,
						RecommandLawyerActivity.class);
		        startActivityInGroup(RecommandLawyerActivity.activityId, activityId, intent);
			}
		});
		
		// Any selection, including the one a spinner reports when first laid out, starts a new
		// search with the chosen radius.
		spRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				searchLawyerNearby();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		tvShowAsList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing found yet the list page is not opened and a toast is shown instead.
				if (lawyerList.size() > 0) {
					double lon = myLocationData.longitude;
					double lat = myLocationData.latitude;
					String range = rangeArr[spRange.getSelectedItemPosition()];
					
					Intent intent = new Intent(SearchNearbyActivity.this,
							NearbyLawyerListActivity.class);
					// The list travels as a JSON string, and the coordinates as text made by
					// concatenation, such as "30.25".
					intent.putExtra("lawyerList", JSON.toJSONString(lawyerList));
					intent.putExtra("longs", ""+lon);
			    	intent.putExtra("lat", ""+lat);
			    	intent.putExtra("range", range);
					startActivity(intent);
				} else {
					Toast.makeText(SearchNearbyActivity.this, "没有可显示的律师", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Pauses the map and stops the shared manager; onResume undoes both in reverse.
		mapView.onPause();
		if (mapManager != null)
			mapManager.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location client belongs to the whole app, so this page's listener leaves it here.
		mLocClient.unRegisterLocationListener(myListener);
		super.onDestroy();
	}

	/**
	 * Highlights this page's tab in the static bottom bar, then resumes and redraws the map and
	 * restarts the manager.
	 */
	@Override
	protected void onResume() {
		//highlight bottom tab of this activity page
		WorkspaceActivity.bottomBar.selectItem(BottomToolbar.FINDLAWYER);
		
		mapView.onResume();
		mapView.refresh();
		if (mapManager != null)
			mapManager.start();
		super.onResume();
	}
	
	private void initMapView() {
        mapView.setLongClickable(true);
        //设置地图支持缩放
        mapView.setBuiltInZoomControls(true);
        //开启双击放大
        mapView.setDoubleClickZooming(true);
        mapView.setOnTouchListener(null);
        
        mMapController = mapView.getController();
		// GeoPoint takes latitude first, in integer microdegrees: 39.915 * 1E6 gives 39915000.
		// This is only the starting centre until a fix moves the map.
		GeoPoint point = new GeoPoint((int)(39.915 * 1E6), (int)(116.404 * 1E6));
		mMapController.setCenter(point);
		mMapController.setZoom(12);
		mMapController.enableClick(true);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds a GET-style URL from the current position and selected radius and fetches it on a new
	 * thread; a LawyerHandler for NEARBY_LAWYER_LIST receives the response.
	 */
	public void searchLawyerNearby() {
		double lon = myLocationData.longitude;
		double lat = myLocationData.latitude;
		String range = rangeArr[spRange.getSelectedItemPosition()];
		// The request is skipped unless both coordinates are positive.
		if (lon > 0 && lat > 0) {
			InterfaceUrl comUrl = InterfaceUtil.GET_NEARBY_LAWYER_LIST;
			Msg msg = new Msg();
			msg.setMethod(comUrl.getMethod());
			// With lon 120.5, lat 30.25 the suffix is "&longs=120.5&lat=30.25&range=" plus the
			// selected entry, then an empty datetime.
			msg.setUrl(comUrl.getUrl() 
					+ "&longs=" + lon
					+ "&lat=" + lat
					+ "&range=" + range
					+ "&datetime=");
			LawyerHandler handler = new LawyerHandler(this, LawyerHandler.NEARBY_LAWYER_LIST);
			// The network call runs off the UI thread; results come back only through the handler.
			new Thread(new Connection(msg, handler)).start();
		}
	}
	
	/**
	 * Converts each lawyer into a map marker, replaces all markers on the lawyer overlay and
	 * reports the count; null or empty input leaves the previous list and markers in place.
	 */
	public void addToMap(List<Lawyer> lawyerList) {
		if (lawyerList != null && lawyerList.size()>0) {
			this.lawyerList = lawyerList;
			
			List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
			for (Lawyer lawyer : lawyerList) {
				Log.d("lawyer nearby", lawyer.getLawyerName() + "," + lawyer.getLongitude() + "," + lawyer.getLatitude());
				
				GeoPoint lawyerLocation = new GeoPoint(
							(int)(lawyer.getLatitude() * 1E6),
							(int)(lawyer.getLongitude() * 1E6));
				OverlayItem item1 = new OverlayItem(lawyerLocation,
						lawyer.getLawyerName(), "Lawyer");

				OverlayItemView overlay = new OverlayItemView(this);
				// Only authenticated, paid lawyers get a vip colour: isVip 3 draws a red balloon
				// labelled with the name plus "律师", 2 green, 1 golden, anything else blue. Every
				// other lawyer gets blue.
				if (lawyer.getAuthentication() == 1 && lawyer.getIsPay() == 1) {
					//红色
					if (lawyer.getIsVip() == 3)
						item1.setMarker(overlay.toDrawable(R.drawable.balloon_red_fw, lawyer.getLawyerName()+"律师", R.color.black));
					//绿色
					else if (lawyer.getIsVip() == 2)
						item1.setMarker(getResources().getDrawable(R.drawable.balloon_green_fw));
					//金色
					else if (lawyer.getIsVip() == 1)
						item1.setMarker(getResources().getDrawable(R.drawable.balloon_golden_fw));
					//蓝色
					else
						item1.setMarker(getResources().getDrawable(R.drawable.balloon_blue_fw));
				}
				//认证未缴费的律师显示蓝色气球
				else if (lawyer.getAuthentication() == 1 && lawyer.getIsPay() == 0)
					item1.setMarker(getResources().getDrawable(R.drawable.balloon_blue_fw));
				//未认证律师显示蓝色气球
				else
					item1.setMarker(getResources().getDrawable(R.drawable.balloon_blue_fw));
				
				mGeoList.add(item1);		
			}
			
			// The overlay receives the lawyer list and the markers built from it in the same
			// order.
			lawyerOverlay.setLawyers(lawyerList);
			lawyerOverlay.removeAll();
			lawyerOverlay.addItem(mGeoList);
			mapView.refresh();
			Toast.makeText(this, "查询到"+lawyerList.size()+"个附近的律师", Toast.LENGTH_LONG).show();
		} else {
			// A failed or empty search leaves lawyerList unchanged, so the list button still opens
			// the earlier result.
			Toast.makeText(this, "没有查询到附近的律师", Toast.LENGTH_LONG).show();
		}
	}
   
    /**
     * 定位SDK监听函数
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    
    LocationClient mLocClient;
    
    /**
     * Copies each fix into myLocationData, redraws the own-position overlay, recentres the map on
     * it and searches again, so every fix costs one request.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and leaves the last known position in use.
            if (location == null)
                return ;
            
            myLocationData.latitude = location.getLatitude();
			myLocationData.longitude = location.getLongitude();
			myLocationData.accuracy = location.getRadius();
			myLocationData.direction = location.getDerect();
			
			myLocationOverlay.setData(myLocationData);
			mapView.refresh();
			GeoPoint point = new GeoPoint((int) (myLocationData.latitude * 1E6), (int) (myLocationData.longitude * 1E6));
			mMapController.animateTo(point);
			
			searchLawyerNearby();
        }
        
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    
    /**
     * Only the point-of-interest click and the screenshot callback do anything; the other
     * callbacks are empty.
     */
    private class MyMapViewListener implements MKMapViewListener {

		@Override
		public void onMapMoveFinish() {
		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			/**
			 * 在此处理底图poi点击事件
			 * 移动至该点
			 * 设置过： mMapController.enableClick(true); 时，此回调才能被触发
			 * 
			 */
			if (mapPoiInfo != null){
				// These clicks arrive because initMapView enabled clicks on the controller.
				mMapController.animateTo(mapPoiInfo.geoPt);
			}
		}

		@Override
		public void onGetCurrentMap(Bitmap b) {
			/**
			 * 当调用过 mapView.getCurrentMap()后，此回调会被触发
			 * 可在此保存截图至存储设备
			 */
			Log.d("test", "testonGetCurrentMap");
			// Saves the screenshot as a PNG at quality 70 to a fixed file; failures are only
			// printed.
			File file = new File("/mnt/sdcard/test.png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				if(b.compress(Bitmap.CompressFormat.PNG, 70, out))
				{
					out.flush();
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMapAnimationFinish() {
			/**
			 * 地图完成带动画的操作（如: animationTo()）后，此回调被触发
			 */
		}
    }
    
    /**
     * Tags the intent with the caller's id, starts or reuses the target through the group's
     * LocalActivityManager and shows its window as the only content of the shared workspace.
     */
    private void startActivityInGroup(String toActivityId, String thisActivityId, Intent intent) {
    	intent.putExtra("from", thisActivityId);
		LocalActivityManager manager=WorkspaceActivity.group.getLocalActivityManager();  
        Window subActivity =manager.startActivity(toActivityId, intent);  
        View view=subActivity.getDecorView();
        // Clearing first keeps a single page visible in the workspace.
        WorkspaceActivity.workspace.removeAllViews();
        WorkspaceActivity.workspace.addView(view);
    }
    
    /**
     * Returns to the page named in this intent's "from" extra by restarting it with its own
     * original intent.
     */
    public void backToActivity() {
    	try {
    		LocalActivityManager manager=WorkspaceActivity.group.getLocalActivityManager();
    		
    		String from = this.getIntent().getStringExtra("from");
    		Log.d("back", "from is " + from);
    		
    		Activity fromActivity = manager.getActivity(from);
    		Intent fromIntent = fromActivity.getIntent();
    		// Passing "" overwrites the "from" extra on the restored page's intent, so its later
    		// back goes to the fallback.
    		startActivityInGroup(from, "", fromIntent);
    	} catch (Exception e) {
    		startActivityInGroup("MainActivity", 
    				null, new Intent(SearchNearbyActivity.this,MainActivity.class));
    	}
	}
    
    @Override
	public void onBackPressed() {
		Log.d("back", "sub activity");
		backToActivity();
	}
}
