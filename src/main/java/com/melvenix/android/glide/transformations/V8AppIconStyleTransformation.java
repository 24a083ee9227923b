/*
 * Glide transformation that centers the source on a transparent square as large as its longer
 * side, then draws a mask drawable stretched over the whole square on top. The mask is loaded
 * once, in the constructor, from the given resource id.
 */
package com.melvenix.android.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * V8 风格的应用图标：把图标画到正方形画布中间，再盖上图标蒙版（蒙版的白色部分遮住图标的边角）
 */
public class V8AppIconStyleTransformation extends BitmapTransformation {

    private Drawable mMask;
    private int mMaskResId;

    public V8AppIconStyleTransformation(Context context, int maskResId) {
        super(context);
        mMaskResId = maskResId;
        // Loaded once and reused; its bounds are reset on each transform.
        mMask = ContextCompat.getDrawable(context, maskResId);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // For example, a 100x80 source gives a 100x100 square, with the image drawn at offset
        // 0,10.
        int size = Math.max(source.getWidth(), source.getHeight());

        Bitmap bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);

        // The mask always covers the full square, regardless of the source's aspect ratio.
        mMask.setBounds(new Rect(0, 0, size, size));
        mMask.draw(canvas);
        return bitmap;
    }

    @Override
    public String getId() {
        // The resource id identifies the mask in the cache id.
        return "V8AppIconStyleTransformation(mask=" + mMaskResId + ")";
    }
}
