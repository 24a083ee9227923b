/*
 * Wraps one shared OkHttpClient behind a lazily created singleton. A common header map, guarded by
 * its own lock, is copied into each request that buildRequest makes. synchRequest buffers the
 * whole body into an HttpResponse, downLoadFiel hands back an open stream, and sendFile posts
 * multipart data using only the headers passed to it.
 */
package com.dornemex.eas.eclite.support.net.okHttp;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于 okhttp 的网络请求模块（单例）：HttpRemoter 的所有请求、文件下载、消息文件上传都经由此处发送。
 * 通过 addHeads 设置的请求头会带在之后的每个请求上，直到 clearHeads。
 */
public class OkHttpModle {

    /**
     * Given in seconds and used for the connect, read and write timeouts alike.
     */
    private static final int TIME_OUT = 60;

    /**
     * volatile so that the double-checked lock in getSingleton hands other threads a fully built
     * instance.
     */
    private static volatile OkHttpModle singleton;

    private final OkHttpClient mOkHttpClient;
    /**
     * Shared across threads; every read and write locks on the map itself.
     */
    private final Map<String, String> mHeads = new HashMap<String, String>();

    private OkHttpModle() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpModle getSingleton() {
        if (singleton == null) {
            synchronized (OkHttpModle.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two clients.
                if (singleton == null) {
                    singleton = new OkHttpModle();
                }
            }
        }
        return singleton;
    }

    /**
     * 添加请求头（同名覆盖）
     */
    public void addHeads(String name, String value) {
        // A null name or value is dropped silently, so the map never holds a null for getHeaders
        // to pass on.
        if (name == null || value == null) {
            return;
        }
        synchronized (mHeads) {
            mHeads.put(name, value);
        }
    }

    /**
     * 清空请求头
     */
    public void clearHeads() {
        synchronized (mHeads) {
            mHeads.clear();
        }
    }

    private Headers getHeaders() {
        synchronized (mHeads) {
            // Headers.of copies the map into an immutable Headers while holding the lock, so later
            // addHeads or clearHeads calls do not change requests already built.
            return Headers.of(mHeads);
        }
    }

    /**
     * 按 HttpRequest 组装 okhttp 请求：GET，或 POST 表单 / POST JSON
     */
    private Request buildRequest(HttpRequest httpRequest) {
        Request.Builder builder = new Request.Builder().url(httpRequest.getUrl()).headers(getHeaders());
        // GET ignores any JSON or form data. For any other method, the post way chooses between a
        // JSON body and a form body.
        if (httpRequest.getMethed() == HttpRequest.Methed.GET) {
            builder.get();
        } else if (httpRequest.getPostWay() == HttpRequest.FORM_JSON.JSON) {
            String json = httpRequest.getJsonDate();
            // A null JSON string is sent as an empty body instead of failing.
            builder.post(RequestBody.create(HttpRequest.JSON, json == null ? "" : json));
        } else {
            FormBody.Builder form = new FormBody.Builder();
            Map<String, String> formDate = httpRequest.getFormDate();
            if (formDate != null) {
                for (Map.Entry<String, String> entry : formDate.entrySet()) {
                    // Form entries whose value is null are left out of the body.
                    if (entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            builder.post(form.build());
        }
        return builder.build();
    }

    /**
     * For a header that repeats, only the value returned by Headers.get (the last one) is kept. It
     * also copies the status code, the 2xx success flag and the status message, stored as
     * errorMsg.
     */
    private static void readHeaders(Response response, HttpResponse httpResponse) {
        Headers headers = response.headers();
        for (String name : headers.names()) {
            httpResponse.httpHeader.put(name, headers.get(name));
        }
        httpResponse.code = response.code();
        httpResponse.isSuccessful = response.isSuccessful();
        httpResponse.errorMsg = response.message();
    }

    /**
     * 同步请求，结果（状态码、响应头、响应正文）写入 httpResponse
     */
    public void synchRequest(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {
        // execute blocks the calling thread and throws IOException on a network failure. An HTTP
        // error status does not throw; it shows up only in code and isSuccessful.
        Response response = mOkHttpClient.newCall(buildRequest(httpRequest)).execute();
        try {
            readHeaders(response, httpResponse);
            // The whole body is read into memory, so contentLenght is the count of bytes actually
            // read, not the Content-Length header.
            httpResponse.httpResponseBody = response.body().bytes();
            httpResponse.contentLenght = httpResponse.httpResponseBody.length;
        } finally {
            // Closing in finally frees the connection even when reading the body throws.
            response.close();
        }
    }

    /**
     * 同步下载：httpResponse.fileStream 为响应正文的输入流，由调用者读取并关闭
     */
    public void downLoadFiel(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException {
        // The response is left open because the body stream stays in use; the caller closes
        // fileStream to release the connection.
        Response response = mOkHttpClient.newCall(buildRequest(httpRequest)).execute();
        readHeaders(response, httpResponse);
        // okhttp reports -1 here when the server gives no length.
        httpResponse.contentLenght = response.body().contentLength();
        httpResponse.fileStream = response.body().byteStream();
    }

    /**
     * 以 multipart/form-data 上传文件（同步）
     *
     * @param url     上传地址
     * @param headers 请求头
     * @param params  普通表单字段
     * @param files   字段名 -> 文件
     * @return okhttp 响应，调用者读取正文
     */
    public Response sendFile(String url, Map<String, String> headers, Map<String, String> params,
                             Map<String, File> files) throws IOException {
        // Plain fields go in first, then one file part per entry, each in its map's iteration
        // order.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // The part type is guessed from the file name, for example image/png for a .png
                // file, and falls back to application/octet-stream when nothing is known.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
                body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
        }
        // Only the headers passed in are set; headers added through addHeads are not sent with
        // uploads.
        Request.Builder builder = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        // The response is returned open, and the caller reads its body and closes it.
        return mOkHttpClient.newCall(builder.build()).execute();
    }
}
