/*
 * GET packet for the address-book file. It exposes a local File through getCacheFile, sends no
 * query parameters and does nothing with the response body in httpResponse.
 */
package com.melvenix.android.packet;

import com.melvenix.android.network.HttpClientKDBaseGetPacket;
import com.melvenix.android.network.base.GJHttpBaseConnection;

import java.io.File;
import java.nio.ByteBuffer;

import oauth.signpost.http.HttpParameters;

public class HttpClientDownLoadAddressPacket extends HttpClientKDBaseGetPacket
{
    public File mFile;

    public HttpClientDownLoadAddressPacket(String urlString)
    {
        super();
        // The argument is treated as a local file path and wrapped in a File; no URL is built from
        // it.
        mFile = new File(urlString);
    }

    @Override
    public File getCacheFile() {
        return mFile;
    }

    @Override
    public String getBranchesInterface() {
        return  "/addressbook/address.json";
    }

    @Override
    public void httpResponse(ByteBuffer byteBuffer, String charsetName,
                             GJHttpBaseConnection httpconn, Object msgParam) {
    }

    @Override
    public HttpParameters getUrlParams() {
        // No query parameters: null is returned, not an empty set.
        return null;
    }
}
