package com.selranix.hlcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.selranix.hlcc.wxapi.WXEntryActivity;
import com.selranix.hlcc.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@After
	public void tearDown() {
		PayTask.resultStatus = "4000";
	}

	@Test
	public void alipayResultGivesItsToast() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		JsBridge jsb = AppHost.jsb(activity, R.id.xwalkview);
		jsb.alipayPay("out_trade_no=1");
		AppHost.awaitToast("支付失败");
		PayTask.resultStatus = "8000";
		jsb.alipayPay("out_trade_no=1");
		AppHost.awaitToast("支付结果确认中");
		PayTask.resultStatus = "9000";
		jsb.alipayPay("out_trade_no=1");
		AppHost.awaitToast("支付成功");
		assertEquals("javascript:ZJJH.aliOnPayRmbSuccess()", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());

		activity.onJSBAlipayOver(null);
		assertEquals("支付同步响应结果为null", ShadowToast.getTextOfLatestToast());
		activity.onJSBAlipayOver("resultStatus=9000");
		assertEquals("支付同步响应结果解析异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wxPaySendsPayReqAndItsReplyGivesTheToast() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		AppHost.jsb(activity, R.id.xwalkview).wxPayRmb("1900000109", "wx201410272009395522657a690389285100", "Sign=WXPay", "5K8264ILTKCH16CQ", "1412000000", "C380BEC2");
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		PayReq req = (PayReq) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(WXEntryActivity.WX_APP_ID, req.appId);
		assertEquals("1900000109 wx201410272009395522657a690389285100 Sign=WXPay 5K8264ILTKCH16CQ 1412000000 C380BEC2",
				String.join(" ", req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));

		reply(WXPayEntryActivity.class, 5, 0);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:ZJJH.wxOnPayRmbSuccess()", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());
		reply(WXPayEntryActivity.class, 5, -2);
		assertEquals("取消了支付", ShadowToast.getTextOfLatestToast());
	}

	/** The WeChat app's reply to the app's entry activity. */
	static void reply(Class<? extends WXEntryActivity> entry, int type, int errCode) {
		Robolectric.buildActivity(entry, new Intent().putExtra(WXAPIFactory.EXTRA_RESP_TYPE, type).putExtra(WXAPIFactory.EXTRA_RESP_ERRCODE, errCode)).setup();
	}
}
