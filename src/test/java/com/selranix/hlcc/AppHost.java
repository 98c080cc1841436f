/*
 * Starts the backend, launches MainActivity under Robolectric and waits for its page to load. The
 * other tests reuse these helpers to reach the activity's WebView shadow and the JsBridge it
 * registers. The test here prints the loaded URL, latest toast and dialog a start shows.
 */
package com.selranix.hlcc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.webkit.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.*;
import java.util.function.*;

import appserver.*;

/**
 * The host's part for the tests: the app started under Robolectric with the backend stand-in. Its
 * test is the start, run as the app's user would: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/**
	 * A back key press shared by the tests that drive onKeyDown.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** Starts the app and prints what it did. */
	@Test
	public void start() throws Exception {
		ShadowWebView page = page(startLoaded(new Intent()), R.id.xwalkview);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Moves the paused main looper's clock on by 2 seconds so that delayed posts run too.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("page loaded: " + page.getLastLoadedUrl() + "\ntoast: " + ShadowToast.getTextOfLatestToast()
				+ "\ndialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
	}

	static MainActivity startLoaded(Intent intent) throws Exception {
		Backend.start();
		// setup() takes the activity through create, start and resume.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Waits for any URL to reach the WebView, since the page URL comes from background work.
		await(() -> page(activity, R.id.xwalkview).getLastLoadedUrl() != null);
		return activity;
	}

	static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Asserting after the wait makes a timeout fail with both texts shown.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main looper until done holds, while the app's threads work (at most 10 s). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 25 ms bound the wait at about 10 s. It never fails itself, so callers
		// assert afterwards.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			// Runs whatever background threads have posted to the main looper.
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One last idle flushes work posted during the final sleep.
		shadowOf(getMainLooper()).idle();
	}

	static ShadowWebView page(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id));
	}

	static JsBridge jsb(Activity activity, int id) {
		// Returns the object registered under the JHJSB interface name, cast to JsBridge.
		return (JsBridge) page(activity, id).getJavascriptInterface("JHJSB");
	}
}
