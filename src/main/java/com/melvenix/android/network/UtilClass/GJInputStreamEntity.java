/*
 * Stream-backed body with progress reporting: writeTo routes the base class's copy through a
 * GJOutputStream, so each write reports bytes so far against the length passed to the constructor,
 * unchanged even if negative.
 */
package com.melvenix.android.network.UtilClass;

import ch.boye.httpclientandroidlib.entity.InputStreamEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GJInputStreamEntity extends InputStreamEntity {
	private final GJProgressListener listener;

    public GJInputStreamEntity(InputStream inStream, long length, GJProgressListener listener) {
        super(inStream, length);
        this.listener = listener;
    }

    public void writeTo(OutputStream outStream) throws IOException
    {
        super.writeTo(new GJOutputStream(outStream, this.listener, getContentLength()));
    }	
}
