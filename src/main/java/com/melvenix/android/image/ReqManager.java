/*
 * Starts requests for one Context. Each load call asks Glide.with(context) for a new drawable
 * request for a URL string or a resource id, and wraps it in a new DrawableTypeReq.
 */
package com.melvenix.android.image;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class ReqManager {

    /**
     * Holds only the latest load's request; each returned wrapper keeps its own.
     */
    private DrawableTypeRequest mDrawableTypeRequest;
    private Context mContext;

    public ReqManager(Context context) {
        mContext = context;
    }

    public DrawableTypeReq load(String string) {
        mDrawableTypeRequest = Glide.with(mContext).load(string);
        return new DrawableTypeReq(mDrawableTypeRequest);
    }


    public DrawableTypeReq load(Integer integer) {
        mDrawableTypeRequest = Glide.with(mContext).load(integer);
        return new DrawableTypeReq(mDrawableTypeRequest);
    }
}
