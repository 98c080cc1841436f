/*
 * Routes messages from the web bridge and network code to the matching MainActivity method on the
 * handler's thread, casting msg.obj to the type each method takes.
 */
package com.selranix.hlcc;

import android.os.Message;

import com.selranix.hlcc.Handler.MyHandler;

/**
 * 主页面的Handler
 */
public class MainHandler extends MyHandler {
    /**
     * Public so it can be set to null, after which every message is dropped.
     */
    public MainActivity activity;

    public MainHandler(MainActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if(activity==null) return;
        // Codes not listed are ignored; for the cast cases obj must be a Version or a String, or
        // the cast throws.
        switch (msg.what) {
            case NET_MSG_ON_VERSION_OVER:
                activity.onRequestVersion((Version)msg.obj);
                break;
            case NET_MSG_USER_LOGIN:
                activity.setLoginStatus((String)msg.obj);
                break;
            case JSB_MSG_ON_LOAD_OVER:
                activity.onJSBLoadOver();
                break;
            case JSB_MSG_ON_ALIPAY_OVER:
                activity.onJSBAlipayOver((String)msg.obj);
                break;
            case JSB_MSG_ON_FILE_CHOOSER:
                // The message code itself is passed on, not obj.
                activity.openFileChooserImpl(JSB_MSG_ON_FILE_CHOOSER);
                break;
            case JSB_MSG_ON_TELEPHONE:
                activity.telephone((String)msg.obj);
                break;
            case JSB_MSG_ON_LOCATION:
                activity.location();
                break;
            case JSB_MSG_ON_RECEIVEERROR:
                activity.receivedError((String)msg.obj);
                break;
        }
    }
}
