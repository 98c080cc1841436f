/*
 * Builds, but does not show, a title-less dialog with a spinner and a message side by side in a
 * default horizontal layout padded 40 px.
 */
package com.selranix.hlcc.Loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面加载中的对话框
 */
public class PageLoading {

    public static Dialog createLoadingDialog(Context context, String msg){
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        layout.addView(text);

        Dialog dialog = new Dialog(context);
        // Has to come before setContentView, since Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
