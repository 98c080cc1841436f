/*
 * Pay entry point that reuses all of WXEntryActivity's handling unchanged.
 */
package com.selranix.hlcc.wxapi;

public class WXPayEntryActivity extends WXEntryActivity {
	
}
