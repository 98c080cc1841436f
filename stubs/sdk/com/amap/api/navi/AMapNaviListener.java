package com.amap.api.navi;

/** Stand-in for AMap's navigation SDK (not served). */
public interface AMapNaviListener {

	void onCalculateRouteSuccess();

	void onCalculateRouteFailure(int errorCode);
}
