package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (not served; the WeChat app is a host program): a shared web page.
 */
public class WXWebpageObject {

	public String webpageUrl;
}
