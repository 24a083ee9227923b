/*
 * GET packet for an address-book request whose path is built from a user ID; it supplies no query
 * parameters.
 */
package com.melvenix.android.packet;

import com.melvenix.android.network.HttpClientKDBaseGetPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

public class HttpClientAddressBookPacket extends HttpClientKDBaseGetPacket
{
    public String mUserID;

    public HttpClientAddressBookPacket(String userID)
    {
        super();
        mUserID = userID;
    }
    @Override
    public String getBranchesInterface() {
        // The ID is formatted into the path as it stands: "42" gives /addressbook/42.json, and a
        // null ID gives /addressbook/null.json.
        return  String.format("/addressbook/%s.json", mUserID);
    }

    @Override
    public void httpResponse(ByteBuffer byteBuffer, String charsetName,
                             GJHttpBaseConnection httpconn, Object msgParam) {
        try {
            String RetString = new String(byteBuffer.array(), charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpParameters getUrlParams() {
        // Returns null rather than an empty HttpParameters.
        return null;
    }
}
