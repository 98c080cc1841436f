/*
 * Delivers JSBridge messages to the owning NewPageToolbarActivity; being built in onCreate without
 * a Looper argument, it runs them on that activity's main thread.
 */
package com.selranix.hlcc.newpage;

import android.os.Message;

import com.selranix.hlcc.Handler.MyHandler;

/**
 * 内嵌页面的Handler
 */
public class NewPageHandler extends MyHandler {
    public NewPageToolbarActivity activity;

    public NewPageHandler(NewPageToolbarActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null activity makes every message a no-op.
        if(activity==null) return;
        switch (msg.what) {
            case JSB_MSG_ON_ALIPAY_OVER:
                activity.onJSBAlipayOver((String)msg.obj);
                break;
        case JSB_MSG_ON_FILE_CHOOSER:
            // Passes the full code and lets openFileChooserImpl mask it; codes not listed here are
            // ignored.
            activity.openFileChooserImpl(JSB_MSG_ON_FILE_CHOOSER);
            break;
        }
    }
}
