package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** Stand-in for AMap's location SDK (not served): the device's last known fix from Android's LocationManager. */
public class AMapLocationClient {

	private final LocationManager locationManager;
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls the listener at once with the last known fix, where AMap's client reports fixes later
	 * from its own positioning.
	 */
	public void startLocation() {
		Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		listener.onLocationChanged(fix != null ? new AMapLocation(fix) : new AMapLocation(4, "没有可用的位置"));
	}
}
