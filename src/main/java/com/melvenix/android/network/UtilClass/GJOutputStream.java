/*
 * Pass-through stream that counts every byte handed to it and, after each write, reports the
 * running count and the fixed total to a listener; a null listener only turns reporting off.
 */
package com.melvenix.android.network.UtilClass;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GJOutputStream extends FilterOutputStream {
	private final GJProgressListener listener;
    private long transferred;
    private long sum;

    public GJOutputStream(OutputStream out, GJProgressListener listener, long sum) {
        super(out);
        this.listener = listener;
        this.transferred = 0;
        this.sum = sum;
    }

    /**
     * Writing the range straight to out skips FilterOutputStream's per-byte loop, which would call
     * the overridden write(int) and count each byte twice; whole-array writes reach here via the
     * superclass and are counted once.
     */
    public void write(final byte[] b, final int off, final int len) throws IOException {
        this.out.write(b, off, len);
        this.transferred += len;
		if(this.listener != null)
		{
			this.listener.transferred(this.transferred, this.sum);
		}
    }

    public void write(final int b) throws IOException {
        this.out.write(b);
        this.transferred += 1;
		if(this.listener != null)
		{
			this.listener.transferred(this.transferred, this.sum);
		}
    }
}
