package com.selranix.hlcc;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.getui.PushService;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import appserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};
	private static final String UPDATE = "POST /ZhiBao/Mobile/User/update ";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void geTuiStartsWithThePermissionsOrAfterAskingForThem() throws Exception {
		AppHost.startMain(new Intent());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Robolectric's package manager grants what the app asks for: here the user has not granted any
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		MainActivity activity = AppHost.startMain(new Intent());
		assertNull(shadowOf(app).getNextStartedService());
		assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private static long updates() {
		return Backend.REQUESTS.stream().filter(r -> r.startsWith(UPDATE)).count();
	}

	@Test
	public void clientIdIsPostedOnceLoggedIn() throws Exception {
		long before = updates();
		MainActivity activity = AppHost.startLoaded(new Intent());
		shadowOf(getMainLooper()).idle();
		Thread.sleep(200);
		assertEquals(before, updates());
		AppHost.jsb(activity, R.id.xwalkview).onLogin("tok1");
		AppHost.await(() -> updates() > before);
		String post = Backend.REQUESTS.stream().filter(r -> r.startsWith(UPDATE)).reduce((a, b) -> b).get();
		assertTrue(post, post.matches(UPDATE + "c_ptype=2&token='tok1'&c_pcid=[0-9a-f]{32}"));

		PostClientId postClientId = new PostClientId(activity);
		postClientId.setLoginStatus(true, "tok2");
		postClientId.setClientId("cid2");
		AppHost.await(() -> Backend.REQUESTS.contains(UPDATE + "c_ptype=2&token='tok2'&c_pcid=cid2"));
		assertTrue(Backend.REQUESTS.contains(UPDATE + "c_ptype=2&token='tok2'&c_pcid=cid2"));
	}

	@Test
	public void pushedPayloadOpensItsPage() throws Exception {
		Backend.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ShadowWebView page = AppHost.page(activity, R.id.xwalkview);
		AppHost.await(() -> page.getLastLoadedUrl() != null);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		PushManager.getInstance().push("action_name=news&id=3");
		shadowOf(getMainLooper()).idle();
		assertEquals("javascript:ZJJH.actionCreate('news',{'id':'3'},'news')", page.getLastLoadedUrl());

		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		((HLApplication) app).runJavascript("void(0)");
		PushManager.getInstance().push("action_name=news&id=3");
		shadowOf(getMainLooper()).idle();
		assertEquals("javascript:ZJJH.actionCreate('news',{'id':'3'},'news')", page.getLastLoadedUrl());

		activity.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		activity.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		controller.pause().stop().destroy();
		PushManager.getInstance().push("action_name=news&id=3");
		shadowOf(getMainLooper()).idle();
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("action_name=news&id=3", restart.getStringExtra("queryString"));
	}
}
