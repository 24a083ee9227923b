/*
 * GET packet for a complete URL. getRequestUrl returns getHost() unchanged, so the host value must
 * hold the whole address, and JSON parsing of the response is inherited from the parent.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.net.MalformedURLException;
import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

public class HttpClientKDNormalUrlGetPacket extends HttpClientKDCommonGetPacket
{
	@Override
	public HttpParameters getUrlParams()
	{
		// Both return null because getRequestUrl below builds on neither the branch nor the query
		// parameters.
		return null;
	}

	@Override
	public String getBranchesInterface()
	{
		return null;
	}

	@Override
	public void httpResponse(ByteBuffer mResponseBytes, String mResponseEncoding, GJHttpBaseConnection mConnection, Object mObjectData) throws AbsException
	{
		super.httpResponse(mResponseBytes, mResponseEncoding, mConnection, mObjectData);
	}

	@Override
	public String getRequestUrl() throws MalformedURLException
	{
		return getHost();
	}

}
