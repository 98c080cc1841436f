/*
 * Forwards push SDK events to HLApplication as Messages: what 2 carries the client id, and 0 or 1
 * carries a message payload, chosen by whether MainActivity is on top.
 */
package com.getui;

import android.content.Context;
import android.os.Message;

import com.igexin.sdk.PushIntentService;
import com.selranix.hlcc.HLApplication;
import com.selranix.hlcc.util.Util;

/**
 * 个推消息通道：clientId和推送的queryString交给HLApplication
 */
public class IntentService extends PushIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        send(2, clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, String payload) {
        // MainActivity在最前面时直接打开页面，否则先激活APP
        send(Util.isForeground(context, "com.selranix.hlcc.MainActivity") ? 0 : 1, payload);
    }

    private void send(int what, String obj){
        // Message.obtain with a null handler leaves the message without a target;
        // HLApplication.sendMessage decides where it goes.
        HLApplication.sendMessage(Message.obtain(null, what, obj));
    }
}
