/*
 * Entry wrapper returned by ReqManager.load; asBitmap and asGif switch the request to a bitmap or
 * GIF load.
 */
package com.melvenix.android.image;

import com.bumptech.glide.DrawableTypeRequest;

public class DrawableTypeReq extends DrawableReqBuilder {
    private DrawableTypeRequest mDrawableTypeRequest;

    /**
     * The returned wrapper has its own disk-strategy flag, so its into ignores a strategy set here
     * beforehand and applies SOURCE.
     */
    public BitmapTypeReq asBitmap() {
        return new BitmapTypeReq(mDrawableTypeRequest.asBitmap());
    }

    public GifTypeReq asGif() {
        return new GifTypeReq(mDrawableTypeRequest.asGif());
    }

    public DrawableTypeReq(DrawableTypeRequest builder) {
        super(builder);
        mDrawableTypeRequest = builder;
    }

}
