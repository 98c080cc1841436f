package com.selranix.hlcc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.selranix.hlcc.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import appserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private MainActivity activity;

	@After
	public void tearDown() {
		Backend.ANSWERS.clear();
	}

	/** Opens the share screen that the bridge started and returns the request it sent. */
	private SendMessageToWX.Req share() throws Exception {
		int sent = WXAPIFactory.SENT.size();
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		AppHost.await(() -> WXAPIFactory.SENT.size() > sent);
		return (SendMessageToWX.Req) WXAPIFactory.SENT.get(sent);
	}

	private static int thumbColor(SendMessageToWX.Req req) {
		return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getPixel(0, 0);
	}

	private int iconColor(int icon) {
		return BitmapFactory.decodeResource(activity.getResources(), icon).getPixel(0, 0);
	}

	@Test
	public void webPageShareWithModeIcon() throws Exception {
		activity = AppHost.startLoaded(new Intent());
		JsBridge jsb = AppHost.jsb(activity, R.id.xwalkview);
		jsb.wxShareMessage("加油", "加油优惠", "http://wx.app-host.example/refuel", "refuel", "session");
		SendMessageToWX.Req req = share();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("加油", req.message.title);
		assertEquals("加油优惠", req.message.description);
		assertEquals("http://wx.app-host.example/refuel", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(iconColor(R.drawable.share_icon_refuel), thumbColor(req));
		assertEquals("进入微信分享...", ShadowToast.getTextOfLatestToast());

		jsb.wxShareMessage("t", "d", "http://a/", "other", "timeline");
		req = share();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(iconColor(R.drawable.share_icon_app), thumbColor(req));
	}

	@Test
	public void webPageShareWithImageUrl() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.YELLOW);
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		Backend.ANSWERS.put("/thumb.png", png.toByteArray());
		activity = AppHost.startLoaded(new Intent());
		JsBridge jsb = AppHost.jsb(activity, R.id.xwalkview);
		jsb.wxShareMessage("t", "d", "http://a/", "refuel", "session", "http://wx.app-host.example/thumb.png");
		assertEquals(Color.YELLOW, thumbColor(share()));
		jsb.wxShareMessage("t", "d", "http://a/", "refuel", "session", "http://wx.app-host.example/missing.png");
		assertEquals(iconColor(R.drawable.share_icon_app), thumbColor(share()));
	}

	@Test
	public void imageShareAndTheShareReply() throws Exception {
		activity = AppHost.startLoaded(new Intent());
		// Robolectric's WebView has no renderer to give it a frame: the host gives it the screen's size
		ReflectionHelpers.setField(activity.findViewById(R.id.xwalkview), "mRight", 320);
		ReflectionHelpers.setField(activity.findViewById(R.id.xwalkview), "mBottom", 470);
		AppHost.jsb(activity, R.id.xwalkview).wxShareImageMessageS("timeline");
		SendMessageToWX.Req req = share();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("javascript:window.history.back()", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());

		PayTest.reply(WXEntryActivity.class, 2, 0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:ZJJH.wxOnShareSuccess(1)", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());
		PayTest.reply(WXEntryActivity.class, 2, 0);
		assertEquals("不存在的分享", ShadowToast.getTextOfLatestToast());

		AppHost.jsb(activity, R.id.xwalkview).wxShareMessage("t", "d", "http://a/", "refuel", "session");
		share();
		PayTest.reply(WXEntryActivity.class, 2, -2);
		assertEquals("取消了分享", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:ZJJH.wxOnShareSuccess(0,0)", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());
	}
}
