package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/** Stand-in for the WeChat SDK (not served). */
public class WXImageObject {

	public byte[] imageData;

	public WXImageObject(Bitmap bmp) {
		imageData = WXMediaMessage.compress(bmp);
	}
}
