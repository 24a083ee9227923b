/*
 * Glide transformation that redraws the source through a clamped shader as a rounded rectangle
 * inset by a margin. It then paints plain rectangles over the corners that should stay square,
 * according to the corner type. The output keeps the source's size.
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
 * 圆角图片：按给定半径把指定的角画成圆角
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Which corners end up rounded; ALL draws no extra rectangle.
     */
    public enum CornerType {
        /** 四个角 */
        ALL,
        /** 上面两个角 */
        TOP,
        /** 下面两个角 */
        BOTTOM
    }

    private int mRadius;
    private int mMargin;
    private CornerType mCornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(context, radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();

        // Same size as the source, reused from the pool when possible; outWidth and outHeight are
        // not used.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // For example, a 200x100 source with margin 10 gives the rectangle 10,10 to 190,90.
        float right = width - mMargin;
        float bottom = height - mMargin;
        canvas.drawRoundRect(new RectF(mMargin, mMargin, right, bottom), mRadius, mRadius, paint);
        // 不要圆角的一边用直角矩形补上
        switch (mCornerType) {
            case TOP:
                // For TOP, this covers the bottom strip, squaring the bottom corners; with radius
                // 20 in the example it spans y 70 to 90.
                canvas.drawRect(new RectF(mMargin, bottom - mRadius, right, bottom), paint);
                break;
            case BOTTOM:
                // For BOTTOM, this covers the top strip, squaring the top corners.
                canvas.drawRect(new RectF(mMargin, mMargin, right, mMargin + mRadius), paint);
                break;
            default:
                break;
        }
        return bitmap;
    }

    @Override
    public String getId() {
        // Radius, margin and corner type all feed the id, so differently configured instances
        // produce distinct cache entries.
        return "RoundedCornersTransformation(radius=" + mRadius + ", margin=" + mMargin + ", cornerType="
                + mCornerType.name() + ")";
    }
}
