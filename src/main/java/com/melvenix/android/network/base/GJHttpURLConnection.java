/*
 * Adapts a java.net HttpURLConnection to the GJHttpBaseConnection contract used by GJHttpEngine.
 * The constructor only creates the connection object. A GJHttpURLConnectionPacket then fills the
 * request headers through initRequestData, the method and timeouts are set, and sendOutputData
 * hands the body to GJHttpURLConnectionHelper. recInputData streams the response into the packet's
 * cache file or into the engine's buffer while it reports progress, then copies the session cookie
 * back into the packet. Disconnect clears the connection field; after that, only connect and
 * disconnect cope with the missing connection.
 */
package com.melvenix.android.network.base;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.network.GJHttpEngine;
import com.melvenix.android.network.UtilClass.GJHttpURLConnectionHelper;
import com.melvenix.android.network.util.GJFileUtil;
import com.melvenix.android.network.util.GJUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class GJHttpURLConnection extends GJHttpBaseConnection {

    private HttpURLConnection mHttpURLConnection;

    /**
     * openConnection creates the connection object but sends nothing until connect or the first
     * stream or response call. When SSL is set, GJUtil.AllowAllHostNameVerifier runs before the
     * connection is opened. With https true the result is cast to HttpsURLConnection, and that
     * cast throws ClassCastException for a non-https URL.
     */
    public GJHttpURLConnection(URL url, boolean SSL, boolean https) throws IOException {
        mRequestUrl = url;
        if (SSL)
            GJUtil.AllowAllHostNameVerifier();

        if (https) {
            mHttpURLConnection = (HttpsURLConnection) mRequestUrl.openConnection();
        } else
            mHttpURLConnection = (HttpURLConnection) mRequestUrl.openConnection();

    }

    public HttpURLConnection getmHttpURLConnection() {
        return mHttpURLConnection;
    }

    @Override
    public void initRequestData(GJHttpBasePacket httpPacket) {
        // The request headers come from the packet, so the packet must be a
        // GJHttpURLConnectionPacket or this cast throws.
        GJHttpURLConnectionPacket packetURLConnection = ((GJHttpURLConnectionPacket) httpPacket);
        packetURLConnection.initRequestProperty(mRequestUrl, this);

    }

    @Override
    public void setConnectTimeout(int timeOut) {
        mHttpURLConnection.setConnectTimeout(timeOut);
    }

    @Override
    public void setReadTimeout(int timeOut) {
        mHttpURLConnection.setReadTimeout(timeOut);

    }

    @Override
    public void setRequestMethod(GJOutPacket.Method method) throws ProtocolException {
        // POST turns on output so a body can be written, and it disables caching. Any other value,
        // including null, falls back to GET.
        if (GJOutPacket.Method.POST == method) {
            mHttpURLConnection.setDoOutput(true);
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setUseCaches(false);
            mHttpURLConnection.setRequestMethod(GJOutPacket.Method.POST.getVaule());
        } else {
            mHttpURLConnection.setRequestMethod(GJOutPacket.Method.GET.getVaule());

        }
    }

    @Override
    public GJOutPacket.Method getMethod() {
        // This uses the enum's built-in valueOf(String), which maps the connection's method name
        // "GET" or "POST" to the matching constant.
        return GJOutPacket.Method.valueOf(mHttpURLConnection.getRequestMethod());
    }

    @Override
    public List<String> getSession() {
        List<String> list = new ArrayList<String>();
        // When a response sends several Set-Cookie headers, getHeaderField returns only the last
        // one.
        String cookieValue = mHttpURLConnection.getHeaderField("Set-Cookie");

        if (cookieValue != null) {
            // Keeps only the text before the first semicolon, which drops the cookie attributes.
            // For example, "JSESSIONID=ab12; Path=/" becomes "JSESSIONID=ab12".
            String sessionId = cookieValue.substring(0, cookieValue.indexOf(";"));
            list.add(sessionId);

        }
        return list;
    }

    @Override
    public List<String> getCookieValue() {
        return getHeaderField("Set-Cookie");
    }

    /**
     * No parameters are prepared here, because for this connection type sendOutputData writes the
     * whole body.
     */
    @Override
    public void initRequestParams(Context context, GJHttpBasePacket httpPacket, GJHttpEngine engine) throws IOException {
    }

    @Override
    public void sendOutputData(Context context, GJHttpBasePacket httpPacket, GJHttpEngine engine) throws IOException {
        GJHttpURLConnectionPacket httpPacketURLConnection = (GJHttpURLConnectionPacket) httpPacket;
        GJHttpURLConnectionHelper.writeDataToOutputStream(context, mHttpURLConnection, httpPacketURLConnection, engine);
    }

    @Override
    public String recInputData(Context context, GJHttpBasePacket httpPacket, GJHttpEngine engine) throws IOException {
        // getInputStream throws an IOException for error status codes, so this path only handles
        // successful responses. getErrorMsg reads the error body.
        InputStream recInputStream = mHttpURLConnection.getInputStream();
        if (recInputStream == null) {
            throw new IOException("NO RESPONSE DATA");
        }
        InputStream inputStream = transformInputStreamByEncoding(recInputStream, getResponseEncoding(httpPacket));
        // getContentLength returns -1 when the length is unknown, and that -1 is passed to
        // updateProgress as the total.
        long sum = mHttpURLConnection.getContentLength();
        byte[] buffer = new byte[7168];
        int len, hasRec = 0;
        File cacheFile = httpPacket.getCacheFile();
        // The cache file is used only when one is set and GJFileUtil.createFile reports success.
        // Otherwise the bytes go to the engine's in-memory buffer.
        if (cacheFile != null && GJFileUtil.createFile(cacheFile.getAbsolutePath())) {
            FileOutputStream fos = new FileOutputStream(cacheFile);

            while ((len = inputStream.read(buffer)) != -1) {
                // Cancellation is checked before each chunk is stored. A cancelled download
                // therefore keeps only the earlier chunks and returns an empty string.
                if (engine.isCancelled()) {
                    fos.close();
                    return "";
                }

                hasRec += len;
                fos.write(buffer, 0, len);
                // Progress counts the bytes read from the decoded stream. For example, chunks of
                // 7168, 7168 and 500 bytes report 7168, 14336 and 14836 against sum.
                engine.updateProgress(hasRec, sum, true);
            }

            fos.flush();
            fos.close();

        } else {
            while ((len = inputStream.read(buffer)) != -1) {
                if (engine.isCancelled()) {
                    return "";
                }
                hasRec += len;
                engine.putByteToBufer(buffer, 0, len);
                engine.updateProgress(hasRec, sum, true);

            }

        }

        // The session cookie is captured only after the whole body has been read. It is copied
        // into the packet, and initRequestProperty sends it as the Cookie header on the packet's
        // next request.
        List<String> session = getSession();
        if (session != null && session.size() > 0) {
            ((GJHttpURLConnectionPacket) httpPacket).setSession(session.get(0));
        }
        inputStream.close();
        recInputStream.close();
        // The result is always an empty string, because the data is delivered through the cache
        // file or the engine buffer.
        return "";

    }

    @Override
    public void connect() throws IOException {
        if (mHttpURLConnection != null) {
            mHttpURLConnection.connect();
        }
    }

    @Override
    public void disconnect() {
        if (mHttpURLConnection != null) {
            mHttpURLConnection.disconnect();
            // Clearing the field makes repeated disconnect calls harmless.
            mHttpURLConnection = null;
        }
    }

    @Override
    public String getReasonPhrase() throws IOException {
        return mHttpURLConnection.getResponseMessage();
    }

    @Override
    public int getStatusCode() throws IOException {
        return mHttpURLConnection.getResponseCode();
    }

    @Override
    public String getResponseEncoding(GJHttpBasePacket httpPacket) {
        // getContentEncoding reads the Content-Encoding header. Only when that header is absent is
        // the charset taken from Content-Type, with utf-8 as the default.
        String result = mHttpURLConnection.getContentEncoding();
        if (result == null) {
            result = "utf-8";
            String contentType = mHttpURLConnection.getContentType();
            if (!TextUtils.isEmpty(contentType)) {
                // Everything after the first '=' is taken: "text/html; charset=GBK" yields "GBK".
                // A Content-Type with no '=', or with nothing after it, keeps utf-8.
                int index = contentType.indexOf("=");
                if (index >= 0 && contentType.length() > index + 1)
                    result = contentType.substring(index + 1);
            }
        }

        return result;
    }

    /**
     * 设置url connection 是否允许用户交互
     */
    public void setAllowUserInteraction(boolean userInteraction) {
        mHttpURLConnection.setAllowUserInteraction(userInteraction);
    }

    public List<String> getHeaderField(String name) {
        List<String> list = new ArrayList<String>();
        String value = mHttpURLConnection.getHeaderField(name);
        if (value != null)
            list.add(value);
        return list;
    }

    public void setRequestProperty(String field, String value) {
        mHttpURLConnection.setRequestProperty(field, value);
    }

    @Override
    public InputStream getContent() throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = mHttpURLConnection.getInputStream();
        } catch (IOException e) {
            // getInputStream throws for error status codes, so the error body is returned instead.
            // getErrorStream returns null when there is no error body.
            inputStream = mHttpURLConnection.getErrorStream();
        }
        return inputStream;
    }

    @Override
    public InputStream getMessagePayload() throws IOException {
        return null;
    }

    @Override
    public String getContentType() {
        // This reads the request's Content-Type property as set by initRequestProperty, not the
        // response header.
        return mHttpURLConnection.getRequestProperty("Content-Type");
    }

    @Override
    public Object unwrapRequest() {
        return mHttpURLConnection;
    }

    @Override
    public Object unwrapResponse() {
        return mHttpURLConnection;
    }

    @Override
    public void setHeader(String name, String value) {
        mHttpURLConnection.setRequestProperty(name, value);
    }

    @Override
    public String getHeader(String name) {
        return mHttpURLConnection.getRequestProperty(name);
    }

    @Override
    public Map<String, String> getAllHeaders() {
        // HttpURLConnection refuses to read request properties once it is connected, so this only
        // works before connect.
        final Map<String, List<String>> origHeaders = mHttpURLConnection.getRequestProperties();
        final Map<String, String> headers = new HashMap<String, String>(origHeaders.size());
        for (final String name : origHeaders.keySet()) {
            final List<String> values = origHeaders.get(name);
            if (!values.isEmpty()) {
                // Header had at least one value. Use only the first one.
                headers.put(name, values.get(0));
            }
        }
        return headers;
    }

    @Override
    public void setRequestUrl(String url) {
        try {
            // Only the stored URL changes; the connection opened in the constructor keeps its
            // original target. A malformed string leaves the old URL in place.
            mRequestUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getErrorMsg() {

        byte[] buffer = new byte[7168];

        String msg = "";

        // This is null when the server sent no error body, and the method then returns an empty
        // message.
        InputStream inputStream = mHttpURLConnection.getErrorStream();
        if (inputStream == null) {
            return msg;
        }
        try {

            ByteBuffer tmpBufer = ByteBuffer.allocate(8192);

            int len = 0;

            while ((len = inputStream.read(buffer)) != -1) {

                // When a chunk does not fit, the buffer grows by four times the chunk size. For
                // example, capacity 8192 at position 7000 with a 7168-byte read grows to 8192 +
                // 28672 = 36864, and the 7000 stored bytes are copied over.
                if (tmpBufer.remaining() < len) {
                    ByteBuffer newBuffer = ByteBuffer.allocate(tmpBufer.capacity() + (len << 2));
                    newBuffer.put(tmpBufer.array(), 0, tmpBufer.position());
                    tmpBufer = newBuffer;
                }

                tmpBufer.put(buffer, 0, len);

            }
            // The whole backing array is decoded with the platform default charset. The unwritten
            // zero bytes at its end become characters below a space, so the trim below removes
            // them.
            msg = new String(tmpBufer.array());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return msg.trim();
    }

}
