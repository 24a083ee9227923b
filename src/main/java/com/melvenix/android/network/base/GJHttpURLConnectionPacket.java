/*
 * Base packet for requests sent over GJHttpURLConnection. It holds the session cookie captured
 * from the last response and writes the standard request headers onto the connection.
 * GJHttpURLConnection.initRequestData calls initRequestProperty before sending, and recInputData
 * later calls setSession, so the cookie flows from one response into the next request.
 */
package com.melvenix.android.network.base;

import android.content.Context;

import com.melvenix.android.network.util.GJUtil;

import java.net.URL;

import oauth.signpost.http.HttpParameters;

/**
 * 使用URlConnection 实现http 网络请求时，用到的数据包
 */
public abstract class GJHttpURLConnectionPacket extends GJHttpBasePacket {

    public static final String BOUNDARY = "------------------------7dc2fd5c0894";

    private String session;

    public GJHttpURLConnectionPacket() {

    }

    public void setSession(String se) {
        // A null or unchanged value is ignored, so a response without Set-Cookie keeps the earlier
        // session.
        if (se != null && !se.equals(session)) {
            session = se;
        }
    }

    public String getSession() {
        return session;
    }

    public HttpParameters getFinalPostParams(Context context, HttpParameters parameters) {
        return parameters;
    }

    public void initRequestProperty(URL url, GJHttpURLConnection httpURLConnection) {
        if (GJUtil.isProxy()) {
            String[] urls = GJUtil.getUrlSegments(url.toString());
            if (urls != null) {
                httpURLConnection.setRequestProperty("X-Online-Host", urls[0]);
            }
        }
        String session = getSession();
        if (session != null) {
            httpURLConnection.setRequestProperty("Cookie", session);
        }
        httpURLConnection.setRequestProperty("Content-Type", getRequestContentType());
        httpURLConnection.setRequestProperty("Connection", "Keep-close");
        httpURLConnection.setRequestProperty("Charset", getRequestEncoding());
    }

    public String getRequestContentType() {
        return "application/x-www-form-urlencoded";
    }

}
