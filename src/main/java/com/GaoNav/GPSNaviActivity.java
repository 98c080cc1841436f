/*
 * Runs GPS navigation between two points given as string extras. onCreate shows the navigation
 * view, registers this activity as listener on the shared AMapNavi instance and asks for a walking
 * or driving route. The SDK then calls back onCalculateRouteSuccess, which starts GPS navigation,
 * or onCalculateRouteFailure, which toasts the code and closes. Back stops navigation and closes.
 */
package com.GaoNav;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.NaviLatLng;

/**
 * 高德导航：算路成功后开始GPS导航
 */
public class GPSNaviActivity extends Activity implements AMapNaviListener {
    private AMapNavi aMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new AMapNaviView(this));
        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        // Registered before the route request, so the route callbacks below reach this activity.
        aMapNavi.addAMapNaviListener(this);

        NaviLatLng start = new NaviLatLng(coordinate("start_lat"), coordinate("start_lng"));
        NaviLatLng end = new NaviLatLng(coordinate("end_lat"), coordinate("end_lng"));
        // Only the exact value walk picks walking; a missing or any other nav_type drives.
        if("walk".equals(getIntent().getStringExtra("nav_type"))){
            aMapNavi.calculateWalkRoute(start, end);
        }else{
            aMapNavi.calculateDriveRoute(start, end);
        }
    }

    // 坐标不是数字时为NaN，算路失败
    private double coordinate(String key){
        try{
            // A missing extra gives null here, and parseDouble(null) throws too, so that case also
            // ends up NaN.
            return Double.parseDouble(getIntent().getStringExtra(key));
        }catch(Exception e){
            return Double.NaN;
        }
    }

    @Override
    public void onCalculateRouteSuccess() {
        aMapNavi.startNavi(AMapNavi.GPSNaviMode);
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Toast.makeText(this, "路线计算失败："+errorCode, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default handling is not also run; navigation is
        // stopped before the activity goes.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            aMapNavi.stopNavi();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
