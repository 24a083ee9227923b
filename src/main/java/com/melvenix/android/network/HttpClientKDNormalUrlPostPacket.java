/*
 * POST packet whose request URL is exactly getHost(), with no port or branch path added; body
 * building and JSON parsing come from the parent.
 */
package com.melvenix.android.network;

import java.net.MalformedURLException;

public class HttpClientKDNormalUrlPostPacket extends HttpClientKDCommonPostPacket
{

	public HttpClientKDNormalUrlPostPacket(boolean OAuthParams)
	{
		super(OAuthParams);
	}

	@Override
	public String getRequestUrl() throws MalformedURLException
	{
		return getHost();
	}
}
