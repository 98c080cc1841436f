/*
 * Reports connectivity as one number so callers can test for 0 without touching
 * ConnectivityManager.
 */
package com.selranix.hlcc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * 0：没有网络；否则为网络类型加1（1：移动网络，2：WIFI ...）
     */
    public static int getNetworkState(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info==null || !info.isConnected()){
            return 0;
        }
        // Adding 1 keeps 0 free for no network, because platform network types start at 0.
        return info.getType()+1;
    }
}
