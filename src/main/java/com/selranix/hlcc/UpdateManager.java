/*
 * Checks the server for a different version and offers to install it. postSeverVersion fetches and
 * parses the version JSON on a worker thread, then posts showNoticeDialog to the main thread
 * through handler. The positive button starts downloadApk, another worker thread that saves the
 * package to the app's files directory and posts the install intent back to the main thread.
 * Failures are only logged.
 */
package com.selranix.hlcc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import yd.util.net.http.HttpProxy;
import yd.util.net.json.JsonParser;

/**
 * 软件升级：查询服务器最新版本，提示下载并安装
 */
public class UpdateManager {
    private static final String TAG = UpdateManager.class.getName();
    private final Context context;
    private final HLApplication application;
    /**
     * Bound to the main looper, so the dialog and the install activity start on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, HLApplication application){
        this.context = context;
        this.application = application;
    }

    public void postSeverVersion(){
        new Thread(){
            @Override
            public void run(){
                try{
                    // ptype=2：安卓
                    String json = new HttpProxy().postForm("http://jh.app-host.example/ZhiBao/Mobile/Version/check", "ptype=2");
                    SeverVersion version = JsonParser.jsonToPojo(json, SeverVersion.class);
                    // This is a string inequality, not an ordering, so any mismatch with the
                    // installed version name counts as an update; status must also be 1.
                    if(version.status==1 && !version.data.endval.equals(application.getVersionName())){
                        handler.post(() -> showNoticeDialog(version));
                    }else{
                        Log.i(TAG, "postSeverVersion(..):no update->"+json);
                    }
                }catch(Exception e){
                    // Network, parse and null-field errors all end here, so a failed check shows
                    // nothing to the user.
                    Log.e(TAG, "postSeverVersion(..)", e);
                }
            }
        }.start();
    }

    private void showNoticeDialog(SeverVersion version){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本");
        builder.setMessage(version.data.memo);
        builder.setPositiveButton("立即更新", (dialog, which) -> downloadApk(version.url));
        // A null listener just dismisses the dialog.
        builder.setNegativeButton("以后再说", null);
        builder.show();
    }

    private void downloadApk(String url){
        new Thread(){
            @Override
            public void run(){
                try{
                    // The file name is the same every time, so a new download overwrites the
                    // previous one.
                    File apk = new File(context.getFilesDir(), "hlcc.apk");
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[4096];
                    // Copies 4 KB at a time until read returns -1 at end of stream.
                    for(int n; (n = in.read(buf)) != -1; ){
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    handler.post(() -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        // Needed when context is not an Activity, which cannot start an activity
                        // without a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    });
                }catch(Exception e){
                    Log.e(TAG, "downloadApk(..)", e);
                }
            }
        }.start();
    }
}
