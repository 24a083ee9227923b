/*
 * Chooses the image cache directory, falling back step by step: external cache when storage is
 * mounted and write permission is held, then the internal cache directory, then a "cache" folder
 * next to the app's files directory.
 */
package com.melvenix.android.glide.compat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 图片缓存目录：优先用外部存储上的应用缓存目录，不可用时用内部缓存目录
 */
public class StorageUtils {

    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            appCacheDir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can itself return null, which also falls through here.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            appCacheDir = new File(context.getFilesDir().getParentFile(), "cache");
            // Created only on this last path; the mkdirs result is not checked.
            appCacheDir.mkdirs();
        }
        return appCacheDir;
    }
}
