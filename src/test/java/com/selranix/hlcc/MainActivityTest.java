/*
 * Covers MainActivity end to end: the version file choosing the page and clearing the cache, the
 * failure toast and offline screen, deep links, the JS bridge and WebView callbacks, back handling
 * and the update download. Each test starts through AppHost, and answers placed in Backend.ANSWERS
 * are cleared after every test.
 */
package com.selranix.hlcc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.provider.*;
import android.view.*;
import android.webkit.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.*;

import appserver.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Keeps one test's version file from answering the next test.
		Backend.ANSWERS.clear();
	}

	private static ShadowWebView startWith(String version) throws Exception {
		// Single quotes become double quotes, so the JSON can be written inline without escapes.
		Backend.ANSWERS.put("/VERSION/hlcc.json", version.replace('\'', '"').getBytes("UTF-8"));
		return AppHost.page(AppHost.startLoaded(new Intent()), R.id.xwalkview);
	}

	private static long requests(String request) {
		// Counts exact matches, so the request text must equal the recorded entry character for
		// character, trailing space included.
		return Backend.REQUESTS.stream().filter(request::equals).count();
	}

	@Test
	public void versionFileLoadsThePageAndClearsTheCacheWhenItChanges() throws Exception {
		// A first start with code 2 loads url and clears the cache.
		ShadowWebView page = startWith("{'code':2,'url':'http://a/'}");
		assertEquals("http://a/", page.getLastLoadedUrl());
		assertTrue(page.wasClearCacheCalled());
		// The same code again does not clear the cache, and debug true makes url_debug the page
		// instead of url.
		page = startWith("{'code':2,'debug':true,'url_debug':'http://b/'}");
		assertEquals("http://b/", page.getLastLoadedUrl());
		assertFalse(page.wasClearCacheCalled());
		// A changed code clears the cache again.
		assertTrue(startWith("{'code':3,'url':'http://a/'}").wasClearCacheCalled());
	}

	@Test
	public void serverDownShowsTheToast() throws Exception {
		// HTTP proxy port 1 makes the version request fail, which must lead to the network toast.
		System.setProperty("http.proxyPort", "1");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			AppHost.awaitToast("版本校验出错，请检查您的网络！");
		} finally {
			// Runs whatever the outcome, so later tests start with the backend again.
			Backend.start();
		}
	}

	@Test
	public void linkOpensItsActionOnceThePageIsLoaded() throws Exception {
		// action_name, file_name and id from the link become the three arguments of
		// ZJJH.actionCreate once the page reports loaded: order, then the id object, then list.
		MainActivity activity = AppHost.startLoaded(new Intent(Intent.ACTION_VIEW, Uri.parse("hlcc://open?action_name=order&file_name=list&id=7")));
		// Plays the page's own load-finished call.
		AppHost.jsb(activity, R.id.xwalkview).onLoadOver();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.maskview).getVisibility());
		assertEquals("javascript:ZJJH.actionCreate('order',{'id':'7'},'list')", AppHost.page(activity, R.id.xwalkview).getLastLoadedUrl());
	}

	@Test
	public void offlineScreenUntilTheNetworkIsBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the start is expected to open NetWorkActivity within the 2 s the
		// clock is moved on.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = AppHost.startLoaded(new Intent());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		NetWorkActivity network = Robolectric.buildActivity(NetWorkActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// Still offline, so the check button must leave the screen open.
		network.findViewById(R.id.checkBtn).performClick();
		assertFalse(network.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Counted before the broadcast, so exactly one new fetch can be asserted.
		long fetches = requests("GET /VERSION/hlcc.json ");
		// Expected to reach NetChangeReceiver, which hands it to the main activity, which fetches
		// the version file again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppHost.await(() -> requests("GET /VERSION/hlcc.json ") > fetches);
		assertEquals(fetches + 1, requests("GET /VERSION/hlcc.json "));
		// Back online, the same button now closes the screen.
		network.findViewById(R.id.checkBtn).performClick();
		assertTrue(network.isFinishing());
	}

	@Test
	public void pageBridge() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		ShadowWebView page = AppHost.page(activity, R.id.xwalkview);
		// With notifications off, the bridge must report false, and goToSet must open the app
		// notification settings page.
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		assertFalse(AppHost.jsb(activity, R.id.xwalkview).isNotification());
		AppHost.jsb(activity, R.id.xwalkview).goToSet();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		WebView web = activity.findViewById(R.id.xwalkview);
		WebViewClient client = page.getWebViewClient();
		// The client consumes tel: and passes it to the activity as a message, which starts an
		// activity with that number as its data.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		shadowOf(getMainLooper()).idle();
		assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
		// The error description is handed to the page as a ZJJH.onReceivedError call.
		client.onReceivedError(web, -2, "net::ERR_NAME", "http://a/");
		shadowOf(getMainLooper()).idle();
		assertEquals("javascript:ZJJH.onReceivedError('net::ERR_NAME')", page.getLastLoadedUrl());
		client.onPageFinished(web, "http://a/");
		assertFalse(web.getSettings().getBlockNetworkImage());

		// With history, back steps the page back once; without it, two presses are made before the
		// activity is expected to be finishing.
		page.setCanGoBack(true);
		activity.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		assertEquals(1, page.getGoBackInvocations());
		page.setCanGoBack(false);
		activity.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		activity.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		AppHost.startLoaded(new Intent());
		AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本：修复了若干问题", shadowOf(dialog).getMessage());
		// Confirming starts the download. The install intent is then awaited on the application
		// and checked for the package MIME type and the full file length.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File("stubs/backend/data/download/hlcc.apk").length(), new File(install.getData().getPath()).length());
	}
}
