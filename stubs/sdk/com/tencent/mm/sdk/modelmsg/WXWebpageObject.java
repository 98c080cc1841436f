package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK (not served). */
public class WXWebpageObject {

	public String webpageUrl;
}
