/*
 * Glide transformation that draws the source as a rounded rectangle, inset by a margin, with a
 * corner radius set to a fixed share of the shorter side, so differently sized images get
 * proportionally equal corners. The output keeps the source's size.
 */
package com.melvenix.android.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角图片：圆角半径按图片短边的比例计算，图片大小不同时圆角看起来一样
 */
public class RoundedPercentageTransformation extends BitmapTransformation {

    /** 圆角半径占短边的比例 */
    private static final float RADIUS_PERCENTAGE = 0.2f;

    private int mMargin;

    public RoundedPercentageTransformation(Context context, int margin) {
        super(context);
        mMargin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // For example, a 400x300 source gets a radius of 300 * 0.2 = 60 pixels.
        float radius = Math.min(width, height) * RADIUS_PERCENTAGE;

        // A pooled bitmap is reused when available; outWidth and outHeight are not used.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The margin insets every side, and the area outside the rectangle stays transparent.
        canvas.drawRoundRect(new RectF(mMargin, mMargin, width - mMargin, height - mMargin), radius, radius, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        // The percentage is constant, so only the margin separates cache ids.
        return "RoundedPercentageTransformation(percentage=" + RADIUS_PERCENTAGE + ", margin=" + mMargin + ")";
    }
}
