// Stand-in for the Baidu map SDK class MyLocationOverlay: the "my location" layer; nothing draws it.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(MapView mapView) {
	}

	public void enableCompass() {
	}

	/**
	 * Keeps nothing; the Baidu class stores the data.
	 */
	public void setData(LocationData data) {
	}
}
