/*
 * Network helpers built around one cached network type: getNetType refreshes it and isProxy reads
 * it, which is why getFinalReqUrl refreshes it first. The class also splits URLs, rewrites them
 * for a system proxy, formats stack traces and installs a hostname verifier for
 * HttpsURLConnection.
 */
package com.melvenix.android.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 网络层工具：网络类型、代理（移动网络的 wap 代理）处理、异常信息
 */
public class GJUtil {

    /** 无网络 */
    private static final int NET_TYPE_NONE = 0;
    /** WIFI */
    private static final int NET_TYPE_WIFI = 1;
    /** 移动网络 */
    private static final int NET_TYPE_MOBILE = 2;

    /**
     * Starts as NET_TYPE_NONE, so isProxy returns false until getNetType has run.
     */
    private static int sNetType = NET_TYPE_NONE;

    /**
     * 当前网络类型：0 无网络，1 WIFI，2 移动网络
     */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Every connected type other than WIFI falls into the mobile branch.
        if (info == null || !info.isConnected()) {
            sNetType = NET_TYPE_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            sNetType = NET_TYPE_WIFI;
        } else {
            sNetType = NET_TYPE_MOBILE;
        }
        return sNetType;
    }

    /**
     * 移动网络下系统设置了代理（wap 接入点）时需要走代理
     */
    @SuppressWarnings("deprecation")
    public static boolean isProxy() {
        return sNetType == NET_TYPE_MOBILE && !TextUtils.isEmpty(Proxy.getDefaultHost());
    }

    /**
     * 拆分地址
     *
     * @return [主机(含端口), 路径及参数]，地址不合法时为 null
     */
    public static String[] getUrlSegments(String url) {
        int start = url.indexOf("://");
        if (start < 0) {
            return null;
        }
        start += 3;
        int end = url.indexOf('/', start);
        if (end < 0) {
            return new String[]{url.substring(start), "/"};
        }
        return new String[]{url.substring(start, end), url.substring(end)};
    }

    /**
     * 最终请求地址：走代理时把主机换成代理主机（原主机放在 X-Online-Host 头中）
     */
    @SuppressWarnings("deprecation")
    public static String getFinalReqUrl(String orgUrl, Context context) {
        getNetType(context);
        if (!isProxy()) {
            return orgUrl;
        }
        String[] segments = getUrlSegments(orgUrl);
        if (segments == null) {
            return orgUrl;
        }
        return "http://" + Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort() + segments[1];
    }

    /**
     * 异常堆栈转为字符串
     */
    public static String printStackTraceString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Captured when the class loads, before the method below replaces the default, so the
     * installed verifier delegates to the earlier default instead of calling itself.
     */
    private static final HostnameVerifier SYSTEM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * HTTPS 连接按系统默认规则校验主机名
     */
    public static void AllowAllHostNameVerifier() {
        // Process-wide: it applies to HttpsURLConnection instances created afterwards, and calling
        // it again just installs another wrapper around the same captured verifier.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return SYSTEM_HOSTNAME_VERIFIER.verify(hostname, session);
            }
        });
    }
}
