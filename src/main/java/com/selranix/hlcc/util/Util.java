/*
 * Platform helpers shared by the activities: a foreground check, notification settings, status-bar
 * icon colour, and turning a chooser or camera result into a Uri or a Base64 image for the page.
 */
package com.selranix.hlcc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class Util {

    /** 该Activity是否在最前面 */
    public static boolean isForeground(Context context, String className){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // Compares the full class name of the top task's top activity; an empty task list gives
        // false.
        return !tasks.isEmpty() && className.equals(tasks.get(0).topActivity.getClassName());
    }

    /** 打开本应用的通知设置 */
    public static void goToSet(Context context){
        Intent intent;
        // From API 26 this opens the app's own notification page; otherwise it opens the
        // application details page, identified by a package: Uri.
        if(Build.VERSION.SDK_INT >= 26){
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }else{
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }

    public static boolean isNotificationEnabled(Context context){
        // areNotificationsEnabled needs API 24, so older levels always report enabled.
        if(Build.VERSION.SDK_INT < 24){
            return true;
        }
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    /** 浅色状态栏用深色图标，否则用浅色图标 */
    public static void setDarkStatusIcon(boolean dark, Activity activity){
        if(Build.VERSION.SDK_INT < 23){
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Read-modify-write keeps the other system UI flags as they were.
        int flags = decor.getSystemUiVisibility();
        if(dark){
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }else{
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** 页面文件选择的结果Uri */
    public static Uri onActivityResult(int resultCode, Intent data, String cameraPath){
        Uri results = null;
        // Any result code other than RESULT_OK, such as a cancel, gives null.
        if(Activity.RESULT_OK == resultCode){
            // A result intent with an action or data counts as a picked item. Only a null intent,
            // or one with neither, falls back to cameraPath. An action with no data string gives
            // null without that fallback.
            if(null != data && (data.getAction() != null || null != data.getData())){
                String path = data.getDataString();
                if(path != null) results = Uri.parse(path);
            }else if(null != cameraPath){
                results = Uri.parse(cameraPath);
            }
        }
        return results;
    }

    /** 选择或拍摄的图片的Base64，没有时为null */
    public static String onActivityResult(int resultCode, Intent data, String cameraPath, Activity activity){
        // The raw camera path is made a file: Uri so ContentUtil.getPath can turn it back into a
        // path.
        Uri uri = onActivityResult(resultCode, data, cameraPath == null ? null : "file:" + cameraPath);
        // bmp is null when the Uri has no resolvable path or the file is not an image.
        Bitmap bmp = ImageUtil.getSmallBitmap(ContentUtil.getPath(activity, uri));
        if(bmp == null){
            return null;
        }
        String base64 = ImageUtil.bitmapToBase64(bmp);
        // Freed right after encoding, so bmp must not be used afterwards.
        bmp.recycle();
        return base64;
    }

    /** 下载图片，失败时为null */
    public static Bitmap getImage(String url){
        // Opens the connection on the calling thread, so this must not run on the main thread;
        // try-with-resources closes the stream.
        try(InputStream in = new URL(url).openStream()){
            return BitmapFactory.decodeStream(in);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static long getBitmapsize(Bitmap bitmap){
        // Pixel buffer size in bytes: 100x100 in ARGB_8888 gives 40000.
        return bitmap.getByteCount();
    }

    public static byte[] bmpToByteArray(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
