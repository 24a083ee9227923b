/*
 * Thin chainable wrapper over a Glide GenericRequestBuilder: each option method forwards to the
 * wrapped builder and returns this, and into starts the load into an ImageView. Subclasses
 * override the option methods only to narrow the return type. The class's own state records
 * whether a disk cache strategy was chosen, so that into can apply SOURCE when none was.
 */
package com.melvenix.android.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

public class BaseReqBuilder implements Cloneable {

    private GenericRequestBuilder mRequestBuilder = null;
    /**
     * Set by diskCacheStrategy and read by into; each new wrapper starts with it false.
     */
    private boolean bSetDiskCacheStrategy = false;

    BaseReqBuilder(GenericRequestBuilder builder) {
        mRequestBuilder = builder;
    }

    public BaseReqBuilder load(String url) {
        return this;
    }


    public BaseReqBuilder diskCacheStrategy(Strategy Strategy) {
        // The flag is set before the switch, so a null Strategy still marks it and then throws
        // NullPointerException in the switch.
        bSetDiskCacheStrategy = true;
        switch (Strategy) {
            case SOURCE:
                mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                break;
            case NONE:
                mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            case ALL:
                mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                break;
            // Any other Strategy constant is mapped to SOURCE as well.
            default:
                mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                break;
        }
        return this;
    }

    public BaseReqBuilder placeholder(int resourceId) {
        mRequestBuilder.placeholder(resourceId);
        return this;
    }

    public BaseReqBuilder placeholder(Drawable drawable) {
        mRequestBuilder.placeholder(drawable);
        return this;
    }

    public BaseReqBuilder error(int resourceId) {
        mRequestBuilder.error(resourceId);
        return this;
    }

    public BaseReqBuilder error(Drawable drawable) {
        mRequestBuilder.error(drawable);
        return this;
    }

    public BaseReqBuilder fallback(int resourceId) {
        mRequestBuilder.fallback(resourceId);
        return this;
    }

    public BaseReqBuilder fallback(Drawable drawable) {
        mRequestBuilder.fallback(drawable);
        return this;
    }

    /**
     * into builds and starts the request from the options set so far, so it has to be the last
     * call in a chain.
     */
    public void into(ImageView imageView) {
        if (!bSetDiskCacheStrategy) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }
        mRequestBuilder.into(imageView);
    }

    /**
     * transform, fitCenter and centerCrop all go through the wrapped builder's transform; the
     * contexts passed to fitCenter and centerCrop are used only to construct those
     * transformations.
     */
    public BaseReqBuilder transform(Transformation... transformation) {
        mRequestBuilder.transform(transformation);
        return this;
    }

    public BaseReqBuilder fitCenter(Context mContext) {
        mRequestBuilder.transform(new FitCenter(mContext));
        return this;
    }

    public BaseReqBuilder centerCrop(Context mContext) {
        mRequestBuilder.transform(new CenterCrop(mContext));
        return this;
    }

    public BaseReqBuilder override(int width, int height) {
        mRequestBuilder.override(width, height);
        return this;
    }
}
