/*
 * POST packet that creates a team. The constructor fills the form parameters from the activation
 * ID, team name and recommender email, and getPostParams hands that set out. getPostEntity turns
 * whatever parameter set it is given into a UTF-8 URL-encoded form body. httpResponse parses the
 * JSON reply into the success, error-code and error-message fields.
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
 * 创建团队组包类
 */
public class HttpClientCreateTeamPacket extends HttpClientKDBasePostPacket
{
    //团队激活码ID
    public String mActivationID;

    //团队名称
    public String mTeamName;

    //介绍人邮箱
    public String mReferenceEmail;

    public String mTeamID;

    public boolean bSuccess;

    public int iErrorCode;

    public String mErrorMsg;

    /**
     * Holds the form fields; it is filled only in the constructor.
     */
    private HttpParameters mHttpParameters = new HttpParameters();

    public HttpClientCreateTeamPacket(String aCtivationID, String teamName, String rEferenceEmail)
    {
        mActivationID = aCtivationID;
        mTeamName = teamName;
        mReferenceEmail = rEferenceEmail;
        // The keys are the server's form field names: the activation ID goes under "x", and the
        // email under "recommenderEmail".
        mHttpParameters.put("x", mActivationID);
        mHttpParameters.put("teamName", teamName);
        mHttpParameters.put("recommenderEmail", rEferenceEmail);
    }

    @Override
    public String getBranchesInterface()
    {
        return "/team/create.json";
    }

    @Override
    public HttpEntity getPostEntity(Context act, HttpParameters params, GJProgressListener progressListener) throws UnsupportedEncodingException
    {
        // The body is built from the params argument, not from the field, so it reflects whatever
        // set the caller passes in.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (String key : params.keySet())
        {
            // Only the first value of each key is sent, so a key that holds two values contributes
            // a single pair.
            parameters.add(new BasicNameValuePair(key, params.getFirst(key)));
        }
        // The pairs are URL-encoded as UTF-8, for example teamName "A B" becomes teamName=A+B.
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
            JSONObject dataRetObj = new JSONObject(RetString);
            // "success" defaults to false and "errorCode" defaults to 0 when the key is absent.
            bSuccess = dataRetObj.optBoolean("success", false);
            iErrorCode = dataRetObj.optInt("errorCode", 0);
            if (bSuccess)
            {
                JSONObject dataObj = dataRetObj.optJSONObject("data");
            }
            else
            {
                // The error message is taken only when success is false and defaults to an empty
                // string.
                mErrorMsg = dataRetObj.optString("errorMessage", "");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // On a decoding or JSON failure the trace is printed and no field is updated.
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
