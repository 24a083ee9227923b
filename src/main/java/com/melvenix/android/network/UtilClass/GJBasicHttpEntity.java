/*
 * Body entity whose writeTo wraps the target stream in a GJOutputStream, so the listener hears the
 * running byte count against this entity's content length as the base class writes.
 */
package com.melvenix.android.network.UtilClass;

import ch.boye.httpclientandroidlib.entity.BasicHttpEntity;

import java.io.IOException;
import java.io.OutputStream;

public class GJBasicHttpEntity extends BasicHttpEntity {
    private final GJProgressListener listener;

    public GJBasicHttpEntity(GJProgressListener listener) {
        this.listener = listener;
    }

    public void writeTo(OutputStream outStream) throws IOException
    {
        super.writeTo(new GJOutputStream(outStream, this.listener, getContentLength()));
    }

}
