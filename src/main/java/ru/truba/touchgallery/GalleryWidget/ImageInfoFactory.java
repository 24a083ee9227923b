/*
 * Copies the columns of a media-store image query's current row into a new ImageInfo, so the
 * cursor must already sit on a row and its projection must include every column read here.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.database.Cursor;
import android.provider.MediaStore;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 从系统相册的查询结果（当前行）生成 ImageInfo
 */
public class ImageInfoFactory {

    public static ImageInfo getItemInfo(Cursor cursor) {
        ImageInfo info = new ImageInfo();
        info.setImageId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        info.setImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        info.setDateModify(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
        info.setRotateDegree(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
        info.mContentType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        info.mName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
        info.mSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        // The GIF flag is 1 only when the MIME type equals image/gif ignoring case, so "IMAGE/GIF"
        // gives 1 and a null type gives 0.
        info.isGifType = "image/gif".equalsIgnoreCase(info.mContentType) ? 1 : 0;
        return info;
    }
}
