package com.selranix.hlcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selranix.hlcc.newpage.NewPageToolbarActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewPageTest {

	private static final String URL = "http://wx.app-host.example/hlcc/order.html";

	private NewPageToolbarActivity open(String bgcolor, int titleColor, int isNav) throws Exception {
		MainActivity main = AppHost.startLoaded(new Intent());
		AppHost.jsb(main, R.id.xwalkview).onNewPage(URL, bgcolor, titleColor, 0, isNav);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(NewPageToolbarActivity.class, intent).setup().get();
	}

	private void assertToolbar(NewPageToolbarActivity page, int background, int foreground) {
		Toolbar toolbar = page.findViewById(R.id.toolbar);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertEquals(background, ((ColorDrawable) toolbar.getBackground()).getColor());
		assertEquals(foreground, ((TextView) page.findViewById(R.id.toolbar_title)).getCurrentTextColor());
		assertEquals(new PorterDuffColorFilter(foreground, PorterDuff.Mode.SRC_ATOP), toolbar.getNavigationIcon().getColorFilter());
		int statusIcons = page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		assertEquals(foreground == Color.BLACK, statusIcons != 0);
	}

	@Test
	public void toolbarPageShowsTitleAndProgress() throws Exception {
		NewPageToolbarActivity page = open("#ff0000", 1, 1);
		assertToolbar(page, Color.RED, Color.BLACK);
		ShadowWebView web = AppHost.page(page, R.id.webView);
		assertEquals(URL, web.getLastLoadedUrl());
		WebView view = page.findViewById(R.id.webView);
		web.getWebChromeClient().onReceivedTitle(view, "订单");
		assertEquals("订单", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
		web.getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, page.findViewById(R.id.barStates).getVisibility());

		assertToolbar(open("#0000ff", 0, 1), Color.BLUE, Color.WHITE);
	}

	@Test
	public void pageWithoutToolbarShowsLoadingDialog() throws Exception {
		NewPageToolbarActivity page = open(null, 1, 0);
		assertEquals(View.GONE, page.findViewById(R.id.toolbar).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.barStates).getVisibility());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		ArrayList<View> message = new ArrayList<View>();
		loading.getWindow().getDecorView().findViewsWithText(message, "正在加载中...", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, message.size());
		AppHost.page(page, R.id.webView).getWebChromeClient().onProgressChanged(page.findViewById(R.id.webView), 100);
		assertFalse(loading.isShowing());
	}

	@Test
	public void backAndArrowGoBackElseClose() throws Exception {
		assertTrue(Robolectric.buildActivity(NewPageToolbarActivity.class).setup().get().isFinishing());

		NewPageToolbarActivity page = open("#ffffff", 1, 1);
		ShadowWebView web = AppHost.page(page, R.id.webView);
		web.setCanGoBack(true);
		page.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		page.onKeyDown(AppHost.BACK.getKeyCode(), AppHost.BACK);
		assertTrue(page.isFinishing());

		page = open("#ffffff", 1, 1);
		web = AppHost.page(page, R.id.webView);
		Toolbar toolbar = page.findViewById(R.id.toolbar);
		web.setCanGoBack(true);
		clickArrow(toolbar);
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		clickArrow(toolbar);
		assertTrue(page.isFinishing());
	}

	private static void clickArrow(Toolbar toolbar) {
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i).getClass().getSimpleName().endsWith("ImageButton")) {
				toolbar.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void bridgeCallsComeBackIntoTheNewPage() throws Exception {
		AppHost.jsb(open("#ffffff", 1, 1), R.id.webView).alipayPay("order");
		AppHost.awaitToast("支付失败");
	}
}
