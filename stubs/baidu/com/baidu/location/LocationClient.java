package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the location SDK (a device service): takes the device's positions from Android's
 * LocationManager and hands each one to the registered listeners as a BDLocation. */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final LocationListener deviceListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			for (BDLocationListener l : listeners) {
				l.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// This stub gets its positions only from Android's GPS provider, while Baidu's real
			// location SDK also locates by Wi-Fi and cell networks.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, deviceListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			// 未授予定位权限：没有位置
		}
	}
}
