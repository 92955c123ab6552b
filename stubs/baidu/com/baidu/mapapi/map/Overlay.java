// Stand-in for the Baidu map SDK class Overlay: a layer held by a MapView.
package com.baidu.mapapi.map;

public class Overlay {
}
