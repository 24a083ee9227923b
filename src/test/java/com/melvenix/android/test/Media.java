/*
 * Writes a solid-blue JPEG of a chosen size to a path and first marks external storage as mounted,
 * so code under test can find and decode the photo.
 */
package com.melvenix.android.test;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** 测试用：插着的存储卡，与其上能解码的 JPEG 照片。 */
public final class Media {

    /** 存储卡上 dir 目录里新拍的一张 width x height 的 JPEG */
    public static File jpeg(String dir, String name, int width, int height) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File f = new File(dir, name);
        // mkdirs' result is ignored, so an already existing directory is fine; f must have a
        // parent path or getParentFile returns null.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(f);
        // Encoded at quality 90; the stream is closed after compress, so the file is complete
        // before it is returned.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    private Media() {
    }
}
