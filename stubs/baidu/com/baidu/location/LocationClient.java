// Stand-in for the Baidu location SDK class LocationClient: reports the position in the system properties location.latitude/location.longitude.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
	}

	/**
	 * Reports one fix to the registered listeners on the main thread. Returns 0 when the request
	 * is made, 1 when the client is not started.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		// The coordinates come from system properties or fixed defaults; the SDK's client reports
		// the device's measured position.
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("location.latitude", "22.5431")),
				Double.parseDouble(System.getProperty("location.longitude", "114.0579")));
		final List<BDLocationListener> receivers = new ArrayList<BDLocationListener>(listeners);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : receivers) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
