/*
 * Reposts a status by sending the text, the target id and a comment mode as a UTF-8 form body,
 * then builds a Status from the JSON reply. The caller sets the public fields before the request
 * is built, and getPostParams copies them into a map kept on the instance. Decode and parse errors
 * are rethrown as AbsException. mTag is not read anywhere in this class.
 */
package com.melvenix.android.packet;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.melvenix.android.domain.Status;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.UtilClass.GJUrlEncodedFormEntity;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientRepostPacket extends HttpClientKDBasePostPacket {

    /**
     * These four values are sent as "is_comment" through mIsComment; the default is
     * ISCOMMENT_KEY_NONE, sent as "0".
     */
    public static final int ISCOMMENT_KEY_NONE = 0;
    public static final int ISCOMMENT_KEY_NOW = 1;
    public static final int ISCOMMENT_KEY_ORG = 2;
    public static final int ISCOMMENT_KEY_BOTH = 3;
    public int mIsComment = ISCOMMENT_KEY_NONE;
    public Status mStatus;
    public String mText;
    public String mStatusID;
    /**
     * Kept across calls, so a text or id put by an earlier call stays when the field is later
     * empty.
     */
    private HttpParameters mHttpParameters = new HttpParameters();
    /**
     * Not read by this class.
     */
    public Object mTag;

    @Override
    public String getBranchesInterface() {
        return "/statuses/repost.json";
    }

    @Override
    public HttpParameters getPostParams() {
        if (!Utils.isEmptyString(mText))
            mHttpParameters.put("status", mText);
        if (!Utils.isEmptyString(mStatusID))
            mHttpParameters.put("id", mStatusID);

        // Always sent, e.g. ISCOMMENT_KEY_BOTH becomes "3".
        mHttpParameters.put("is_comment", String.valueOf(mIsComment));

        return mHttpParameters;
    }

    @Override
    public HttpEntity getPostEntity(Context context, HttpParameters postParams, GJProgressListener progressListener) throws UnsupportedEncodingException {
        List<NameValuePair> bodyNameValuePair = new ArrayList<NameValuePair>();
        // Only the first value of each key is sent.
        for (String key : postParams.keySet()) {
            bodyNameValuePair.add(new BasicNameValuePair(key, postParams.getFirst(key)));
        }
        GJUrlEncodedFormEntity httpEntity = new GJUrlEncodedFormEntity(bodyNameValuePair, "utf-8", null);
        httpEntity.setContentEncoding("utf-8");
        return httpEntity;
    }

    @Override
    public void httpResponse(ByteBuffer byteBuffer, String charsetName, GJHttpBaseConnection httpBaseConnection, Object responseObj) throws AbsException {
        try {
            String mResult = new String(byteBuffer.array(), charsetName);
            JSONObject jsonObject = new JSONObject(mResult);
            // The whole reply object goes to the Status constructor; a reply that is not a JSON
            // object ends in AbsException.
            mStatus = new Status(jsonObject);
        } catch (UnsupportedEncodingException e) {
            throw new AbsException(e);
        } catch (JSONException e) {
            throw new AbsException(e);
        }
    }

}
