/*
 * POST request packet that builds its body from its own public fields in one of three forms.
 * Multipart mode sends text and file parts, a non-empty parametersJson sends that raw JSON, and
 * otherwise the parameters go as a URL-encoded form. The constructor flags decide whether
 * parameters are also exposed through getPostParams and whether multipart is used. The response is
 * parsed into mJsonArray or mJsonObject the same way the GET packet does.
 */
package com.melvenix.android.network;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.UtilClass.GJUrlEncodedFormEntity;
import com.melvenix.android.network.UtilClass.ProgressHttpEntityWrapper;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientKDCommonPostPacket extends HttpClientKDBasePostPacket
{
	public String			mInterfaceUrl		= "";
	/**
	 * Controls only getPostParams. The body is built from mHttpParameters whatever this is set to.
	 */
	public boolean			mOAuthParams		= true;
	public boolean			mMultipartEntity	= false;
	public HttpParameters	mHttpParameters		= new HttpParameters();
	public File				mCacheFile;
	public JSONObject		mJsonObject;
	public JSONArray		mJsonArray;
	/**
	 * When non-empty, this takes priority over mHttpParameters for the body in non-multipart mode.
	 */
	public String parametersJson="";
	public void setParametersJson(String json){
	    parametersJson=json;
	}
	
	/**
	 * Chooses the non-multipart body forms.
	 */
	public HttpClientKDCommonPostPacket(boolean OAuthParams)
	{
		this(OAuthParams, false);
	}

	public HttpClientKDCommonPostPacket(boolean OAuthParams, boolean MultipartEntity)
	{
		mOAuthParams = OAuthParams;
		mMultipartEntity = MultipartEntity;
	}

	@Override
	public File getCacheFile()
	{
		return mCacheFile;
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

	@Override
	public HttpEntity getPostEntity(Context mContext, HttpParameters mHttpParameters, GJProgressListener mGJProgressListener) throws UnsupportedEncodingException
	{
		HttpEntity mHttpEntity = null;
		if (mMultipartEntity)
		{
		    MultipartEntityBuilder mpebuilder=MultipartEntityBuilder.create();
		    
			mpebuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// UTF-8 is set here and again on each string and file part, so non-ASCII names and
			// values are encoded consistently.
			mpebuilder.setCharset(Charset.forName("UTF-8"));

			Hashtable<String, HttpParameters.FileParameter> mFilesHashtable = this.mHttpParameters.getFiles();
			if (mFilesHashtable != null)
			{
				for (String key : this.mHttpParameters.keySet())
				{
				    // Only the first value of each key is sent; additional values under the same
				    // key are dropped.
				    mpebuilder.addPart(key, new StringBody(this.mHttpParameters.getFirst(key),Charset.forName("utf-8")));
				}
			}

			for (String key : mFilesHashtable.keySet())
			{
				HttpParameters.FileParameter fileParameter = mFilesHashtable.get(key);
				// The part name is the parameter key, and the file name falls back to that key
				// when none is given. For example, key "avatar" with a null name uploads the file
				// under the name "avatar".
				mpebuilder.addPart(fileParameter.key,
				        new FileBody(new File(fileParameter.path), fileParameter.name == null ? fileParameter.key : fileParameter.name, fileParameter.fileType,"utf-8"
				                ));
			}
			
			// Wrapping the built entity lets the listener receive progress while the body is
			// written.
			mHttpEntity=new ProgressHttpEntityWrapper(mpebuilder.build(), mGJProgressListener);
		}
		else
		{
			// A JSON body replaces the form entirely, and its content type is application/json.
			if(!"".equals(parametersJson))
			{
			    StringEntity entity = new StringEntity(parametersJson,"utf-8");
			    entity.setContentEncoding("UTF-8");
			    entity.setContentType("application/json");  
			    mHttpEntity =entity;
			}else{
    			List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
    			for (String key : this.mHttpParameters.keySet())
    			{
    				// As in the multipart branch, each key contributes only its first value.
    				mNameValuePairs.add(new BasicNameValuePair(key, this.mHttpParameters.getFirst(key)));
    			}
    			GJUrlEncodedFormEntity mGJUrlEncodedFormEntity=new GJUrlEncodedFormEntity(mNameValuePairs,"utf-8",null);
    			mGJUrlEncodedFormEntity.setContentEncoding("utf-8");
    			mHttpEntity=mGJUrlEncodedFormEntity;
			}

		}

		return mHttpEntity;
	}

	@Override
	public HttpParameters getPostParams()
	{
		// With mOAuthParams false this returns null, while getPostEntity still builds the body
		// from the same parameters.
		if (mOAuthParams)
			return mHttpParameters;
		else
			return null;
	}

}
