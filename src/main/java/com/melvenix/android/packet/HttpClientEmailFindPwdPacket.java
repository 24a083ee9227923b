/*
 * POST packet for email password recovery. The email is put into the form parameters at
 * construction, getPostEntity encodes a given parameter set as a UTF-8 URL-encoded form, and
 * httpResponse reads success, errorMessage and errorCode from the JSON reply.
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

/**
 * 邮箱找回密码组包类
 */
public class HttpClientEmailFindPwdPacket extends HttpClientKDBasePostPacket
{
    public String mEmail;

    private HttpParameters mHttpParameters = new HttpParameters();

    public boolean bSuccess;

    public String mErrorMessage;

    public int iErrorCode;

    public HttpClientEmailFindPwdPacket(String email)
    {
        mEmail = email;
        // The email is the only form field this packet sends.
        mHttpParameters.put("email", mEmail);
    }

    @Override
    public String getBranchesInterface() {
        return "/public/email-find-passwd.json";
    }

    @Override
    public HttpEntity getPostEntity(Context act, HttpParameters params, GJProgressListener progressListener) throws UnsupportedEncodingException
    {
        // Works on the params argument, one pair per key.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (String key : params.keySet())
        {
            // getFirst drops any extra values stored under the same key.
            parameters.add(new BasicNameValuePair(key, params.getFirst(key)));
        }
        GJUrlEncodedFormEntity entity = new GJUrlEncodedFormEntity(parameters, "utf-8", null);
        entity.setContentEncoding("utf-8");
        return entity;
    }

    @Override
    public HttpParameters getPostParams()
    {
        return mHttpParameters;
    }

    @Override
    public void httpResponse(ByteBuffer byteBuffer, String charsetName, GJHttpBaseConnection httpconn, Object msgParam)
    {
        try
        {
            String RetString = new String(byteBuffer.array(), charsetName);

            // A body that is not a JSON object throws JSONException, which is caught below.
            JSONObject jsonObject = new JSONObject(RetString);

            //成功
            bSuccess = jsonObject.optBoolean("success", false);

            // Unlike the team packets, the message is read whatever the outcome, and is an empty
            // string when absent.
            mErrorMessage = jsonObject.optString("errorMessage", "");
            // Falls back to 0 when "errorCode" is missing or not a number.
            iErrorCode = jsonObject.optInt("errorCode", 0);
        }
        catch (UnsupportedEncodingException e)
        {
            // Failures are only printed, so bSuccess stays false on a fresh packet.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
