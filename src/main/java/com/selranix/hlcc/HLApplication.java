/*
 * Keeps process-wide state for the app: the Application instance, the WebView that hosts the page,
 * a static MainActivity reference and one static Handler that forwards string messages to that
 * activity. onCreate must run before sendMessage, because it creates the shared handler. Version
 * lookups read the installed package info. A Version object is persisted as JSON under the
 * "version" key of a properties file in the app's private files directory, and read back the same
 * way.
 */
package com.selranix.hlcc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import yd.util.net.json.JsonParser;

public class HLApplication extends Application {

    private static final String TAG = HLApplication.class.getName();

    private static Application mApplication;
    public Activity activity;
	public WebView xwalkview;

    public static MainActivity mainActivity;

    public String lastShareTarget;

    /**
     * Maps msg.what to an activity call and passes msg.obj, cast to String: 0 sets the query
     * string, 1 calls actApp, 2 sets the client id. Other codes are ignored, and every message is
     * dropped while mainActivity is null.
     */
    public static class GeTuiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(HLApplication.mainActivity!=null){
                        HLApplication.mainActivity.setQueryString((String) msg.obj);
                    }
                    break;
                case 1:
                    if(HLApplication.mainActivity!=null){
                        HLApplication.mainActivity.actApp((String) msg.obj);
                    }
                    break;
                case 2:
                    if(HLApplication.mainActivity!=null){
                        HLApplication.mainActivity.setClientId((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created once in onCreate with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that ran onCreate.
     */
    private static GeTuiHandler handler;

    /**
     * Throws NullPointerException if called before onCreate has set handler.
     */
    public static void sendMessage(Message msg){
        handler.sendMessage(msg);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();

	    // Holds the first created instance in a static field so it can be reached without a
	    // Context.
	    mApplication = this;

        if(handler == null){
            handler = new GeTuiHandler();
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void runJavascript(String js){
        // Loading a "javascript:" URL runs js in the page the WebView currently shows; nothing
        // happens while no WebView is attached.
        if(xwalkview != null){
            xwalkview.loadUrl("javascript:"+js);
        }
    }



    /**
     * Returns null when the package info lookup throws, so callers must handle null.
     */
    public String getVersionName() {
        String version = null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        return version;
    }

    /**
     * Stays -1 if the lookup throws, which tells a failure apart from a real version code.
     */
    public int getVersionCode() {
        int versionCode = -1;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }




    private static final String VERSION_FILE = "version.properties";
    public void saveVersion(Version v){
        Log.i(TAG, "saveVersion(...)");
        FileInputStream fis = null;
        OutputStream os = null;
        try {
            File f = new File(getFilesDir() + File.separator + VERSION_FILE);
            if(!f.getParentFile().exists()){
                f.getParentFile().mkdirs();
            }
            // Creating an empty file first lets Properties.load succeed on first use, with nothing
            // loaded.
            if(!f.exists()){
                f.createNewFile();
            }
            fis = new FileInputStream(f);
            Properties prop = new Properties();
            // Existing entries are loaded before the rewrite, so keys other than "version" survive
            // the save.
            prop.load(fis);
            prop.setProperty("version", JsonParser.objToJson(v));
            // Opening the output stream truncates the file, which is safe here only because its
            // contents were already read into prop.
            os = new FileOutputStream(f);
            prop.store(os, "Update 'version' value");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Version loadVersion(){
        Log.i(TAG, "loadVersion(...)");
        FileInputStream fis = null;
        Version v = null;
        try {
            File f = new File(getFilesDir() + File.separator + VERSION_FILE);
            if(!f.getParentFile().exists()){
                f.getParentFile().mkdirs();
            }
            if(!f.exists()){
                f.createNewFile();
            }
            fis = new FileInputStream(f);
            Properties prop = new Properties();
            prop.load(fis);
            // Reads back the JSON string stored by saveVersion. Any exception is logged and leaves
            // v null, so a null return also covers unreadable storage.
            v = JsonParser.jsonToPojo(prop.getProperty("version"), Version.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return v;
    }
}
