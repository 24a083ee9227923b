/*
 * Byte-array body that reports upload progress: writeTo hands the base class a GJOutputStream over
 * the target, counting bytes against the array length given by getContentLength.
 */
package com.melvenix.android.network.UtilClass;

import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;

import java.io.IOException;
import java.io.OutputStream;

public class GJByteArrayEntity extends ByteArrayEntity {
	private final GJProgressListener listener;

    public GJByteArrayEntity(byte[] b, GJProgressListener listener) {
        super(b);
        this.listener = listener;
    }

    public void writeTo(OutputStream outStream) throws IOException
    {
        super.writeTo(new GJOutputStream(outStream, this.listener, getContentLength()));
    }	
}
