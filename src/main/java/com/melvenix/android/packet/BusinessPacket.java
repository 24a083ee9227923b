/*
 * Static factory for request packets. Each method creates a GET, POST or download packet, sets its
 * interface path, fills its parameter set from the arguments and returns it without sending it.
 */
package com.melvenix.android.packet;

import com.melvenix.android.domain.Paging;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDDowmLoadPacket;
import com.melvenix.android.network.HttpClientKDOutSideDowmLoadPacket;

import oauth.signpost.http.HttpParameters;

public class BusinessPacket {
    /**
     * Private, so the class is used only through its static methods.
     */
    private BusinessPacket(){

    }

    /**
     * 获取接口的组包类
     * @param interfaceUrl
     * @param paging
     * @return
     */
    public static HttpClientKDCommonGetPacket friendsTimeline(String interfaceUrl,Paging paging){
        // The path is used exactly as given; paging can only add query parameters to it.
        HttpClientKDCommonGetPacket getPacket = new HttpClientKDCommonGetPacket();
        getPacket.mInterfaceUrl = interfaceUrl;
        if (paging != null) {
            // max_id and since_id are skipped when null or empty, and page and count are skipped
            // when -1. For example, page 2, count 20 and no IDs yields only page=2 and count=20.
            if (paging.getMaxId() != null && !"".equals(paging.getMaxId())) {
                getPacket.mHttpParameters.put("max_id", String.valueOf(paging.getMaxId()));
            }

            if (paging.getSinceId() != null && !"".equals(paging.getSinceId())) {
                getPacket.mHttpParameters.put("since_id", String.valueOf(paging.getSinceId()));
            }

            if (-1 != paging.getPage()) {
                getPacket.mHttpParameters.put("page", String.valueOf(paging.getPage()));
            }

            if (-1 != paging.getCount()) {
                getPacket.mHttpParameters.put("count", String.valueOf(paging.getCount()));
            }
        }
        return getPacket;
    }


    /**
     * 找回密码
     * @param email
     * @return
     */
    public static HttpClientKDCommonPostPacket emailFindPwd(String email){
        // Builds the same path and email field as HttpClientEmailFindPwdPacket, but through the
        // common POST packet.
        HttpClientKDCommonPostPacket post_packet = new HttpClientKDCommonPostPacket(true);
        post_packet.mHttpParameters.put("email", email);
        post_packet.mInterfaceUrl = "/public/email-find-passwd.json";
        return post_packet;
    }


    public static HttpClientKDCommonPostPacket statusesUploadInterface(String txtContent, double latitude,
                                                                       double longitude, String localAddress, HttpParameters.FileParameter uploadPicFile) {

        HttpClientKDCommonPostPacket post_packet = new HttpClientKDCommonPostPacket(false, true);
        post_packet.mHttpParameters.put("status", txtContent);
        // Both coordinates must be non-zero for either to be sent, so a position of (31.2, 0)
        // sends neither lat nor long.
        if (0 != latitude && 0 != longitude) {
            post_packet.mHttpParameters.put("lat", String.valueOf(latitude));
            post_packet.mHttpParameters.put("long", String.valueOf(longitude));
        }

        // address is left out when null. status is put without any check.
        if (null != localAddress) {
            post_packet.mHttpParameters.put("address", localAddress);
        }

        // The picture is registered under the key held by the file parameter itself.
        if (uploadPicFile != null) {
            post_packet.mHttpParameters.putFile(uploadPicFile.key, uploadPicFile);
        }
        // The path is set after the parameters; the packet only stores it.
        post_packet.mInterfaceUrl = "/statuses/upload.json";
        return post_packet;
    }



    public static HttpClientKDDowmLoadPacket downLoadKingDeeFile(String url,
                                                                           String targetFilePath) {
        // Only wraps the URL and the target path; no request is made here.
        return new HttpClientKDDowmLoadPacket(url, targetFilePath);
    }

    //下载域名外部的东西
    public static HttpClientKDOutSideDowmLoadPacket downLoadOutSideFile(String url,
                                                                           String targetFilePath) {
        return new HttpClientKDOutSideDowmLoadPacket(url, targetFilePath);
    }
}
