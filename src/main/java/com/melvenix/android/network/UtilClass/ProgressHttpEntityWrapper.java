/*
 * Decorator that adds progress reporting to any entity: writeTo hands the wrapped entity a
 * counting stream, and the nested stream class forwards each write, adds its size to a running
 * count and reports it with the total length to the listener.
 */
package com.melvenix.android.network.UtilClass;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressHttpEntityWrapper extends HttpEntityWrapper {
    private final GJProgressListener listener;

    public ProgressHttpEntityWrapper(HttpEntity wrapped, GJProgressListener progressCallback) {
        super(wrapped);
        this.listener = progressCallback;
    }

    public void writeTo(OutputStream out) throws IOException {
        // A stream that is already counting is reused rather than wrapped again, so nested
        // wrappers report each byte once, with the outer stream's listener and total; the total
        // here is the wrapped entity's length, read through HttpEntityWrapper.
        this.wrappedEntity.writeTo(out instanceof ProgressFilterOutputStream ? out : new ProgressFilterOutputStream(out, this.listener, getContentLength()));
    }

    public interface ProgressCallback {
        void progress(float progress);
    }

    static class ProgressFilterOutputStream extends FilterOutputStream {
        private final GJProgressListener progressCallback;
        private long totalBytes;
        private long transferred;

        ProgressFilterOutputStream(OutputStream out, GJProgressListener progressCallback, long totalBytes) {
            super(out);
            this.progressCallback = progressCallback;
            this.transferred = 0;
            this.totalBytes = totalBytes;
        }

        /**
         * Like GJOutputStream, writes the range directly so the superclass's per-byte loop cannot
         * count each byte a second time.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException {
            this.out.write(buffer, offset, length);
            this.transferred += (long)length;
            if(this.progressCallback != null)
			{
				this.progressCallback.transferred(this.transferred, this.totalBytes);
			}
        }

        public void write(int oneByte) throws IOException {
            this.out.write(oneByte);
            this.transferred += 1;
           if(this.progressCallback != null)
			{
				this.progressCallback.transferred(this.transferred, this.totalBytes);
			}
        }
    }
}
