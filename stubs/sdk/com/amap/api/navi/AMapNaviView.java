package com.amap.api.navi;

import android.content.Context;
import android.view.View;

/** Stand-in for AMap's navigation SDK (not served; its map renderer is not rebuilt): a plain view. */
public class AMapNaviView extends View {

	public AMapNaviView(Context context) {
		super(context);
	}
}
