/*
 * Starts password recovery for a phone number by posting "mobile" and reading a JSON reply into
 * public fields. The parameter map is filled once in the constructor and returned unchanged by
 * getPostParams. getPostEntity turns it into a UTF-8 form body. errorCode is read on every reply;
 * the serial is read only on success and the error message only on failure.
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
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientPhoneFindPwdPacket extends HttpClientKDBasePostPacket{
	/**
	 * Stays false until a parsed reply reports success.
	 */
	public boolean bSuccess = false;
	public int iErrorCode = 0;
	public String mMobile;
	/**
	 * Unlike the other packets here, the raw reply text is kept in a public field.
	 */
	public String mResult;
	public String mErrorMsg;
	public String mSerial ;
	/**
	 * Filled in the constructor; assigning mMobile later does not change what is sent.
	 */
	private HttpParameters mHttpParameters = new HttpParameters();
	public HttpClientPhoneFindPwdPacket(String Mobile){
		mMobile = Mobile;
		mHttpParameters.put("mobile", mMobile);
	}
		
	
	@Override
	public String getBranchesInterface() {
		return "/public/mobile-find-passwd.json";
	}

	@Override
	public HttpParameters getPostParams() {
		return mHttpParameters;
	}

	@Override
	public HttpEntity getPostEntity(Context context, HttpParameters postParams,
	        GJProgressListener progressListener) throws UnsupportedEncodingException {
        //post请求
        List<NameValuePair> bodyNameValuePair = new ArrayList<NameValuePair>();
        // Only the first value of each key is sent.
        for (String key:postParams.keySet()){
            bodyNameValuePair.add(new BasicNameValuePair(key, postParams.getFirst(key)));
        }
        GJUrlEncodedFormEntity httpEntity = new GJUrlEncodedFormEntity(bodyNameValuePair, "utf-8", null);
        httpEntity.setContentEncoding("utf-8");
        return httpEntity;
	}


	@Override
	public void httpResponse(ByteBuffer byteBuffer, String charsetName,
			GJHttpBaseConnection httpBaseConnection, Object responseObj) {
		try {
			mResult = new String(byteBuffer.array(),charsetName);
			JSONObject object = new JSONObject(mResult);
			// Missing fields take the given defaults, so a reply without "success" counts as a
			// failure with code 0.
			bSuccess = object.optBoolean("success",false);
			iErrorCode = object.optInt("errorCode", 0);
			if (bSuccess){
				JSONObject object2 = object.optJSONObject("data");
				// mSerial is "" when "data" has no "serial".
				mSerial = object2.optString("serial","");
			}else{
				// Read only on failure, so mErrorMsg stays null after a successful reply.
				mErrorMsg = object.optString("errorMessage", "");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
