/*
 * GIF wrapper returned by DrawableTypeReq.asGif, around Glide's GifRequestBuilder.
 */
package com.melvenix.android.image;

import com.bumptech.glide.GifRequestBuilder;

public class GifTypeReq extends GifReqBuilder {
    GifTypeReq(GifRequestBuilder builder) {
        super(builder);
    }
}
