package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK (not served; the WeChat app is a host program). */
public class WXWebpageObject {

	public String webpageUrl;
}
