package com.selranix.hlcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import appserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private static final String CHECK = "/ZhiBao/Mobile/Version/check";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Backend.ANSWERS.clear();
	}

	private static AlertDialog startAndAwaitDialog() throws Exception {
		AppHost.startLoaded(new Intent());
		AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Starts the app and returns the dialog that its update check showed, or null. */
	private static AlertDialog startAndCheck() throws Exception {
		int requests = Backend.REQUESTS.size();
		AppHost.startLoaded(new Intent());
		AppHost.await(() -> Backend.REQUESTS.subList(requests, Backend.REQUESTS.size()).contains("POST " + CHECK + " ptype=2"));
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		AlertDialog dialog = startAndAwaitDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle());
		assertEquals("新版本：修复了若干问题", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/download/hlcc.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void laterClosesTheDialog() throws Exception {
		AlertDialog dialog = startAndAwaitDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		Thread.sleep(300);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sameVersionOrFailedStatusShowsNothing() throws Exception {
		Backend.ANSWERS.put(CHECK, "{\"status\":1,\"data\":{\"endval\":\"1.0\"}}".getBytes("UTF-8"));
		assertNull(startAndCheck());
		Backend.ANSWERS.put(CHECK, "{\"status\":0,\"data\":{\"endval\":\"1.1\"}}".getBytes("UTF-8"));
		assertNull(startAndCheck());
	}
}
