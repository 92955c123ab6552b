// Stand-in for the Baidu map SDK class MapController: no map moves or zooms.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	MapController() {
	}

	/**
	 * Nothing moves; the SDK animates the map.
	 */
	public void animateTo(GeoPoint point) {
	}

	public void enableClick(boolean enabled) {
	}

	public void setCenter(GeoPoint point) {
	}

	public float setZoom(float zoom) {
		return zoom;
	}
}
