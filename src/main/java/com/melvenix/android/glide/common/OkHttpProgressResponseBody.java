/*
 * Decorates an OkHttp ResponseBody so that every read through its source reports the running byte
 * total, with the URL and full length, to a ResponseProgressListener. Content type and length come
 * straight from the wrapped body; only reading is intercepted.
 */
package com.melvenix.android.glide.common;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装响应体：读取数据时向 ResponseProgressListener 上报已读字节数
 */
public class OkHttpProgressResponseBody extends ResponseBody {

    private final HttpUrl url;
    private final ResponseBody responseBody;
    private final ResponseProgressListener progressListener;
    /**
     * Built on the first source() call and then reused, so the counter inside the forwarding
     * source keeps running across calls.
     */
    private BufferedSource bufferedSource;

    public OkHttpProgressResponseBody(HttpUrl url, ResponseBody responseBody,
                                      ResponseProgressListener progressListener) {
        this.url = url;
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            // Running total for this body; it lives in the anonymous source.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // Fetched on every read and passed on as is, including -1 when the length is
                // unknown.
                long fullLength = responseBody.contentLength();
                // -1 is okio's end-of-stream marker; the total is then set to the full length, so
                // the listener sees bytesRead equal to contentLength.
                if (bytesRead == -1) {
                    // 读完
                    totalBytesRead = fullLength;
                } else {
                    totalBytesRead += bytesRead;
                }
                // Fires on every read, including the final one; for example, reads of 4096 and
                // 2000 bytes then -1 on a 6096-byte body report 4096, 6096 and 6096.
                progressListener.update(url, totalBytesRead, fullLength);
                return bytesRead;
            }
        };
    }
}
