/*
 * Requests an OAuth access token with a username and password in xAuth form fields. getPostParams
 * builds four fields, and getPostEntity URL-encodes whatever parameter map it is given.
 * httpResponse splits the form-encoded reply into a token and a secret. The source field is fixed
 * at construction from the configured consumer key, and the network type is always the empty
 * string.
 */
package com.melvenix.android.packet;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.UtilClass.GJUrlEncodedFormEntity;
import com.melvenix.android.network.base.GJHttpBaseConnection;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oauth.signpost.http.HttpParameters;

public class HttpClientOauthPacket extends HttpClientKDBasePostPacket {
    public String mOauthToken;
    public String mPassWord;
    public String mSource;
    public String mTokenSecret;
    public String mUserName;

    public HttpClientOauthPacket(String mUserName, String mPassWord) {
        this.mUserName = mUserName;
        this.mPassWord = mPassWord;
        // Read once here, so later changes to the configuration do not affect this instance.
        this.mSource = MelvenixConfiguration.CONSUMER_KEY;
    }

    @Override
    public String getNetWorkType() {
        // Always empty, with no fallback to the base class.
        return "";
    }

    @Override
    public String getBranchesInterface() {
        return "/oauth/access_token";
    }

    @Override
    public HttpParameters getPostParams() {
        HttpParameters parameters = new HttpParameters();
        parameters.put("x_auth_username", mUserName);
        parameters.put("x_auth_password", mPassWord);
        parameters.put("x_auth_mode", "client_auth");
        parameters.put("source", mSource);
        return parameters;
    }

    @Override
    public HttpEntity getPostEntity(Context context, HttpParameters params, GJProgressListener progressListener) throws UnsupportedEncodingException {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        Set<String> keys = params.keySet();
        // Only the first value of each key is sent; any further values for the same key are
        // dropped.
        for (String key : keys) formparams.add(new BasicNameValuePair(key, params.getFirst(key)));
        GJUrlEncodedFormEntity entity = new GJUrlEncodedFormEntity(formparams, "utf-8", null);
        entity.setContentEncoding("utf-8");
        return entity;
    }

    @Override
    public void httpResponse(ByteBuffer byteBuffer, String charsetName, GJHttpBaseConnection httpBaseConnection, Object responseObj) {
        try {
            String mResult = new String(byteBuffer.array(), charsetName);
            // The token pair must come first and the secret pair second. For example,
            // "oauth_token=abc&oauth_token_secret=def" gives mOauthToken "abc" and mTokenSecret
            // "def". A value containing '=' keeps only its first piece, so "k=b=c" yields "b".
            // Fewer than two pairs, or a pair without '=', throws ArrayIndexOutOfBoundsException,
            // which this catch does not handle.
            String retStrings[] = mResult.split("&");
            mOauthToken = retStrings[0].split("=")[1].trim();
            mTokenSecret = retStrings[1].split("=")[1].trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


}
