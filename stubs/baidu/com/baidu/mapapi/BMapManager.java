// Stand-in for the Baidu map SDK class BMapManager; no map engine runs.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private Context context;
	private String key;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String strKey) {
		this.key = strKey;
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
