/*
 * Reports the device position to the web page. initLocation builds an AMapLocationClient with this
 * object as its listener, and startLocation asks for a fix. Each result either runs
 * ZJJH.onLocationSuccess through HLApplication or toasts the error text.
 */
package com.selranix.hlcc;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位：定位成功后把经纬度交给页面
 */
public class GaoLocation implements AMapLocationListener {
    private final Context context;
    private final HLApplication application;
    private AMapLocationClient locationClient;

    public GaoLocation(Context context, HLApplication application){
        this.context = context;
        this.application = application;
    }

    /**
     * Must run before startLocation, which otherwise dereferences a null client.
     */
    public void initLocation(){
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationClient.setLocationListener(this);
    }

    public void startLocation(){
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if(location.getErrorCode()==0){
            // Longitude comes first, and doubles are concatenated as Java prints them: 116.4 and
            // 39.9 give ZJJH.onLocationSuccess(116.4,39.9).
            application.runJavascript("ZJJH.onLocationSuccess("+location.getLongitude()+","+location.getLatitude()+")");
        }else{
            Toast.makeText(context, "定位失败："+location.getErrorInfo(), Toast.LENGTH_SHORT).show();
        }
    }
}
