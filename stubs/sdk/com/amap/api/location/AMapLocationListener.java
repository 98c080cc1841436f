package com.amap.api.location;

/**
 * Stand-in for AMap's location SDK (not served; the device is not rebuilt).
 */
public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
