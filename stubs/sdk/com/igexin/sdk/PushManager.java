package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for GeTui's SDK (not served; its push server is not rebuilt). initialize starts the
 * app's push service; once the intent service is registered too, it hands that service a client
 * id of its own making. push delivers a payload as the push server would.
 */
public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private boolean initialized;
	private Class<? extends PushIntentService> intentService;
	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, Class<?> pushService) {
		this.context = context;
		context.startService(new Intent(context, pushService));
		initialized = true;
		sendClientId();
	}

	public void registerPushIntentService(Context context, Class<? extends PushIntentService> service) {
		this.context = context;
		intentService = service;
		sendClientId();
	}

	/** Delivers a pushed payload to the registered intent service, as the push server would. */
	public void push(final String payload) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				service().onReceiveMessageData(context, payload);
			}
		});
	}

	private void sendClientId() {
		if (!initialized || intentService == null) {
			return;
		}
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				service().onReceiveClientId(context, clientId);
			}
		});
	}

	private PushIntentService service() {
		try {
			return intentService.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
