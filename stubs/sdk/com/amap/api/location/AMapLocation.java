package com.amap.api.location;

import android.location.Location;

/** Stand-in for AMap's location SDK (not served): a fix, or an error code (0 when located) with its info. */
public class AMapLocation extends Location {

	private final int errorCode;
	private final String errorInfo;

	public AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
		errorInfo = "success";
	}

	public AMapLocation(int errorCode, String errorInfo) {
		super("amap");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
