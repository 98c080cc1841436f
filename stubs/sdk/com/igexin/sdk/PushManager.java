package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for GeTui's SDK (not served; its push server is not rebuilt): starts the push service,
 * hands the intent service a client id of its own making, and push delivers a payload.
 */
public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private Class<? extends PushIntentService> intentService;
	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, Class<?> pushService) {
		context.startService(new Intent(context, pushService));
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		deliver(null);
	}

	public void registerPushIntentService(Context context, Class<? extends PushIntentService> service) {
		this.context = context;
		intentService = service;
		deliver(null);
	}

	public void push(String payload) {
		deliver(payload);
	}

	/** Hands the intent service a pushed payload, or without one the client id, once both are there. */
	private void deliver(String payload) {
		if (intentService == null || clientId == null) {
			return;
		}
		handler.post(() -> {
			try {
				// The service comes from newInstance, with no context attached and no onCreate,
				// unlike a service that Android starts.
				PushIntentService service = intentService.newInstance();
				if (payload == null) {
					service.onReceiveClientId(context, clientId);
				} else {
					service.onReceiveMessageData(context, payload);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
