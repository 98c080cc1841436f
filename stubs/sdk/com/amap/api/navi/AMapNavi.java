package com.amap.api.navi;

import android.content.Context;

/** Stand-in for AMap's navigation SDK (not served; its routing server is not rebuilt): checks the coordinates. */
public class AMapNavi {

	public static final int GPSNaviMode = 1;
	public static final int ERROR_COORDINATE = 8;

	private static AMapNavi instance;

	private AMapNaviListener listener;
	public String routeType;
	public NaviLatLng from;
	public NaviLatLng to;
	public boolean navigating;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void addAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		return calculate("walk", from, to);
	}

	public boolean calculateDriveRoute(NaviLatLng from, NaviLatLng to) {
		return calculate("drive", from, to);
	}

	public boolean startNavi(int naviMode) {
		navigating = routeType != null;
		return navigating;
	}

	public void stopNavi() {
		navigating = false;
	}

	/**
	 * Reports to the listener before returning and only checks coordinate ranges, where AMap's SDK
	 * asks its routing server and reports afterwards.
	 */
	private boolean calculate(String type, NaviLatLng from, NaviLatLng to) {
		routeType = null;
		this.from = from;
		this.to = to;
		if (!valid(from) || !valid(to)) {
			listener.onCalculateRouteFailure(ERROR_COORDINATE);
			return false;
		}
		routeType = type;
		listener.onCalculateRouteSuccess();
		return true;
	}

	private static boolean valid(NaviLatLng point) {
		return Math.abs(point.latitude) <= 90 && Math.abs(point.longitude) <= 180;
	}
}
