package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Stand-in for the WeChat SDK (not served). */
public class WXMediaMessage {

	/**
	 * Unlike the SDK, there is no checkArgs here, so title, description and thumbData sizes go
	 * unchecked.
	 */
	public String title;
	public String description;
	public byte[] thumbData;
	public Object mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		thumbData = compress(thumb);
	}

	static byte[] compress(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
