/*
 * Bitmap wrapper returned by DrawableTypeReq.asBitmap; it adds nothing to BitmapReqBuilder.
 */
package com.melvenix.android.image;

import com.bumptech.glide.BitmapRequestBuilder;

public class BitmapTypeReq extends BitmapReqBuilder {

    BitmapTypeReq(BitmapRequestBuilder builder) {
        super(builder);
    }
}
