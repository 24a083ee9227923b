/*
 * Callback that receives the byte progress of a response, identified by its HttpUrl.
 */
package com.melvenix.android.glide.common;

import okhttp3.HttpUrl;

public interface ResponseProgressListener {



  void update(HttpUrl url , long bytesRead , long contentLength);
}
