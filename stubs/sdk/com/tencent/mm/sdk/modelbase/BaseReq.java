package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK (not served; the WeChat app is a host program). */
public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
