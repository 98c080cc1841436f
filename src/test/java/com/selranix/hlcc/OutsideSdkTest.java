package com.selranix.hlcc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.location.*;

import com.GaoNav.*;
import com.alipay.sdk.app.*;
import com.amap.api.navi.*;
import com.getui.*;
import com.igexin.sdk.*;
import com.selranix.hlcc.wxapi.*;
import com.tencent.mm.sdk.modelbase.*;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.modelpay.*;
import com.tencent.mm.sdk.openapi.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

import java.nio.file.*;
import java.util.*;

import appserver.*;

/** The jobs that go through the outside SDKs: Alipay, WeChat pay and share, GeTui push, AMap location and navigation. */
@RunWith(RobolectricTestRunner.class)
public class OutsideSdkTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		PayTask.resultStatus = "4000";
		Backend.ANSWERS.clear();
	}

	/** Opens the WeChat screen that the bridge started and returns the request it sent. */
	private static BaseReq sent(MainActivity activity) throws Exception {
		int sent = WXAPIFactory.SENT.size();
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		AppHost.await(() -> WXAPIFactory.SENT.size() > sent);
		return WXAPIFactory.SENT.get(sent);
	}

	/** The WeChat app's reply to the app's entry activity. */
	private static void reply(Class<? extends WXEntryActivity> entry, int type, int errCode) {
		Robolectric.buildActivity(entry, new Intent().putExtra(WXAPIFactory.EXTRA_RESP_TYPE, type).putExtra(WXAPIFactory.EXTRA_RESP_ERRCODE, errCode)).setup();
	}

	private static int thumbColor(BaseReq req) {
		byte[] thumb = ((SendMessageToWX.Req) req).message.thumbData;
		return BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getPixel(0, 0);
	}

	@Test
	public void alipayResultGivesItsToast() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		AppHost.jsb(activity, R.id.xwalkview).alipayPay("out_trade_no=1");
		AppHost.awaitToast("支付失败");
		PayTask.resultStatus = "9000";
		AppHost.jsb(activity, R.id.xwalkview).alipayPay("out_trade_no=1");
		AppHost.awaitToast("支付成功");
		assertEquals("javascript:ZJJH.aliOnPayRmbSuccess()", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());
	}

	@Test
	public void wxPaySendsPayReqAndItsReplyGivesTheToast() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		AppHost.jsb(activity, R.id.xwalkview).wxPayRmb("p", "w", "Sign=WXPay", "n", "1412000000", "s");
		PayReq req = (PayReq) sent(activity);
		assertEquals(WXEntryActivity.WX_APP_ID + " p w Sign=WXPay n 1412000000 s",
				String.join(" ", req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
		reply(WXPayEntryActivity.class, 5, 0);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:ZJJH.wxOnPayRmbSuccess()", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());
	}

	@Test
	public void shareSendsWebPageOrImageAndTheReplyGoesToThePage() throws Exception {
		Backend.ANSWERS.put("/thumb.png", Files.readAllBytes(Paths.get("src/main/res/drawable/share_icon_luckdraw.png")));
		MainActivity activity = AppHost.startLoaded(new Intent());
		JsBridge jsb = AppHost.jsb(activity, R.id.xwalkview);
		jsb.wxShareMessage("加油", "优惠", "http://a/", "refuel", "session");
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent(activity);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("加油 优惠 http://a/", req.message.title + " " + req.message.description + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon_refuel).getPixel(0, 0), thumbColor(req));
		jsb.wxShareMessage("t", "d", "http://a/", "refuel", "session", "http://wx.app-host.example/thumb.png");
		assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon_luckdraw).getPixel(0, 0), thumbColor(sent(activity)));

		// Robolectric's WebView has no renderer to give it a frame: the host gives it the screen's size
		ReflectionHelpers.setField(activity.findViewById(R.id.xwalkview), "mRight", 320);
		ReflectionHelpers.setField(activity.findViewById(R.id.xwalkview), "mBottom", 470);
		jsb.wxShareImageMessageS("timeline");
		req = (SendMessageToWX.Req) sent(activity);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
		reply(WXEntryActivity.class, 2, 0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:ZJJH.wxOnShareSuccess(1)", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());
		reply(WXEntryActivity.class, 2, 0);
		assertEquals("不存在的分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushPostsTheClientIdOnceLoggedInAndPushedPayloadOpensItsPage() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		AppHost.jsb(activity, R.id.xwalkview).onLogin("tok1");
		AppHost.await(() -> Backend.REQUESTS.stream().anyMatch(r -> r.startsWith("POST /ZhiBao/Mobile/User/update")));
		assertTrue(Backend.REQUESTS.stream().anyMatch(r -> r.matches("POST /ZhiBao/Mobile/User/update c_ptype=2&token='tok1'&c_pcid=[0-9a-f]{32}")));

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		PushManager.getInstance().push("action_name=news&id=3");
		shadowOf(getMainLooper()).idle();
		assertEquals("javascript:ZJJH.actionCreate('news',{'id':'3'},'news')", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		activity.onDestroy();
		PushManager.getInstance().push("action_name=news&id=4");
		shadowOf(getMainLooper()).idle();
		assertEquals("action_name=news&id=4", shadowOf(app).getNextStartedActivity().getStringExtra("queryString"));
	}

	@Test
	public void locationGoesToThePage() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AppHost.jsb(activity, R.id.xwalkview).onlocation();
		shadowOf(getMainLooper()).idle();
		assertEquals("javascript:ZJJH.onLocationSuccess(120.15,30.27)", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());
	}

	private static GPSNaviActivity navigate(String startLng) throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		AppHost.jsb(activity, R.id.xwalkview).onNavigation(startLng, "30.2", "120.2", "30.3", "walk");
		return Robolectric.buildActivity(GPSNaviActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void navigationCalculatesTheRouteAndStarts() throws Exception {
		GPSNaviActivity navi = navigate("120.1");
		AMapNavi amap = AMapNavi.getInstance(navi);
		assertEquals("walk 30.2 120.1 30.3 120.2", amap.routeType + " " + amap.from.latitude + " " + amap.from.longitude + " " + amap.to.latitude + " " + amap.to.longitude);
		assertTrue(amap.navigating);
		navi.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		assertFalse(amap.navigating);

		assertTrue(navigate("abc").isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("路线计算失败"));
	}
}
