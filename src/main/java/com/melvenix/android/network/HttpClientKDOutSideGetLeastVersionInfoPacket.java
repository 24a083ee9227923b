/*
 * GET packet that fetches a fixed JSON document from the configured server, using the configured
 * host and HTTPS setting instead of the branch-prefix and network-type path building. The response
 * is always parsed as a single JSON object into mJsonObject, and any decoding or parse failure is
 * rethrown as AbsException.
 */
package com.melvenix.android.network;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientKDOutSideGetLeastVersionInfoPacket extends HttpClientKDCommonGetPacket
{
	/**
	 * Public, so a caller can point the request at another path before it is sent.
	 */
	public String	mBranches	= "/res/client/android/android.json";

	public HttpClientKDOutSideGetLeastVersionInfoPacket()
	{
		setURLUseHttps(MelvenixConfiguration.isHttps);
	}

	@Override
	public String getHost()
	{
		return MelvenixConfiguration.ip;
	}

	@Override
	public String getBranches()
	{
		return mBranches;
	}

	@Override
	public void httpResponse(ByteBuffer mResponseBytes, String mResponseEncoding, GJHttpBaseConnection mConnection, Object mObjectData) throws AbsException
	{
		try
		{
			String mResult = new String(mResponseBytes.array(), mResponseEncoding);
			// Unlike the parent, no array case exists here, so a body starting with '[' fails as
			// an object parse.
			mJsonObject = new JSONObject(mResult);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AbsException(e);

		}
		catch (JSONException e)
		{
			throw new AbsException(e);
		}
	}
}
