// Stand-in for the Baidu location SDK interface BDLocationListener.
package com.baidu.location;

public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);

	public void onReceivePoi(BDLocation poiLocation);
}
