/*
 * Posts a form to an endpoint chosen by the caller once a chain of upload packets has succeeded,
 * sending the collected upload ids as "photoId". onSuccessPrePacket walks backwards through the
 * chain, restores first-to-last order and joins the ids into mFileIds. getPostParams then adds
 * that string to the public parameter map, which the caller may also fill. The reply is kept as a
 * JSONArray or a JSONObject depending on its first character, and decode or parse errors are
 * rethrown as AbsException.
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
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientPicSignPacket extends HttpClientKDBasePostPacket {

    public String photoId;
    /**
     * Upload ids in chain order. Each onSuccessPrePacket call appends to it rather than replacing
     * it.
     */
    public ArrayList<String> mUploadIDs;
    public String mFileIds;
    public String remark;
    public String featurename;
    public String featurenamedetail;

    /**
     * Returned as the endpoint by getBranchesInterface; empty unless the caller sets it.
     */
    public String mInterfaceUrl = "";
    /**
     * Public so callers can add their own form fields; getPostParams adds "photoId" to the same
     * map.
     */
    public HttpParameters mHttpParameters = new HttpParameters();
    public JSONObject mJsonObject;
    public JSONArray mJsonArray;
    public double org_latitude;  //原始纬度
    public double org_longitude;  //原始经度
    public double latitude; //转换后纬度
    public double longitude;  //转换后经度
    public String clockInType;

    public HttpClientPicSignPacket() {
        super();
        mUploadIDs = new ArrayList<String>();
    }

    @Override
    public void onSuccessPrePacket(GJHttpBasePacket prePacket) {
        ArrayList<String> tempArrayList = new ArrayList<String>();
        GJHttpBasePacket basePacket = prePacket;
        while (basePacket != null) {
            // Every packet in the chain is cast to HttpClientMultipartUploadPacket, so any other
            // type throws ClassCastException. Inserting at index 0 while walking back reverses the
            // order: for chain A→B→C with prePacket C, the list ends as A, B, C.
            tempArrayList.add(0, ((HttpClientMultipartUploadPacket) basePacket).mID);
            basePacket = basePacket.getPreBasePacket();
        }
        mUploadIDs.addAll(tempArrayList);
        createFileIds();
    }

    public void createFileIds() {
        // Each id gets a trailing comma, so ids "7" and "9" give "7,9,". An empty list gives "",
        // and getPostParams then leaves "photoId" out.
        StringBuffer fileIds = new StringBuffer();
        for (String id : mUploadIDs) {
            fileIds.append(id);
            fileIds.append(",");
        }
        mFileIds = fileIds.toString();
    }

    @Override
    public void onFailPrePacket(GJHttpBasePacket prePacket, AbsException exception) {
        super.onFailPrePacket(prePacket, exception);
    }

    @Override
    public String getBranchesInterface() {
        return mInterfaceUrl;
    }

    @Override
    public HttpParameters getPostParams() {
        // Added only when ids exist; since the map persists across calls, an earlier "photoId"
        // stays in it.
        if (!Utils.isEmptyString(mFileIds))
            mHttpParameters.put("photoId", mFileIds);
        return mHttpParameters;
    }

    @Override
    public HttpEntity getPostEntity(Context context, HttpParameters postParams,
                                    GJProgressListener progressListener) throws UnsupportedEncodingException {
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
    public void httpResponse(ByteBuffer byteBuffer, String charsetName,
                             GJHttpBaseConnection httpBaseConnection, Object responseObj)
            throws AbsException {
        try {
            String mResult = new String(byteBuffer.array(), charsetName);
            // No trimming is done, so a reply such as " [1]" goes to the JSONObject branch, fails
            // to parse and becomes an AbsException.
            if (mResult.startsWith("[")) {
                mJsonArray = new JSONArray(mResult);
            } else {
                mJsonObject = new JSONObject(mResult);
            }
        } catch (UnsupportedEncodingException e) {
            throw new AbsException(e);
        } catch (JSONException e) {
            throw new AbsException(e);
        }
    }

}
