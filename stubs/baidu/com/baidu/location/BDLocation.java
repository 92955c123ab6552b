// Stand-in for the Baidu location SDK class BDLocation: one location fix.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private float derect;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Always 0; the SDK gives the fix's accuracy.
	 */
	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return derect;
	}
}
