/*
 * Captures a view, or an activity's whole window, as a bitmap and writes it to one fixed PNG file
 * in an image_cache folder on external storage, returning a file Uri. Each save deletes and
 * rewrites the same file, so a new capture replaces the previous image. The bitmap is recycled
 * after every save attempt.
 */
package com.galdarix.uhome.airmanager.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenShotHelper {
    private static final String IMAGE_DIR_PATH  = "/image_cache";
    private static final String TAG  = ScreenShotHelper.class.getSimpleName();
    private static final String IMAGE_NAME = "screen_shot.png";
    
    private static File sImageDir = null;
    
    public static Uri getScreenShotAsUri(Activity activity) {
        View dView = activity.getWindow().getDecorView();
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  
        int height = display.getHeight();
        
        // Lays the decor view out at the full display size so the drawing cache covers the whole
        // screen.
        dView.layout(0, 0, width, height);
        dView.setDrawingCacheEnabled(true);
        Bitmap bitmap = dView.getDrawingCache();

        Uri uri = saveBitmapAsUri(bitmap);
        // Turns the drawing cache off again after saving; the bitmap has already been recycled by
        // saveBitmapAsUri.
        dView.setDrawingCacheEnabled(false);
        return uri;
    }
    
    public static Uri getScreenShotAsUri(Context context, View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        Uri uri = saveBitmapAsUri(bitmap);
        view.setDrawingCacheEnabled(false);
        return uri;
    }
    
    /**
     * Creates the folder on each call if it is missing. If creation fails, the later createNewFile
     * throws, and saveBitmapAsUri returns null.
     */
    private static File getImageStoreFolder() {
        if (sImageDir == null) {
            sImageDir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR_PATH);
        }
        if (!sImageDir.exists()) {
            sImageDir.mkdirs();
        }
        return sImageDir;
    }
    
    /**
     * Returns null for a null bitmap or for any I/O failure. The quality value 100 has no effect
     * for PNG, which is lossless.
     */
    public static Uri saveBitmapAsUri(Bitmap bitmap) {
        Uri uri = null;
        if (bitmap == null) {
            Log.d(TAG, "share bitmap null");
            return uri;
        }
        
        File imageFile = new File(getImageStoreFolder(), IMAGE_NAME);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        
        try {
            imageFile.createNewFile();
            FileOutputStream fileOS = new FileOutputStream(imageFile);
            try {
            if (fileOS != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOS);
            }

            fileOS.flush();
            } finally {
                fileOS.close();
            }
            
            uri = Uri.fromFile(imageFile);
            
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "save bitmap io error");
        } finally {
            // The bitmap is recycled on every non-null path, so callers must not draw it
            // afterwards.
            bitmap.recycle();
        }
        
        return uri;
    }
}
