package com.selranix.hlcc;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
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
        if(url.startsWith("tel:")){
            send(MyHandler.JSB_MSG_ON_TELEPHONE, url);
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        send(MyHandler.JSB_MSG_ON_RECEIVEERROR, description);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(Build.VERSION.SDK_INT >= 19){
            view.getSettings().setBlockNetworkImage(false);
        }else{
            view.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    private void send(int what, String obj){
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
