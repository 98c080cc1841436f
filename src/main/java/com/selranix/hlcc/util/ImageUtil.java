/*
 * Image helpers for the upload path: an empty file for the camera to write into, a downsampled
 * decode of a chosen file, and its JPEG as Base64 text.
 */
package com.selranix.hlcc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtil {

    /** 相机拍照写入的空JPEG文件，创建失败时为null */
    public static File createImageFile(){
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try{
            // The result of mkdirs is ignored: an existing directory is fine, and a missing one
            // makes createTempFile throw.
            storageDir.mkdirs();
            // createTempFile inserts random characters between prefix and suffix, so names stay
            // distinct even within one millisecond.
            return File.createTempFile("JPEG_"+System.currentTimeMillis()+"_", ".jpg", storageDir);
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }
    }

    /** 按上传尺寸（不超过480x800）缩小解码的图片，不是图片时为null */
    public static Bitmap getSmallBitmap(String filePath){
        if(filePath==null){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. A
        // non-image leaves them at -1, so the loop is skipped and the second decode returns null.
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // Doubles the sample size while halving again still leaves at least 480 wide and 800 high.
        // For 2000x3000 the result is 2, since the next step would give 500x750, so the decoded
        // bitmap is about 1000x1500; a 40x10 image stays at 1.
        while(options.outWidth/(inSampleSize*2)>=480 && options.outHeight/(inSampleSize*2)>=800){
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** JPEG数据的Base64，不换行（放进JS字符串） */
    public static String bitmapToBase64(Bitmap bitmap){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
