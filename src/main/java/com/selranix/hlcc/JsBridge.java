/*
 * Exposes methods to JavaScript in a WebView so the page can trigger native actions. Calls that
 * need app-side work (load finished, login, location, file chooser, Alipay result) are wrapped in
 * a Message and sent to the Handler given at construction, which runs them on that handler's
 * thread rather than the caller's. Navigation, new pages, WeChat sharing and WeChat payment are
 * launched directly by starting activities. String arguments go into Intent extras unchanged.
 */
package com.selranix.hlcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.GaoNav.GPSNaviActivity;
import com.alipay.sdk.app.PayTask;
import com.selranix.hlcc.Handler.MyHandler;
import com.selranix.hlcc.newpage.NewPageToolbarActivity;
import com.selranix.hlcc.util.Util;
import com.selranix.hlcc.wxapi.WXEntryActivity;

public class JsBridge {

    /**
     * Receives every message this bridge posts, with MyHandler constants as the what codes.
     */
    private final Handler handler;
    /**
     * Used to start activities and show toasts. alipayPay also needs it to be an Activity.
     */
    private final Context context;

    public JsBridge(Context context, Handler handler){
        this.handler = handler;
        this.context = context;
    }

    @JavascriptInterface
    public void onLoadOver(){
        // Carries only the what code, no payload.
        Message msg = new Message();
        msg.what = MyHandler.JSB_MSG_ON_LOAD_OVER;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void onNavigation(String start_lng, String start_lat, String end_lng, String end_lat, String nav_type){
        Intent intent = new Intent();
        intent.putExtra("start_lng", start_lng);
        intent.putExtra("start_lat", start_lat);
        intent.putExtra("end_lng", end_lng);
        intent.putExtra("end_lat", end_lat);
        intent.putExtra("nav_type", nav_type);
        intent.setClass(context, GPSNaviActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void onLogin(String params){
        Message msg = new Message();
        msg.what = MyHandler.NET_MSG_USER_LOGIN;
        // The login parameter string is handed to the handler unparsed.
        msg.obj = params;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void onlocation(){
        Message msg = new Message();
        msg.what = MyHandler.JSB_MSG_ON_LOCATION;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void goToSet(){
        Util.goToSet(context);
    }

    @JavascriptInterface
    public boolean isNotification(){
        return Util.isNotificationEnabled(context);
    }

    @JavascriptInterface
    public void toast(String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void wxShareImageMessageS(String target) {
        // key_type "image" marks this as an image share, and key_image_target carries the target
        // string.
        Intent intent = new Intent();
        intent.putExtra("key_type", "image");
        intent.putExtra("key_image_target", target);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public String verification() {
        return "19";
    }

    /**
     * The colors and flags are put as int extras while the URL and background color stay strings,
     * so the receiving activity must read each key with the matching type.
     */
    @JavascriptInterface
    public void onNewPage(String url, String bgcolor, int titleColor, int rightItem, int isNav){
        Intent intent = new Intent();
        intent.putExtra("URL", url);
        intent.putExtra("BG_COLOR", bgcolor);
        intent.putExtra("TITLE_COLOR", titleColor);
        intent.putExtra("RIGHT_ITEM", rightItem);
        intent.putExtra("IS_NAV", isNav);
        intent.setClass(context, NewPageToolbarActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param title 标题
     * @param desc  描述
     * @param url   url
     * @param mode  mode
     * @param target 标记分享后的操作
     */
    @JavascriptInterface
    public void wxShareMessage(String title, String desc, String url, String mode, String target) {
        // JavaScript can call either wxShareMessage overload by argument count. This five-argument
        // one leaves out the key_webpage_imageurl extra.
        Intent intent = new Intent();
        intent.putExtra("key_type", "web_page");
        intent.putExtra("key_webpage_title", title);
        intent.putExtra("key_webpage_desc", desc);
        intent.putExtra("key_webpage_url", url);
        intent.putExtra("key_webpage_mode", mode);
        intent.putExtra("key_webpage_target", target);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void wxShareMessage(String title, String desc, String url, String mode, String target, String imageUrl) {
        Intent intent = new Intent();
        intent.putExtra("key_type", "web_page");
        intent.putExtra("key_webpage_title", title);
        intent.putExtra("key_webpage_desc", desc);
        intent.putExtra("key_webpage_url", url);
        intent.putExtra("key_webpage_mode", mode);
        intent.putExtra("key_webpage_target", target);
        // Adds the image URL, the only difference from the five-argument overload.
        intent.putExtra("key_webpage_imageurl", imageUrl);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param partnerid   商户号
     * @param prepayid prepayid
     * @param _package  package
     * @param nonceStr  随机字符串
     * @param timestamp  时间戳
     * @param sign      签名数据
     */
    @JavascriptInterface
    public void wxPayRmb(String partnerid, String prepayid, String _package, String nonceStr, String timestamp, String sign) {
        // Every signed payment field is passed through as given, under key_type "pay_rmb".
        Intent intent = new Intent();
        intent.putExtra("key_type", "pay_rmb");
        intent.putExtra("key_payrmb_partnerid", partnerid);
        intent.putExtra("key_payrmb_prepayid", prepayid);
        intent.putExtra("key_payrmb_packagevalue", _package);
        intent.putExtra("key_payrmb_noncestr", nonceStr);
        intent.putExtra("key_payrmb_timestamp", timestamp);
        intent.putExtra("key_payrmb_sign", sign);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openFileChooserImpl() {
        Message msg = new Message();
        msg.what = MyHandler.JSB_MSG_ON_FILE_CHOOSER;
        handler.sendMessage(msg);
    }


    /**
     * 支付宝
     * @param orderInfo orderInfo
     */
    @JavascriptInterface
    public void alipayPay(final String orderInfo){
        // The payment call runs on its own thread so the JavaScript caller does not wait for it.
        Thread payThread = new Thread(){
            @Override
            public void run() {
                String result = null;
                try {
                    // A context that is not an Activity makes this cast throw. The catch below
                    // turns that, and any payment error, into a null result.
                    PayTask aliPay = new PayTask((Activity)context);
                    result = aliPay.pay(orderInfo,true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is sent after success and failure alike, so the handler always gets
                // JSB_MSG_ON_ALIPAY_OVER, with msg.obj null when the payment call failed.
                Message msg = new Message();
                msg.what = MyHandler.JSB_MSG_ON_ALIPAY_OVER;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        payThread.start();
    }

}
