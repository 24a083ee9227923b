/*
 * GET request packet whose endpoint path, query parameters and cache file are public fields that
 * callers set before the request is sent, and which the inherited request code reads back through
 * the getter overrides. When the response arrives, httpResponse decodes the bytes with the
 * reported encoding and parses the text as JSON. It stores the result in mJsonArray or mJsonObject
 * for the caller to read afterwards.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientKDCommonGetPacket extends HttpClientKDBaseGetPacket
{
	public String			mInterfaceUrl		= "";
	public HttpParameters	mHttpParameters		= new HttpParameters();
	public File				mCacheFile;
	public JSONObject		mJsonObject;
	public JSONArray		mJsonArray;

	public HttpClientKDCommonGetPacket()
	{
	}

	@Override
	public File getCacheFile()
	{
		return mCacheFile;
	}

	@Override
	public HttpParameters getUrlParams()
	{
		return mHttpParameters;
	}

	@Override
	public String getBranchesInterface()
	{
		return mInterfaceUrl;
	}

	@Override
	public void httpResponse(ByteBuffer mResponseBytes, String mResponseEncoding, GJHttpBaseConnection mConnection, Object mObjectData) throws AbsException
	{
		try
		{
			String mResult = new String(mResponseBytes.array(), mResponseEncoding);
			// Only a body whose first character is '[' goes to mJsonArray. Anything else,
			// including a '[' after leading whitespace, is parsed as an object. A parse failure is
			// rethrown as AbsException.
			if (mResult.startsWith("["))
			{
				mJsonArray = new JSONArray(mResult);
			}
			else
			{
				mJsonObject = new JSONObject(mResult);
			}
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
