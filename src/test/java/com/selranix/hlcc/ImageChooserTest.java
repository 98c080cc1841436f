package com.selranix.hlcc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;

import com.selranix.hlcc.newpage.NewPageToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageChooserTest {

	private static final String RENDER = "javascript:ZJJH.renderImageSuccess('data:image/jpg;base64,";

	private static void writeJpeg(File file, int width, int height) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static Bitmap rendered(ShadowWebView page) {
		String url = page.getLastLoadedUrl();
		assertTrue(url, url.startsWith(RENDER));
		byte[] jpeg = Base64.decode(url.substring(RENDER.length(), url.length() - 2), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** The device's media store, where Android scans the camera's file: Uri (for targets below 30). */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static ShadowActivity.IntentForResult choose(Activity activity, int id) {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Take";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		AppHost.jsb(activity, id).openFileChooserImpl();
		shadowOf(getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void chosenOrTakenImageGoesToThePage() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		ShadowWebView page = AppHost.page(activity, R.id.xwalkview);
		ShadowActivity.IntentForResult chooser = choose(activity, R.id.xwalkview);
		assertEquals(100001, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent take = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());

		File chosen = new File(activity.getCacheDir(), "chosen.jpg");
		writeJpeg(chosen, 40, 30);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		assertEquals(40, rendered(page).getWidth());

		writeJpeg(new File(Uri.parse(take.getStringExtra("PhotoPath")).getPath()), 20, 10);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(20, rendered(page).getWidth());

		activity.onActivityResult(100001, Activity.RESULT_CANCELED, null);
		assertEquals(20, rendered(page).getWidth());
	}

	@Test
	public void newPageChosenImageGoesToThePage() throws Exception {
		MainActivity main = AppHost.startLoaded(new Intent());
		AppHost.jsb(main, R.id.xwalkview).onNewPage("http://a/", "#ffffff", 1, 0, 1);
		NewPageToolbarActivity page = Robolectric.buildActivity(NewPageToolbarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult chooser = choose(page, R.id.webView);
		File chosen = new File(page.getCacheDir(), "chosen.jpg");
		writeJpeg(chosen, 40, 30);
		shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		assertEquals(30, rendered(AppHost.page(page, R.id.webView)).getHeight());
	}

	@Test
	public void fileInputGetsTheChosenUri() throws Exception {
		MainActivity activity = AppHost.startLoaded(new Intent());
		MyWebChromeClient chrome = (MyWebChromeClient) AppHost.page(activity, R.id.xwalkview).getWebChromeClient();
		final Uri[] received = new Uri[1];
		ValueCallback<Uri> callback = uri -> received[0] = uri;
		chrome.openFileChooser(callback, "image/*");
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals(Uri.parse("content://media/1"), received[0]);

		chrome.openFileChooser(callback);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);
	}
}
