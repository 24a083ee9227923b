/*
 * Drawable request wrapper that adds crossFade and bitmapTransform, which exist only on Glide's
 * DrawableTypeRequest. It overrides the base option methods to return DrawableReqBuilder for
 * chaining. override, fallback and the transform helpers are inherited unchanged and return
 * BaseReqBuilder.
 */
package com.melvenix.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.Transformation;

public class DrawableReqBuilder extends BaseReqBuilder {
    /**
     * The same builder the base class wraps, kept under its concrete type so the drawable-only
     * calls compile.
     */
    private DrawableTypeRequest mRequest;

    DrawableReqBuilder(DrawableTypeRequest builder) {
        super(builder);
        mRequest = builder;
    }

    public DrawableReqBuilder crossFade(int duration) {
        mRequest.crossFade(duration);
        return this;
    }

    /**
     * Unlike transform, this passes Bitmap transformations such as Corners4Transformation to the
     * drawable request's bitmapTransform.
     */
    public DrawableReqBuilder bitmapTransform(Transformation<Bitmap>... bitmapTransformations) {
        mRequest.bitmapTransform(bitmapTransformations);
        return this;
    }


    @Override
    public DrawableReqBuilder diskCacheStrategy(Strategy Strategy) {
        super.diskCacheStrategy(Strategy);
        return this;
    }

    @Override
    public DrawableReqBuilder placeholder(int resourceId) {
        super.placeholder(resourceId);
        return this;
    }

    @Override
    public DrawableReqBuilder placeholder(Drawable drawable) {
        super.placeholder(drawable);
        return this;
    }

    @Override
    public DrawableReqBuilder error(int resourceId) {
        super.error(resourceId);
        return this;
    }

    @Override
    public DrawableReqBuilder error(Drawable drawable) {
        super.error(drawable);
        return this;
    }


}
