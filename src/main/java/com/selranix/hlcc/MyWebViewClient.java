/*
 * Turns WebView events into handler messages for the hosting activity and lets network images load
 * once a page finishes.
 */
package com.selranix.hlcc;

import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selranix.hlcc.Handler.MyHandler;

/**
 * tel:链接交给拨号，加载出错通知页面，页面加载完后放行网络图片
 */
public class MyWebViewClient extends WebViewClient {
    private final Handler handler;

    public MyWebViewClient(Handler handler){
        this.handler = handler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The whole url, scheme included, is sent. Returning true stops the WebView from loading
        // it, while false lets every other URL load normally.
        if(url.startsWith("tel:")){
            handler.obtainMessage(MyHandler.JSB_MSG_ON_TELEPHONE, url).sendToTarget();
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the description text goes on; the error code and failing URL are dropped.
        handler.obtainMessage(MyHandler.JSB_MSG_ON_RECEIVEERROR, description).sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // From API 19 the network-image block is lifted; older levels switch automatic image
        // loading back on.
        if(Build.VERSION.SDK_INT >= 19){
            view.getSettings().setBlockNetworkImage(false);
        }else{
            view.getSettings().setLoadsImagesAutomatically(true);
        }
    }
}
