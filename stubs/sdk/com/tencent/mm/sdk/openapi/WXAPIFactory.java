package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK (not served): sendReq keeps requests
 * in SENT; the reply is an Intent with EXTRA_RESP_TYPE and EXTRA_RESP_ERRCODE.
 */
public class WXAPIFactory {

	public static final String EXTRA_RESP_TYPE = "wx_resp_type";
	public static final String EXTRA_RESP_ERRCODE = "wx_resp_errcode";
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
					return false;
				}
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0), intent.getIntExtra(EXTRA_RESP_ERRCODE, 0)));
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Keeps every request and returns true without the argument checks WeChat's SDK
				// runs, such as its 32 KB thumb limit.
				SENT.add(req);
				return true;
			}
		};
	}
}
