/*
 * Forwards every broadcast it gets to the live MainActivity without reading the intent; with no
 * main activity it does nothing.
 */
package com.selranix.hlcc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络监听：网络变化时通知MainActivity
 */
public class NetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(HLApplication.mainActivity!=null){
            HLApplication.mainActivity.onNetChange();
        }
    }
}
