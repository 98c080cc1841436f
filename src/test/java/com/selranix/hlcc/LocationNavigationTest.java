package com.selranix.hlcc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.GaoNav.GPSNaviActivity;
import com.amap.api.navi.AMapNavi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationNavigationTest {

	@Test
	public void locationGoesToThePage() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AppHost.jsb(activity, R.id.xwalkview).onlocation();
		shadowOf(getMainLooper()).idle();
		assertEquals("javascript:ZJJH.onLocationSuccess(120.15,30.27)", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());

		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		AppHost.jsb(activity, R.id.xwalkview).onlocation();
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定位失败"));
	}

	private GPSNaviActivity navigate(String startLng, String navType) throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		AppHost.jsb(activity, R.id.xwalkview).onNavigation(startLng, "30.2", "120.2", "30.3", navType);
		return Robolectric.buildActivity(GPSNaviActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void navigationCalculatesTheRouteAndStarts() throws Exception {
		GPSNaviActivity navi = navigate("120.1", "walk");
		AMapNavi amap = AMapNavi.getInstance(navi);
		assertEquals("walk", amap.routeType);
		assertEquals("30.2 120.1 30.3 120.2", amap.from.latitude + " " + amap.from.longitude + " " + amap.to.latitude + " " + amap.to.longitude);
		assertTrue(amap.navigating);
		navi.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		assertFalse(amap.navigating);
		assertTrue(navi.isFinishing());

		navigate("120.1", "drive");
		assertEquals("drive", amap.routeType);

		navi = navigate("abc", "walk");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("路线计算失败"));
		assertTrue(navi.isFinishing());
	}
}
