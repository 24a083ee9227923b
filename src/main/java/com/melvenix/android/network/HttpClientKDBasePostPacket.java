/*
 * Base for POST request packets: the method is fixed to POST, and subclasses must supply both the
 * request entity and the post parameters.
 */
package com.melvenix.android.network;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;

import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.base.GJOutPacket;

import java.io.UnsupportedEncodingException;

import oauth.signpost.http.HttpParameters;

public abstract class HttpClientKDBasePostPacket extends HttpClientKDPacket {

    @Override
    public GJOutPacket.Method getMethod() {
        return GJOutPacket.Method.POST;
    }

    @Override
    public abstract HttpEntity getPostEntity(Context context,
                                             HttpParameters params, GJProgressListener progressListener)
            throws UnsupportedEncodingException;

    @Override
    public abstract HttpParameters getPostParams();
}
