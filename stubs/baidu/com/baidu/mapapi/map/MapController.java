// Stand-in for the Baidu map SDK class MapController: holds the map centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private GeoPoint center;
	private float zoom;
	private boolean clickEnabled;

	MapController() {
	}

	public void animateTo(GeoPoint point) {
		this.center = point;
	}

	public void enableClick(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public void setCenter(GeoPoint point) {
		this.center = point;
	}

	public float setZoom(float zoom) {
		this.zoom = zoom;
		return this.zoom;
	}
}
