/*
 * Lets Glide download a GlideUrl through an OkHttp Call.Factory and read the response body as an
 * InputStream. Glide builds the loader through Factory and asks it for one fetcher per load. It
 * then calls loadData on a worker thread, cleanup once it is done with the stream, and cancel,
 * possibly from another thread, to abort. Every loader and fetcher made by one Factory shares the
 * client passed to that Factory.
 */
package com.melvenix.android.image;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide 的网络图片加载器：用 okhttp3 下载 GlideUrl（带上 GlideUrl 的请求头）
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * 注册到 Glide 的工厂
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final Call.Factory client;

        public Factory(Call.Factory client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Neither the context nor the other registered factories are needed; each build
            // returns a new loader over the same client.
            return new OkHttpUrlLoader(client);
        }

        /**
         * Nothing to release here: the client comes from outside and is not shut down by this
         * factory.
         */
        @Override
        public void teardown() {
        }
    }

    private final Call.Factory client;

    public OkHttpUrlLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }

    /**
     * 同步下载一张图片的数据流
     */
    private static class OkHttpStreamFetcher implements DataFetcher<InputStream> {
        private final Call.Factory client;
        private final GlideUrl url;
        private InputStream stream;
        private ResponseBody responseBody;
        /**
         * Volatile so that cancel, which may run on another thread, sees the call that loadData
         * created.
         */
        private volatile Call call;

        OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
            for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
                requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
            call = client.newCall(requestBuilder.build());
            Response response = call.execute();
            // The body is stored before the status check so that cleanup still closes it when the
            // request fails just below.
            responseBody = response.body();
            if (!response.isSuccessful()) {
                throw new IOException("Request failed with code: " + response.code());
            }
            // Wraps the body stream with its declared length; keeping it in a field lets cleanup
            // close it after Glide has read the data.
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), responseBody.contentLength());
            return stream;
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // 忽略
            }
            if (responseBody != null) {
                responseBody.close();
            }
        }

        @Override
        public String getId() {
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            // Reads the field once so that the null check and the cancel act on the same call;
            // before loadData has created a call, cancel does nothing.
            Call local = call;
            if (local != null) {
                local.cancel();
            }
        }
    }
}
