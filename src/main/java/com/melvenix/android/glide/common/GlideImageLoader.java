/*
 * Looks up images in the disk cache shared through GlideConfiguration, using either a
 * StringSignature built from the URL or a Key the caller supplies, and returns the cached File or
 * null.
 */
package com.melvenix.android.glide.common;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

public class GlideImageLoader {
    public static File findInDiskCache(Context context, String url) {
        return findInDiskCache(context, new StringSignature(url));
    }

    public static File findInDiskCache(Context context, Key key) {
        DiskCache diskCache = GlideConfiguration.getDiskCache(context);
        return diskCache.get(key);
    }

    public static boolean isCachedInDisk(Context context, String url) {
        File result = findInDiskCache(context, url);
        // An entry whose file has since been deleted still counts as not cached.
        return result != null && result.exists();
    }
}
