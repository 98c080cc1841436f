/*
 * Sends every file-chooser request from the page to MainActivity.openFileChooserCallBack, which
 * answers through a single-Uri callback.
 */
package com.selranix.hlcc;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 页面的文件选择交给MainActivity
 */
public class MyWebChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public MyWebChromeClient(MainActivity activity){
        this.activity = activity;
    }

    // 打开文件事件处理
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        activity.openFileChooserCallBack(uploadMsg, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // No accept type is known here, so an empty one is passed.
        activity.openFileChooserCallBack(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The capture hint is dropped.
        activity.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Adapts the single-Uri answer to the array form: a null Uri becomes a null array, which
        // the WebView treats as a cancelled chooser. webView and fileChooserParams are never read.
        openFileChooser(uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri}));
        // True means the app owns the chooser and must answer filePathCallback.
        return true;
    }
}
