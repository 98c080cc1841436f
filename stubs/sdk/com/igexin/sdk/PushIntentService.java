package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for GeTui's SDK (not served): the base of the app's intent service. */
public abstract class PushIntentService extends Service {

	public abstract void onReceiveClientId(Context context, String clientId);

	public abstract void onReceiveMessageData(Context context, String payload);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
