// Stand-in for the Baidu map SDK class MapPoi: a point of interest on the base map.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapPoi {

	public GeoPoint geoPt;
}
