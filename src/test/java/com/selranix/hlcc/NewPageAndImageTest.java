/*
 * Tests the toolbar page opened through the bridge's onNewPage and the image paths of both pages.
 * Picked or photographed images reach the page as Base64 JPEG through ZJJH.renderImageSuccess, and
 * the file input gets the picked Uri. Widths stay far below 480, so getSmallBitmap never
 * downsamples and the width the page receives equals the width written.
 */
package com.selranix.hlcc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.support.v7.widget.Toolbar;
import android.util.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.selranix.hlcc.newpage.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class NewPageAndImageTest {

	/** The device's media store, where Android scans the camera's file: Uri (for targets below 30). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers with an empty Bundle, so callers get a result rather than null.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	private static NewPageToolbarActivity open(String bgcolor, int titleColor, int isNav) throws Exception {
		MainActivity main = AppHost.startLoaded(new Intent());
		// The arguments are url, background colour, title colour, 0 and the toolbar flag; the page
		// is then built from the intent MainActivity started.
		AppHost.jsb(main, R.id.xwalkview).onNewPage("http://a/", bgcolor, titleColor, 0, isNav);
		return Robolectric.buildActivity(NewPageToolbarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Writes a JPEG of that width at path and returns its Uri. */
	private static Uri jpeg(String path, int width) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Height is fixed at 10 because only the width is checked later.
			Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.parse("file:" + path);
	}

	/** Picks image, or takes a photo 20 wide, in the page's chooser; returns the width the page got. */
	private static int choose(Activity activity, int id, Uri image) throws Exception {
		// The bridge posts a message, so the looper is idled before the chooser intent is looked
		// for.
		AppHost.jsb(activity, id).openFileChooserImpl();
		shadowOf(getMainLooper()).idle();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		if (image == null) {
			// The first initial intent is the camera, and its PhotoPath extra is where the photo
			// is expected, so a 20-wide JPEG is written there.
			Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
			jpeg(Uri.parse(camera.getStringExtra("PhotoPath")).getPath(), 20);
		}
		// A photo comes back with no data, which makes Util fall back to the camera path.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, image == null ? null : new Intent().setData(image));
		String url = AppHost.page(activity, id).getLastLoadedUrl();
		// Strips the script prefix and the trailing quote and bracket, leaving only the Base64
		// text.
		byte[] sent = Base64.decode(url.substring("javascript:ZJJH.renderImageSuccess('data:image/jpg;base64,".length(), url.length() - 2), 0);
		return BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth();
	}

	/** What the page's file input receives when an image is picked. */
	private static Uri fileInput(Activity activity, int id) {
		// A one-slot array lets the lambda store the result.
		Uri[][] received = new Uri[1][];
		// A null view and null params work because the client reads neither.
		AppHost.page(activity, id).getWebChromeClient().onShowFileChooser(null, uris -> received[0] = uris, null);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		return received[0][0];
	}

	@Test
	public void pageWithToolbarOrLoadingDialog() throws Exception {
		// A red background with title colour 1 gives a black title and icon and dark status-bar
		// icons.
		NewPageToolbarActivity page = open("#ff0000", 1, 1);
		Toolbar toolbar = page.findViewById(R.id.toolbar);
		TextView title = page.findViewById(R.id.toolbar_title);
		assertEquals(Color.RED, ((ColorDrawable) toolbar.getBackground()).getColor());
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), toolbar.getNavigationIcon().getColorFilter());
		assertTrue((page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
		ShadowWebView web = AppHost.page(page, R.id.webView);
		assertEquals("http://a/", web.getLastLoadedUrl());
		WebView view = page.findViewById(R.id.webView);
		// The page's own title replaces the toolbar title, and full progress hides the progress
		// bar.
		web.getWebChromeClient().onReceivedTitle(view, "订单");
		assertEquals("订单", title.getText().toString());
		web.getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, page.findViewById(R.id.barStates).getVisibility());

		// Title colour 0 gives a white title.
		title = open("#0000ff", 0, 1).findViewById(R.id.toolbar_title);
		assertEquals(Color.WHITE, title.getCurrentTextColor());

		// With no background colour and flag 0 there is no toolbar, and a loading dialog stays up
		// until progress reaches 100.
		page = open(null, 1, 0);
		assertEquals(View.GONE, page.findViewById(R.id.toolbar).getVisibility());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		AppHost.page(page, R.id.webView).getWebChromeClient().onProgressChanged(page.findViewById(R.id.webView), 100);
		assertFalse(loading.isShowing());
	}

	@Test
	public void backGoesBackInThePageElseTheArrowClosesIt() throws Exception {
		NewPageToolbarActivity page = open(null, 1, 1);
		ShadowWebView web = AppHost.page(page, R.id.webView);
		web.setCanGoBack(true);
		page.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		Toolbar toolbar = page.findViewById(R.id.toolbar);
		// The navigation arrow has no id, so every ImageButton child is clicked.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(page.isFinishing());
	}

	@Test
	public void chosenOrTakenImageGoesToThePage() throws Exception {
		// Registered under the media store authority, so the image path's media store calls have a
		// provider.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MainActivity activity = AppHost.startLoaded(new Intent());
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Take";
		// A camera app for ACTION_IMAGE_CAPTURE puts the camera intent into the chooser.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		assertEquals(40, choose(activity, R.id.xwalkview, jpeg(activity.getCacheDir() + "/chosen.jpg", 40)));
		assertEquals(20, choose(activity, R.id.xwalkview, null));

		// The file input gets the picked content Uri unchanged.
		assertEquals(Uri.parse("content://media/1"), fileInput(activity, R.id.xwalkview));

		// A page with a white background repeats both checks through its own WebView.
		NewPageToolbarActivity page = open("#ffffff", 1, 1);
		assertEquals(30, choose(page, R.id.webView, jpeg(page.getCacheDir() + "/chosen.jpg", 30)));
		assertEquals(Uri.parse("content://media/1"), fileInput(page, R.id.webView));
	}
}
