/*
 * Contract for an outgoing request: its URL, HTTP method, timeouts, a hook that applies headers to
 * a GJHttpBaseConnection, and a string key that can be produced and restored.
 */
package com.melvenix.android.network.base;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 包数据接口
 * 
 */
public interface GJOutPacket {

    /**
     * @return url
     */
    abstract public String getRequestUrl() throws MalformedURLException;

    public static enum Method {
        /**
         * Each constant carries its HTTP method name, which GJHttpURLConnection passes to
         * setRequestMethod.
         */
        GET("GET"), POST("POST");
        private String value;

        private Method(String value) {
            this.value = value;
        }

        public String getVaule() {
            return value;
        }

        /**
         * Maps numeric codes to methods: 0 is GET, 1 is POST, and any other number falls back to
         * GET.
         */
        public static Method valueOf(int value) {
            Method method;
            switch (value) {
            case 0:
                method = GET;
                break;
            case 1:
                method = POST;
                break;
            default:
                method = GET;
                break;
            }
            return method;
        }

    }

    /**
     * @return HTTPMETHOD POST 或者 GET
     */
    public abstract Method getMethod();

    public abstract boolean setRequestProperty(GJHttpBaseConnection httpConnection) throws SocketTimeoutException,
            IOException;

    public abstract String toKeyString();

    public abstract boolean restoreKey(String key);

    public int getConnectTimeout();

    public int getReadTimeOut();
}
