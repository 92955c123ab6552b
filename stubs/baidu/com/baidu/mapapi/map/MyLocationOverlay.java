// Stand-in for the Baidu map SDK class MyLocationOverlay: the "my location" layer, holding its location data.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private MapView mapView;
	private LocationData data;
	private boolean compassEnabled;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableCompass() {
		this.compassEnabled = true;
	}

	public void setData(LocationData data) {
		this.data = data;
	}
}
