package com.zalvenex.commonlib.util;

import android.content.Context;

import com.zalvenex.commonlib.ui.BenbenApplication;

import java.io.File;

/**
 * Photos to be taken or uploaded live in the app's external files dir (internal files dir when
 * there is no external storage), folder ConfigManager.CACHE_UPLOAD_PHOTOS.
 */
public class CacheFileUtils {
    private static int sequence;

    // A new unique jpg path; its folder is created.
    public static synchronized String getUpLoadPhotosPath() {
        Context ctx = BenbenApplication.getInstance();
        File base = ctx.getExternalFilesDir(null);
        File dir = new File(base != null ? base : ctx.getFilesDir(), ConfigManager.CACHE_UPLOAD_PHOTOS);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + (sequence++) + ".jpg").getAbsolutePath();
    }

    public static boolean isExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }
}
