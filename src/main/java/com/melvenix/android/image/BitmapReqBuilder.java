/*
 * Bitmap request wrapper that overrides the base option methods only to return BitmapReqBuilder,
 * so chains keep the subtype. Each call still forwards through BaseReqBuilder to the same wrapped
 * builder. fallback, transform, fitCenter and centerCrop are not overridden and return
 * BaseReqBuilder.
 */
package com.melvenix.android.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.BitmapRequestBuilder;

public class BitmapReqBuilder extends BaseReqBuilder {
    /**
     * The same object the base class wraps, held here with its BitmapRequestBuilder type.
     */
    private BitmapRequestBuilder mRequest;

    BitmapReqBuilder(BitmapRequestBuilder builder) {
        super(builder);
        mRequest = builder;
    }

    @Override
    public BitmapReqBuilder diskCacheStrategy(Strategy Strategy) {
        super.diskCacheStrategy(Strategy);
        return this;
    }

    @Override
    public BitmapReqBuilder override(int width, int height) {
        super.override(width, height);
        return this;
    }

    @Override
    public BitmapReqBuilder placeholder(int resourceId) {
        super.placeholder(resourceId);
        return this;
    }

    @Override
    public BitmapReqBuilder placeholder(Drawable drawable) {
        super.placeholder(drawable);
        return this;
    }

    @Override
    public BitmapReqBuilder error(int resourceId) {
        super.error(resourceId);
        return this;
    }

    @Override
    public BitmapReqBuilder error(Drawable drawable) {
        super.error(drawable);
        return this;
    }
}
