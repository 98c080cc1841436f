/*
 * Drives the app's JavaScript bridge through each job that goes to an outside SDK: Alipay and
 * WeChat pay, WeChat share, push, location and navigation. Each test checks what the stub SDK
 * received and what the app did next, which is the toast shown and the javascript: URL last loaded
 * into the page. Every test starts a fresh MainActivity with its bridge and page view. The stubs
 * keep static state across tests (PayTask.resultStatus, WXAPIFactory.SENT, Backend.ANSWERS and
 * REQUESTS), so tearDown resets the pay status, and sent() reads only the requests added after it
 * was called. A WeChat round trip runs in a fixed order: the bridge starts WXEntryActivity, the
 * request appears in SENT once that activity is built, and an entry activity built with reply
 * extras hands the response back.
 */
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

import java.util.*;

import appserver.*;

/** The jobs that go through the outside SDKs. */
@RunWith(RobolectricTestRunner.class)
public class OutsideSdkTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;
	private JsBridge jsb;
	private ShadowWebView page;

	@Before
	public void start() throws Exception {
		activity = AppHost.startLoaded(new Intent());
		jsb = AppHost.jsb(activity, R.id.xwalkview);
		page = AppHost.page(activity, R.id.xwalkview);
	}

	@After
	public void tearDown() {
		// resultStatus is static and outlives each test; restoring 4000 stops a test that set 9000
		// from making later Alipay payments succeed.
		PayTask.resultStatus = "4000";
	}

	/** Opens the WeChat screen that the bridge started and returns the request it sent. */
	private BaseReq sent() throws Exception {
		// Counting SENT first makes the method return the request this call caused, not one left
		// by an earlier step; with 1 request already kept, it waits for size 2 and returns index
		// 1.
		int sent = WXAPIFactory.SENT.size();
		// Robolectric records started activities without launching them, so the intent the bridge
		// started is built here by hand.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		AppHost.await(() -> WXAPIFactory.SENT.size() > sent);
		return WXAPIFactory.SENT.get(sent);
	}

	/** The WeChat app's reply to the app's entry activity. */
	private static void reply(Class<? extends WXEntryActivity> entry, int type, int errCode) {
		// These extras are what the stub's handleIntent reads into a BaseResp's type and errCode.
		Robolectric.buildActivity(entry, new Intent().putExtra(WXAPIFactory.EXTRA_RESP_TYPE, type).putExtra(WXAPIFactory.EXTRA_RESP_ERRCODE, errCode)).setup();
	}

	/** Whether the shared thumb is the icon. */
	private boolean thumbIs(int icon, BaseReq req) {
		byte[] thumb = ((SendMessageToWX.Req) req).message.thumbData;
		// Only the top-left pixel is compared, so two images with the same corner colour count as
		// equal.
		return BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getPixel(0, 0) == BitmapFactory.decodeResource(activity.getResources(), icon).getPixel(0, 0);
	}

	@Test
	public void alipayResultGivesItsToast() throws Exception {
		// With the default status 4000 the stub reports the order unpaid, so the first call must
		// give the failure toast; the same order succeeds and reaches the page only after 9000 is
		// set.
		jsb.alipayPay("out_trade_no=1");
		AppHost.awaitToast("支付失败");
		PayTask.resultStatus = "9000";
		jsb.alipayPay("out_trade_no=1");
		AppHost.awaitToast("支付成功");
		assertEquals("javascript:ZJJH.aliOnPayRmbSuccess()", page.getLastLoadedUrl());
	}

	@Test
	public void wxPaySendsPayReqAndItsReplyGivesTheToast() throws Exception {
		jsb.wxPayRmb("p", "w", "Sign=WXPay", "n", "1412000000", "s");
		PayReq req = (PayReq) sent();
		// Joining the PayReq fields checks that each bridge argument lands in its own field in
		// this order, with appId taken from WX_APP_ID rather than from the page.
		assertEquals(WXEntryActivity.WX_APP_ID + " p w Sign=WXPay n 1412000000 s",
				String.join(" ", req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
		// Type 5 is the pay reply and goes to WXPayEntryActivity; errCode 0 is ERR_OK.
		reply(WXPayEntryActivity.class, 5, 0);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:ZJJH.wxOnPayRmbSuccess()", page.getLastLoadedUrl());
	}

	@Test
	public void shareSendsWebPageOrImageAndTheReplyGoesToThePage() throws Exception {
		jsb.wxShareMessage("加油", "优惠", "http://a/", "refuel", "session");
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("加油 优惠 http://a/", req.message.title + " " + req.message.description + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(thumbIs(R.drawable.share_icon_refuel, req));
		// Random pixels barely compress, so this 300x300 PNG is far over 32 KB and the size check
		// below passes only if the app shrinks it; seed 1 keeps the image the same on every run.
		Backend.ANSWERS.put("/photo.png", com.selranix.hlcc.util.Util.bmpToByteArray(Bitmap.createBitmap(new Random(1).ints(90000).toArray(), 300, 300, Bitmap.Config.ARGB_8888)));
		// Backend keys ANSWERS by path alone, so this URL's /photo.png gets the bytes above.
		jsb.wxShareMessage("t", "d", "http://a/", "refuel", "session", "http://wx.app-host.example/photo.png");
		req = (SendMessageToWX.Req) sent();
		assertFalse(thumbIs(R.drawable.share_icon_app, req));
		assertTrue(req.message.thumbData.length <= 32 * 1024); // WeChat's limit for a thumb

		// Robolectric's WebView has no renderer to give it a frame: the host gives it the screen's size
		ReflectionHelpers.setField(activity.findViewById(R.id.xwalkview), "mRight", 320);
		ReflectionHelpers.setField(activity.findViewById(R.id.xwalkview), "mBottom", 470);
		jsb.wxShareImageMessageS("timeline");
		req = (SendMessageToWX.Req) sent();
		// The "timeline" argument maps to scene 1, where "session" above gave 0.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
		reply(WXEntryActivity.class, 2, 0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:ZJJH.wxOnShareSuccess(1)", page.getLastLoadedUrl());
	}

	@Test
	public void pushPostsTheClientIdOnceLoggedInAndPushedPayloadOpensItsPage() throws Exception {
		// The stub PushManager.initialize starts this service, so it is the first service
		// recorded.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		jsb.onLogin("tok1");
		AppHost.await(() -> Backend.REQUESTS.stream().anyMatch(r -> r.startsWith("POST /ZhiBao/Mobile/User/update")));
		// The regex requires the token in quotes and a client id of 32 hex digits, the form of the
		// stub's UUID with its dashes removed.
		assertTrue(Backend.REQUESTS.stream().anyMatch(r -> r.matches("POST /ZhiBao/Mobile/User/update c_ptype=2&token='tok1'&c_pcid=[0-9a-f]{32}")));

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainActivity.class);
		// Makes MainActivity the top task in the shadow ActivityManager before the push, the case
		// the assertion below covers.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		PushManager.getInstance().push("action_name=news&id=3");
		// The stub posts each delivery to the main looper, so the page has no new URL until the
		// looper is idled.
		shadowOf(getMainLooper()).idle();
		// Payload action_name=news&id=3 becomes the action name, a map {'id':'3'}, and the name
		// again.
		assertEquals("javascript:ZJJH.actionCreate('news',{'id':'3'},'news')", page.getLastLoadedUrl());
	}

	@Test
	public void locationGoesToThePage() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The stub client tries the GPS fix first, so this fix is reported; the page receives
		// longitude before latitude.
		jsb.onlocation();
		shadowOf(getMainLooper()).idle();
		assertEquals("javascript:ZJJH.onLocationSuccess(120.15,30.27)", page.getLastLoadedUrl());
	}

	@Test
	public void navigationCalculatesTheRouteAndStarts() throws Exception {
		// Arguments are start longitude, start latitude, end longitude, end latitude, then the
		// mode; the assertion shows NaviLatLng takes them as latitude first, so the start is 30.2,
		// 120.1.
		jsb.onNavigation("120.1", "30.2", "120.2", "30.3", "walk");
		GPSNaviActivity navi = Robolectric.buildActivity(GPSNaviActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The stub's getInstance returns a single instance, so this is the object the activity
		// used.
		AMapNavi amap = AMapNavi.getInstance(navi);
		assertEquals("walk 30.2 120.1 30.3 120.2", amap.routeType + " " + amap.from.latitude + " " + amap.from.longitude + " " + amap.to.latitude + " " + amap.to.longitude);
		assertTrue(amap.navigating);
		navi.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		assertFalse(amap.navigating);
	}
}
