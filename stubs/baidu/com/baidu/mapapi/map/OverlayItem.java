// Stand-in for the Baidu map SDK class OverlayItem: one marker (point, title, marker drawable).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	GeoPoint point;
	String title;
	Drawable marker;

	/**
	 * Drops snippet, which the Baidu class keeps.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
