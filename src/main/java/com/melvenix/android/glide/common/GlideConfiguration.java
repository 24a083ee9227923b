/*
 * Configures Glide's caches when the library applies this module: it builds an LRU memory cache
 * sized from the heap, and a disk cache that is created lazily through a shared static accessor.
 * getDiskCache creates the disk cache once. It returns that same instance both to Glide's disk
 * cache factory and to GlideImageLoader's lookups, so both read and write the same files. The
 * static expect and forget methods pass per-URL progress listeners on to
 * DispatchingProgressListener.
 */
package com.melvenix.android.glide.common;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.melvenix.android.glide.compat.StorageUtils;
import com.melvenix.lib.R;

import java.io.File;

public class GlideConfiguration implements GlideModule {
    private static final String IMAGE_DIR_NAME = "Images";
    /**
     * Process-wide disk cache, created on the first getDiskCache call and returned by every later
     * call.
     */
    private static DiskCache sDiskCache = null;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        //Memory cache size: 1/8 of the max heap, capped at 25MB.
        int memoryCacheSize;
        // Example: a 128 MB heap gives 16 MB, which is under the default and is used; a 256 MB
        // heap gives 32 MB, so 25 MB is used. If maxMemory reports Long.MAX_VALUE, the int cast
        // yields -1, and the positive check sends that case to the default.
        int memoryCacheSizeById = (int) (Runtime.getRuntime().maxMemory() / 8);
        int memoryCacheSizeDefault = 25 * 1024 * 1024;
        //If the computed size is not positive or not smaller than the default, use the default value.
        if (memoryCacheSizeById > 0 && memoryCacheSizeById < memoryCacheSizeDefault) {
            memoryCacheSize = memoryCacheSizeById;
        } else {
            memoryCacheSize = memoryCacheSizeDefault;
        }

        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        calculator.getMemoryCacheSize();
        calculator.getBitmapPoolSize();

        MemoryCache mMemCache = new LruResourceCache(memoryCacheSize);

        builder.setMemoryCache(mMemCache)
                .setDiskCache(new DiskCache.Factory() {
                    @Override
                    public DiskCache build() {
                        // Delegating to getDiskCache makes Glide reuse the static instance rather
                        // than build a second cache over the same directory.
                        return getDiskCache(context);
                    }
                });

        // Glide stores its request on each view under this id, which leaves the view's plain
        // setTag free for app use.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    /**
     * Synchronized so that callers arriving at the same time on first use create only one cache.
     */
    public synchronized static DiskCache getDiskCache(Context context) {
        if (sDiskCache == null) {
            sDiskCache = createDiskCache(context);
        }
        return sDiskCache;
    }

    private final synchronized static DiskCache createDiskCache(Context context) {
        //Use the external cache dir when storage is mounted, otherwise the internal one.
        DiskCache cache = null;
        // With storage mounted, the cache holds 500 MB in StorageUtils' cache directory plus the
        // "Images" folder; otherwise it holds 200 MB in the internal cache.
        if (isSDReady()) {
            int initSize = 500 * 1024 * 1024;
            String downloadDirectoryPath = StorageUtils.getCacheDirectory(context) + File.separator + IMAGE_DIR_NAME;
            cache = new DiskLruCacheFactory(downloadDirectoryPath, initSize).build();
        } else {
            int initSize = 200 * 1024 * 1024;
            cache = new InternalCacheDiskCacheFactory(context, initSize).build();
        }
        return cache;
    }

    private static boolean isSDReady() {
        // Only the fully mounted state counts, so a read-only mount falls through to internal
        // storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Both progress methods only pass the URL, and for expect the listener, on to
     * DispatchingProgressListener.
     */
    public static void forget(String url) {
        DispatchingProgressListener.forget(url);
    }

    public static void expect(String url, UIProgressListener listener) {
        DispatchingProgressListener.expect(url, listener);
    }
}
