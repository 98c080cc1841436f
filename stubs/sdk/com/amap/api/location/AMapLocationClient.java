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

	public void startLocation() {
		AMapLocation result;
		try {
			Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			result = fix != null ? new AMapLocation(fix) : new AMapLocation(4, "定位失败：没有可用的位置");
		} catch (SecurityException e) {
			result = new AMapLocation(12, "缺少定位权限");
		}
		listener.onLocationChanged(result);
	}
}
