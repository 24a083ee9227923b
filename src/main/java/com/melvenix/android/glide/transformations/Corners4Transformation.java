/*
 * Glide bitmap transformation that redraws the source, inset by a margin, as a rounded rectangle.
 * Three corners get a large radius and the one corner chosen by CornerType gets a smaller radius.
 * It draws the large rounded rect first, then a second rect anchored at the chosen corner with the
 * small radius, which refills that corner's cut-away area. getId encodes every parameter, so
 * instances configured differently get separate cache entries.
 */
package com.melvenix.android.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class Corners4Transformation implements Transformation<Bitmap> {
    public enum CornerType {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    private BitmapPool mBitmapPool;
    private int mRadiusBig;
    private int mRadiusSmall;
    private int mMargin;
    private CornerType mCornerType;

    /**
     * Convenience overload that takes the bitmap pool from the Glide singleton for this context.
     */
    public Corners4Transformation(Context context, int radiusBig, int radiusSmall, int margin, CornerType cornerType) {
        this(Glide.get(context).getBitmapPool(), radiusBig, radiusSmall, margin, cornerType);
    }

    /**
     * @param bitmapPool
     * @param radiusBig   四个角的大圆半径
     * @param radiusSmall cornerType 指定的那个角的小圆半径
     * @param margin
     * @param cornerType
     */
    public Corners4Transformation(BitmapPool bitmapPool, int radiusBig, int radiusSmall, int margin, CornerType cornerType) {
        mBitmapPool = bitmapPool;
        mRadiusBig = radiusBig;
        mRadiusSmall = radiusSmall;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        // The output keeps the source's size; outWidth and outHeight are not used.
        int width = source.getWidth();
        int height = source.getHeight();
        int tempLeft, tempTop, tempRight, tempBottom;
        tempLeft = mMargin;
        tempTop = mMargin;
        tempRight = width - mMargin;
        tempBottom = height - mMargin;

        // Reuses a pooled ARGB_8888 bitmap of the same size when one is available, and otherwise
        // allocates one; the band outside the margin is never painted.
        Bitmap bitmap = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The clamped shader maps each source pixel to the same canvas position, so the
        // overlapping second draw repaints identical pixels and leaves no seam.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        //draw the whole rect with the big radius on all 4 corners
        RectF bigRect = new RectF(mMargin, mMargin, tempRight, tempBottom);
        canvas.drawRoundRect(bigRect, mRadiusBig, mRadiusBig, paint);

        //draw smaller rect according to corner type
        RectF smallRect;
        // mCornerType must be non-null, because switching on a null enum throws
        // NullPointerException, and so does name() in getId.
        switch (mCornerType) {
            case TOP_LEFT:
                // Example with a 200x100 source, margin 10 and big radius 20: bigRect is
                // (10,10,190,90) and this rect is (10,10,170,70). Its other three corners sit 20
                // px inside the big rect and stay hidden, so only the top-left shows the small
                // radius; this needs the inset size to exceed mRadiusBig both ways.
                smallRect = new RectF(tempLeft, tempTop, tempRight - mRadiusBig, tempBottom - mRadiusBig);
                canvas.drawRoundRect(smallRect, mRadiusSmall, mRadiusSmall, paint);
                break;
            case TOP_RIGHT:
                smallRect = new RectF(tempLeft + mRadiusBig, tempTop, tempRight, tempBottom - mRadiusBig);
                canvas.drawRoundRect(smallRect, mRadiusSmall, mRadiusSmall, paint);
                break;
            case BOTTOM_LEFT:
                smallRect = new RectF(tempLeft, tempTop + mRadiusBig, tempRight - mRadiusBig, tempBottom);
                canvas.drawRoundRect(smallRect, mRadiusSmall, mRadiusSmall, paint);
                break;
            case BOTTOM_RIGHT:
                smallRect = new RectF(tempLeft + mRadiusBig, tempTop + mRadiusBig, tempRight, tempBottom);
                canvas.drawRoundRect(smallRect, mRadiusSmall, mRadiusSmall, paint);
                break;
        }

        // The wrapper returns the bitmap to mBitmapPool when Glide releases the resource.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        return "Corners4Transformation(" + "radiusBig=" + mRadiusBig + ",radiusSmall=" + mRadiusSmall + ", margin=" + mMargin + ", " +
                "mCornerType=" + mCornerType.name() + ")";
    }
}
