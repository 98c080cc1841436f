package com.selranix.hlcc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

import appserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String VERSION = "/VERSION/hlcc.json";

	@After
	public void tearDown() {
		Backend.ANSWERS.clear();
	}

	private ShadowWebView startWith(String version) throws Exception {
		Backend.ANSWERS.put(VERSION, version.replace('\'', '"').getBytes("UTF-8"));
		return AppHost.page(AppHost.startLoaded(new Intent()), R.id.xwalkview);
	}

	@Test
	public void versionFileLoadsThePageAndClearsTheCacheWhenItChanges() throws Exception {
		ShadowWebView page = startWith("{'code':2,'url':'http://a/','url_debug':'http://b/'}");
		assertEquals("http://a/", page.getLastLoadedUrl());
		assertTrue(page.wasClearCacheCalled());
		assertEquals(2, ((HLApplication) RuntimeEnvironment.getApplication()).loadVersion().code);

		page = startWith("{'code':2,'url':'http://a/','url_debug':'http://b/'}");
		assertEquals("http://a/", page.getLastLoadedUrl());
		assertFalse(page.wasClearCacheCalled());
		assertTrue(startWith("{'code':2,'clear':true,'url':'http://a/'}").wasClearCacheCalled());
		assertTrue(startWith("{'code':3,'url':'http://a/'}").wasClearCacheCalled());
		assertEquals("http://b/", startWith("{'code':3,'debug':true,'url':'http://a/','url_debug':'http://b/'}").getLastLoadedUrl());
	}

	@Test
	public void serverDownShowsTheToast() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			AppHost.awaitToast("版本校验出错，请检查您的网络！");
		} finally {
			Backend.start();
		}
	}

	@Test
	public void linkOpensItsActionOnceThePageIsLoaded() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hlcc://open?action_name=order&file_name=list&id=7"));
		MainActivity activity = AppHost.startLoaded(link);
		ShadowWebView page = AppHost.page(activity, R.id.xwalkview);
		AppHost.jsb(activity, R.id.xwalkview).onLoadOver();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.maskview).getVisibility());
		assertEquals("javascript:ZJJH.actionCreate('order',{'id':'7'},'list')", page.getLastLoadedUrl());

		activity.setQueryString("action_name=news&title=it's");
		assertEquals("javascript:ZJJH.actionCreate('news',{'title':'it\\'s'},'news')", page.getLastLoadedUrl());
	}

	@Test
	public void offlineScreenUntilTheNetworkIsBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = AppHost.startMain(new Intent());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent offline = shadowOf(activity).getNextStartedActivity();
		assertEquals(NetWorkActivity.class.getName(), offline.getComponent().getClassName());
		NetWorkActivity network = Robolectric.buildActivity(NetWorkActivity.class, offline).setup().get();
		network.findViewById(R.id.checkBtn).performClick();
		assertFalse(network.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(online);
		long fetches = Backend.REQUESTS.stream().filter(r -> r.startsWith("GET " + VERSION)).count();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppHost.await(() -> Backend.REQUESTS.stream().filter(r -> r.startsWith("GET " + VERSION)).count() > fetches);
		assertFalse(network.isFinishing());

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, NetWorkActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(network.isFinishing());

		NetWorkActivity again = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, AppHost.BACK);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, AppHost.BACK);
		assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		again.findViewById(R.id.checkBtn).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void pageBridge() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		ShadowWebView page = AppHost.page(activity, R.id.xwalkview);
		JsBridge jsb = AppHost.jsb(activity, R.id.xwalkview);
		jsb.toast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		assertEquals("19", jsb.verification());
		assertTrue(jsb.isNotification());
		shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		assertFalse(jsb.isNotification());
		jsb.goToSet();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		WebView web = activity.findViewById(R.id.xwalkview);
		WebViewClient client = page.getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		assertFalse(client.shouldOverrideUrlLoading(web, "http://a/"));
		shadowOf(getMainLooper()).idle();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		client.onReceivedError(web, -2, "net::ERR_NAME'S", "http://a/");
		shadowOf(getMainLooper()).idle();
		assertEquals("javascript:ZJJH.onReceivedError('net::ERR_NAME\\'S')", page.getLastLoadedUrl());
		assertTrue(web.getSettings().getBlockNetworkImage());
		client.onPageFinished(web, "http://a/");
		assertFalse(web.getSettings().getBlockNetworkImage());

		page.setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, AppHost.BACK);
		assertEquals(1, page.getGoBackInvocations());
		page.setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, AppHost.BACK);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, AppHost.BACK);
		assertTrue(activity.isFinishing());
	}
}
