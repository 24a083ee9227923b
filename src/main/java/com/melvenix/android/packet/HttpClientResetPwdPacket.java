/*
 * Sends a password reset as a UTF-8 URL-encoded form POST to "/public/reset-passwd.json" and reads
 * the JSON reply into public result fields. The constructor loads the new password, serial and
 * token into a private parameter map, and getPostParams hands out that same map. getPostEntity
 * turns whatever map it is given into form pairs. httpResponse then sets bSuccess, mErrorMessage
 * and iErrorCode from the reply.
 */
package com.melvenix.android.packet;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.UtilClass.GJUrlEncodedFormEntity;
import com.melvenix.android.network.base.GJHttpBaseConnection;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientResetPwdPacket extends HttpClientKDBasePostPacket {

	/**
	 * Filled once in the constructor, so changing mNewPwd, mSerial or mToken afterwards does not
	 * change what getPostParams returns.
	 */
	private HttpParameters mHttpParameters = new HttpParameters();
	public String mNewPwd;
	public String mSerial;
	public String mToken;
	
	/**
	 * Until httpResponse parses a reply these stay false, null and 0. After a successful parse
	 * mErrorMessage is at least "".
	 */
	public boolean bSuccess;
	public String mErrorMessage;
	public int iErrorCode;
	public HttpClientResetPwdPacket(String newpwd,String serial,String token) {
		super();
		mNewPwd=newpwd;
		mSerial=serial;
		mToken=token;
		mHttpParameters.put("password", mNewPwd);
		mHttpParameters.put("serial", mSerial);
		mHttpParameters.put("token", mToken);
	}
	
	@Override
	public String getBranchesInterface() {
		return "/public/reset-passwd.json";
	}

	
	@Override
	public HttpEntity getPostEntity(Context mContext,HttpParameters appendHttpParameters,GJProgressListener mGJProgressListener)throws UnsupportedEncodingException {
		List<NameValuePair> m=new ArrayList<NameValuePair>();
		Set<String> set=appendHttpParameters.keySet();
		Iterator<String> iter=set.iterator();
		while(iter.hasNext()){
			String key=iter.next();
			// Only the first value of each key is sent, so extra values under a repeated key are
			// dropped.
			m.add(new BasicNameValuePair(key, appendHttpParameters.getFirst(key)));
		}
		GJUrlEncodedFormEntity mGJUrlEncodedFormEntity=new GJUrlEncodedFormEntity(m,"utf-8",null);
		mGJUrlEncodedFormEntity.setContentEncoding("utf-8");
		return mGJUrlEncodedFormEntity;
	}
	@Override
	public HttpParameters getPostParams() {
		return mHttpParameters;
	}

	@Override
	public void httpResponse(ByteBuffer responseBytes, String mEncoding,
			GJHttpBaseConnection mGJHttpBaseConnection, Object mTag) {
		try {
			String mResult = new String(responseBytes.array(), mEncoding);
			JSONObject obj = new JSONObject(mResult);
			// Missing keys fall back to defaults: an absent "success" reads as false, an absent
			// "errorCode" as 0 and an absent "errorMessage" as "".
			bSuccess=obj.optBoolean("success",false);
			mErrorMessage=obj.optString("errorMessage", "");
			iErrorCode=obj.optInt("errorCode", 0);
			
		} catch (UnsupportedEncodingException e) {
			// On a bad encoding or bad JSON only a stack trace is printed, and the result fields
			// keep whatever values they held before.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
