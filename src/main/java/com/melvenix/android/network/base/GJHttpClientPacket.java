/*
 * Hooks with no-op defaults for the client-based connection: GJHttpClient calls initRequestHeaders
 * from initRequestData and, for a POST only, getPostEntity from initRequestParams. A null entity
 * sends no body.
 */
package com.melvenix.android.network.base;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.message.AbstractHttpMessage;

import com.melvenix.android.network.UtilClass.GJProgressListener;

import java.io.UnsupportedEncodingException;
import java.net.URL;

import oauth.signpost.http.HttpParameters;

public abstract class GJHttpClientPacket extends GJHttpBasePacket
{
	
	public void initRequestHeaders(URL url,AbstractHttpMessage httpRequestBase,boolean bPost)
	{}

	public HttpEntity getPostEntity(Context oContext, HttpParameters urlParams, GJProgressListener listener) throws UnsupportedEncodingException{
		return null;
	}
}
