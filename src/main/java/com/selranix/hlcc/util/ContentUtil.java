/*
 * Maps a file: or content: Uri to a file-system path so an image can be decoded from disk; other
 * schemes, and a null scheme, give null.
 */
package com.selranix.hlcc.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ContentUtil {

    /**
     * file:或content:（媒体库）Uri对应的文件路径，没有时为null
     */
    public static String getPath(Context context, Uri uri){
        if(uri==null){
            return null;
        }
        if("file".equalsIgnoreCase(uri.getScheme())){
            return uri.getPath();
        }
        if("content".equalsIgnoreCase(uri.getScheme())){
            // Asks the provider for the DATA column only; a provider that returns no cursor or no
            // rows yields null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if(cursor!=null){
                try{
                    if(cursor.moveToFirst()){
                        return cursor.getString(0);
                    }
                }finally{
                    // Closes the cursor even when the row's value is being returned.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
