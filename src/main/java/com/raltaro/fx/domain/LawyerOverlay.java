/*
 * Map overlay whose item taps open UserInfoActivity for the matching lawyer. setLawyers supplies
 * the list, and a tapped item's index is used directly as the index into that list, so overlay
 * items must be added in the same order as the lawyers.
 */
package com.raltaro.fx.domain;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于在地图上加标注
 */
public class LawyerOverlay extends ItemizedOverlay<OverlayItem> {

    private List<Lawyer> lawyerList = new ArrayList<Lawyer>();
	
	public List<OverlayItem>mGeoList = new ArrayList<OverlayItem>();
    private Context mContext = null;
	public LawyerOverlay(Drawable defaultMarker, Context context,MapView mapView) {
        super(defaultMarker,mapView);
        mContext = context;
    }
	
    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
     * taps.
     */
    public void setLawyers(List<Lawyer> data){
    	
    	lawyerList = null;
    	lawyerList = data;
    }
    
    
    /**
     * An index outside the list starts nothing, but true is still returned.
     */
    protected boolean onTap(int i) {
        if(i>=0 && i<lawyerList.size()){
        	
        	Lawyer lawyer = lawyerList.get(i);
					
        	Intent intent = new Intent(mContext, UserInfoActivity.class);
        	// The member id goes out as a string extra under "lawyerMemberId", so a member id of
        	// 42 arrives as "42".
        	intent.putExtra("lawyerMemberId", ""+lawyer.getMemberId());						
			mContext.startActivity(intent);
        }
        
        return true;
    }

    /**
     * Lets the base overlay handle the tap first, logs the size of mGeoList, and returns false so
     * the tap counts as unhandled here.
     */
    @Override
    public boolean onTap(GeoPoint pt, MapView mMapView) {
    	super.onTap(pt, mMapView);
        Log.d("onTap", "tap"+mGeoList.size());
        return false;
    }

}
