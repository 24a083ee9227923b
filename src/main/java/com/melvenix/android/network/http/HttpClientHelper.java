/*
 * Builds and caches shared HttpClient instances from the httpclientandroidlib library. Two clients
 * are kept in static fields: one built with the custom SSL socket factory, and one with the
 * builder's default SSL setup. Each is created on first request under the class lock and then
 * reused. The user agent is fetched from AndroidUtils once and cached for both clients.
 */
package com.melvenix.android.network.http;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.conn.ssl.SSLConnectionSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.SSLContexts;
import ch.boye.httpclientandroidlib.conn.ssl.TrustStrategy;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;

import com.melvenix.android.util.AndroidUtils;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

public class HttpClientHelper {

    private static HttpClient defaultHttpClient;

    private static HttpClient httpClient;

    private static String userAgent;

    private static int DEFAULT_HOST_CONNECTIONS = 10;

    private static int DEFAULT_MAX_CONNECTIONS = 100;

    private static int DEFAULT_SOCKET_BUFFER_SIZE = 1024;

    static final private int SOCKET_TIMEOUT = 45 * 1000;

    static final private int CONNECTION_TIMEOUT = 20 * 1000;

    private HttpClientHelper() {

    }

    /**
     * Synchronized so that the lookup runs once; later calls return the cached string.
     */
    synchronized public static String getUserAgent() {
        if (userAgent == null) {
            userAgent = AndroidUtils.getUserAgent();
        }
        return userAgent;
    }

    public static HttpClient getHttpClient() {
        return getDefaultHttpClient(false);
    }

    /**
     * 只在测试环境下才需要不对https证书验证
     */
    public static HttpClient getTestHttpClient() {
        return getDefaultHttpClient(true);
    }

    /**
     * 创建HttpClient对象
     * */
    public static HttpClient createCloseableHttpClient(String userAgent, boolean isTrustAll) {
        // Builds a RequestConfig with every value left at its default.
        RequestConfig requestConfig = RequestConfig.custom().build();
        // This strategy accepts every certificate chain. Combined with ALLOW_ALL_HOSTNAME_VERIFIER
        // below, the resulting factory checks neither certificates nor host names.
        TrustStrategy acceptingTrustStrategy = new TrustStrategy() {
            @Override
            public boolean isTrusted(X509Certificate[] certificate, String authType) {
                return true;
            }
        };
        SSLContext sslc = null;
        try {
            sslc = SSLContexts.custom().loadTrustMaterial(null, acceptingTrustStrategy).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SSLConnectionSocketFactory sslsf;
        sslsf = new SSLConnectionSocketFactory(sslc, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        // The pool allows 10 connections in total and 3 per route.
        HttpClientBuilder httpclient = HttpClients.custom().setMaxConnTotal(10).setMaxConnPerRoute(3);
        // The custom SSL factory is installed only when isTrustAll is true. Otherwise the
        // builder's own SSL setup is used, even though the context above is still built.
        if (isTrustAll) {
            httpclient.setSSLSocketFactory(sslsf);
        }
        httpclient.setDefaultRequestConfig(requestConfig).setUserAgent(userAgent);
        return httpclient.build();
    }

    /**
     * param isTrustAll 测试的时候应该传true
     */
    synchronized public static HttpClient getDefaultHttpClient(boolean isTrustAll) {
        // Each flag value has its own cached field, so asking for one kind never returns the
        // other. Synchronization keeps concurrent first calls from creating two instances.
        if (isTrustAll) {
            if (httpClient == null) {
                httpClient = createCloseableHttpClient(getUserAgent(), true);
            }
            return httpClient;
        }
        if (defaultHttpClient == null) {
            defaultHttpClient = createCloseableHttpClient(getUserAgent(), isTrustAll);
        }
        return defaultHttpClient;
    }
}
