// Stand-in for the Baidu map SDK interface MKMapViewListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	public void onMapMoveFinish();

	public void onClickMapPoi(MapPoi mapPoiInfo);

	public void onGetCurrentMap(Bitmap b);

	public void onMapAnimationFinish();
}
