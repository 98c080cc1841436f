package com.selranix.hlcc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import appserver.Backend;

/** The host's part for the tests and the start: the app started under Robolectric with the backend stand-in. */
class AppHost {

	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	static MainActivity startMain(Intent intent) throws Exception {
		Backend.start();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static MainActivity startLoaded(Intent intent) throws Exception {
		MainActivity activity = startMain(intent);
		await(() -> page(activity, R.id.xwalkview).getLastLoadedUrl() != null);
		return activity;
	}

	static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main looper until done holds, while the app's threads work (at most 10 s). */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(getMainLooper()).idle();
	}

	static ShadowWebView page(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id));
	}

	static JsBridge jsb(Activity activity, int id) {
		return (JsBridge) page(activity, id).getJavascriptInterface("JHJSB");
	}
}
