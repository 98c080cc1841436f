/*
 * Entry activity for the WeChat SDK. On creation it registers the API and hands the launching
 * intent to the SDK, so that responses coming back from WeChat reach onResp. It then branches on
 * the KEY_TYPE extra to share a web page, start a payment, or share a screenshot of the app's web
 * view, and finishes. Web-page shares that carry an image URL download the image on a worker
 * thread into the static send_bmp and pass control back to the main thread through mHandler. The
 * share target is stored in application.lastShareTarget when a share is sent, so that onResp can
 * later tell the page's JavaScript which scene it was.
 */
package com.selranix.hlcc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selranix.hlcc.HLApplication;
import com.selranix.hlcc.R;
import com.selranix.hlcc.util.Util;

import yd.util.db.KeyGen;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxapi;
	private HLApplication application;
	/**
	 * The same id is used to create and register the API and as the appId of PayReq.
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Recognised values are "web_page", "pay_rmb" and "image". A missing or other value only lets
	 * the SDK handle the intent and then finishes.
	 */
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_WEBPAGE_TARGET = "key_webpage_target";
	public static final String KEY_WEBPAGE_TITLE = "key_webpage_title";
	public static final String KEY_WEBPAGE_DESC = "key_webpage_desc";
	public static final String KEY_WEBPAGE_URL = "key_webpage_url";
	public static final String KEY_WEBPAGE_MODE = "key_webpage_mode";
	public static final String KEY_WEBPAGE_IMAGEURL = "key_webpage_imageurl";
	public static final String KEY_IMAGE_TARGET = "key_image_target";
	public static final String KEY_PAYRMB_PARTNERID = "key_payrmb_partnerid";
	public static final String KEY_PAYRMB_PREPAYID = "key_payrmb_prepayid";
	public static final String KEY_PAYRMB_PACKAGEVALUE = "key_payrmb_packagevalue";
	public static final String KEY_PAYRMB_NONCESTR = "key_payrmb_noncestr";
	public static final String KEY_PAYRMB_TIMESTAMP = "key_payrmb_timestamp";
	public static final String KEY_PAYRMB_SIGN = "key_payrmb_sign";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.application = (HLApplication) getApplication();
		wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		wxapi.registerApp(WX_APP_ID);
		// This call runs first so that an intent WeChat uses to relaunch this activity is
		// dispatched to onResp. Such an intent has no KEY_TYPE, so none of the branches below run.
		wxapi.handleIntent(getIntent(), this);
		Intent intent = getIntent();
		String type = intent.getStringExtra(KEY_TYPE);
		
		if ("web_page".equals(type)) {
			String imgUrl = getIntent().getStringExtra(KEY_WEBPAGE_IMAGEURL);
			// Without an image URL, the thumbnail comes from a bundled drawable. With one, the
			// send happens later, once getBmp has fetched the image.
			if (imgUrl == null) {
				String title = getIntent().getStringExtra(KEY_WEBPAGE_TITLE);
				String desc = getIntent().getStringExtra(KEY_WEBPAGE_DESC);
				String url = getIntent().getStringExtra(KEY_WEBPAGE_URL);
				String mode = getIntent().getStringExtra(KEY_WEBPAGE_MODE);
				String target = getIntent().getStringExtra(KEY_WEBPAGE_TARGET);
				sendWebPage(title, desc, url, mode, target, true);
			} else {
				getBmp();
			}
		} else if ("pay_rmb".equals(type)) {
			String partnerid = getIntent().getStringExtra(KEY_PAYRMB_PARTNERID);
			String prepayid = getIntent().getStringExtra(KEY_PAYRMB_PREPAYID);
			String packagevalue = getIntent().getStringExtra(KEY_PAYRMB_PACKAGEVALUE);
			String noncestr = getIntent().getStringExtra(KEY_PAYRMB_NONCESTR);
			String timestamp = getIntent().getStringExtra(KEY_PAYRMB_TIMESTAMP);
			String sign = getIntent().getStringExtra(KEY_PAYRMB_SIGN);
			payRmb(partnerid, prepayid, packagevalue, noncestr, timestamp, sign);
		} else if ("image".equals(type)) {
			String target = getIntent().getStringExtra(KEY_IMAGE_TARGET);
			sendImage(target);
		}
		// This also runs right after getBmp starts, so the asynchronous send arrives later through
		// mHandler.
		finish();
	}
	
	/**
	 * When bmpType is true, the thumbnail is picked from drawables by mode: "refuel", "instrial",
	 * "illegal" or "luckDraw", with the app icon for anything else. When false, it uses send_bmp
	 * filled by getBmp. Either way the image is scaled to a THUMB_SIZE square.
	 */
	public void sendWebPage(String title, String desc, String url, String mode, String target, Boolean bmpType) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		Bitmap bmp = null;
		if (bmpType){
			if ("refuel".equals(mode)) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_refuel);
			} else if ("instrial".equals(mode)) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_instrial);
			} else if ("illegal".equals(mode)) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_illegal);
			} else if ("luckDraw".equals(mode)) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_luckdraw);
			} else {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_app);
			}
		}else{
			bmp = send_bmp;
		}
		
		msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
		bmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Each request gets a fresh id from KeyGen.genUUID32.
		req.transaction = KeyGen.genUUID32();
		req.message = msg;
		// A target other than "session" or "timeline" leaves scene at the Req default.
		if("session".equals(target)){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if("timeline".equals(target)){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wxapi.sendReq(req);
		Toast.makeText(this, "进入微信分享...", Toast.LENGTH_SHORT).show();
		// onResp maps this to 0 for session or 1 for timeline, and treats anything else as an
		// unknown share.
		application.lastShareTarget = target;
		finish();
	}
	
	/**
	 * Sends the captured web view as an image message with a scaled thumbnail. Two seconds later
	 * it runs window.history.back() in the page.
	 */
	public void sendImage(String target){
		finish();
		Bitmap bmp = takeScreenShot();
		if(bmp!=null){
			WXImageObject imgObj = new WXImageObject(bmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			try {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				// If scaling or conversion throws, a toast shows the message and the request is
				// still sent without thumbData.
				msg.thumbData = Util.bmpToByteArray(thumbBmp);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(),Toast.LENGTH_SHORT).show();
			}  
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = KeyGen.genUUID32();
			req.message = msg;
			if("session".equals(target)){
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}else if("timeline".equals(target)){
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			wxapi.sendReq(req);
			Toast.makeText(this, "进入微信...", Toast.LENGTH_SHORT).show();
			application.lastShareTarget = target;
			// The Handler is created on the calling thread and runs the JavaScript after 2000 ms.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					application.runJavascript("window.history.back()");
				}
			}, 2000);
		}else{
			Toast.makeText(this, "信息为空分享失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Every value is passed through unchanged from the launching intent. Only appId is filled in
	 * locally, from WX_APP_ID.
	 */
	public void payRmb(String partnerId, String prepayId, String packageValue, String nonceStr,String timeStamp, String sign){
		PayReq request = new PayReq();
		request.appId = WX_APP_ID;
		request.partnerId = partnerId;
		request.prepayId= prepayId;
		request.packageValue = packageValue;
		request.nonceStr= nonceStr;
		request.timeStamp= timeStamp;
		request.sign= sign;
		wxapi.sendReq(request);
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaced so that later getIntent calls, such as those in mHandler, read the newest
		// intent.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "resp.getType()=" + req.getType()+ ", resp.errCode=", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 2: send-message response, 5: pay response
		if(resp.getType()==2){
			// Example: a lastShareTarget of "timeline" gives target 1, so a success calls
			// ZJJH.wxOnShareSuccess(1). A null target shows a toast and finishes without calling
			// the page.
			int target = -1;
			if("session".equals(application.lastShareTarget)){
				target = 0;
			}else if("timeline".equals(application.lastShareTarget)){
				target = 1;
			}else{
				Toast.makeText(this, "不存在的分享", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, "无分享权限", Toast.LENGTH_SHORT).show();
				// Every non-success path calls the same JavaScript function with a second argument
				// of 0. Success omits that argument.
				application.runJavascript("ZJJH.wxOnShareSuccess("+target+",0)");
				break;
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess("+target+")");
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess("+target+",0)");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, "取消了分享", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess("+target+",0)");
				break;
			default:
				Toast.makeText(this, "分享出错", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess("+target+",0)");
				break;
			}
			// Cleared so that a later share response with no new send falls into the unknown-share
			// branch.
			application.lastShareTarget = null;
		}else if(resp.getType()==5){
			// Only ERR_OK notifies the page, through wxOnPayRmbSuccess. Every other code only
			// shows a toast.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, "无支付权限", Toast.LENGTH_SHORT).show();
				break;
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnPayRmbSuccess()");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, "取消了支付", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, "支付出错", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		finish();
	}

	/**
	 * Draws application.xwalkview at its current width and height into an ARGB_8888 bitmap.
	 * Bitmap.createBitmap throws if either size is zero.
	 */
	public Bitmap takeScreenShot(){
        View webView=application.xwalkview;
        Bitmap bmp = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        webView.draw(canvas);
        return bmp;
	}

	/**
	 * Edge length in pixels of every thumbnail sent, so each one is 10 by 10.
	 */
	private static final int THUMB_SIZE = 10;
	/**
	 * Created along with the activity, so it handles messages on the main thread. Message 1 means
	 * getBmp has finished setting send_bmp, and it re-reads the web-page extras to send the share.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String title = getIntent().getStringExtra(KEY_WEBPAGE_TITLE);
				String desc = getIntent().getStringExtra(KEY_WEBPAGE_DESC);
				String url = getIntent().getStringExtra(KEY_WEBPAGE_URL);
				String mode = getIntent().getStringExtra(KEY_WEBPAGE_MODE);
				String target = getIntent().getStringExtra(KEY_WEBPAGE_TARGET);
				sendWebPage(title, desc, url, mode, target, false);
				break;
			}
		}

	};

	/**
	 * Static, so it is shared across instances. It is written by the worker thread in getBmp and
	 * read by sendWebPage.
	 */
	private static Bitmap send_bmp = null;
	public void getBmp() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Download failures are only printed. The check below then substitutes the app
					// icon when send_bmp is null.
					send_bmp = Util.getImage(getIntent().getStringExtra(KEY_WEBPAGE_IMAGEURL));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Fall back to the app icon if the image is missing or too large
				if (send_bmp == null || Util.getBitmapsize(send_bmp)>1014000L) {
					send_bmp = BitmapFactory.decodeResource(getResources(),R.drawable.share_icon_app);
				}
				// Hands the send back to the main thread, since sendWebPage shows a Toast.
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}
}
