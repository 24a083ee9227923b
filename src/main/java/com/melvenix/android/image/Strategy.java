package com.melvenix.android.image;

/**
 * 图片磁盘缓存策略，对应 Glide 的 DiskCacheStrategy
 */
public enum Strategy {
    /** 只缓存原图 */
    SOURCE,
    /** 不缓存 */
    NONE,
    /** 原图和转换后的图都缓存 */
    ALL
}
