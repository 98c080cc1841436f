package com.amap.api.navi;

/** Stand-in for AMap's navigation SDK (not served): a point. */
public class NaviLatLng {

	public final double latitude;
	public final double longitude;

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
