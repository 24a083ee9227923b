/*
 * GIF request wrapper that adds nothing to BaseReqBuilder, so its option methods return
 * BaseReqBuilder.
 */
package com.melvenix.android.image;

import com.bumptech.glide.GenericRequestBuilder;

public class GifReqBuilder extends BaseReqBuilder {

    GifReqBuilder(GenericRequestBuilder builder) {
        super(builder);
    }
}
