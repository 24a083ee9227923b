/*
 * Implements the push connection over OkHttp's WebSocket API. initConnetion builds the request and
 * creates the call, and connet enqueues it with a listener. On open, that listener publishes the
 * socket and its own single-thread send executor, forwards text frames to onReceiveMessage, and
 * reports open, failure and close to the ConnetListener. sendMsg queues frames on that executor,
 * so writes leave the caller's thread and go out one at a time. The state queries read the shared
 * PushStatus code rather than the socket itself.
 */
package com.melvenix.android.push;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.TrackUtil;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;

public class OKHttpWSPush extends PushBaseTask {
    
    /**
     * Created by initConnetion and dereferenced by connet, so initConnetion must run first.
     */
    private WebSocketCall mWebSocketCall = null;
    
    /**
     * One client is shared by every connection attempt; reads time out after 30 seconds.
     */
    final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    
    private WebSocket mWebSocket = null;
    
    /**
     * Null until the first successful open, then the executor of the most recently opened
     * connection.
     */
    private ExecutorService mSendExecutor;

    @Override
    protected void initConnetion(final ConnetListener listener) {
        // The URL is the configured socket address plus the push path and a fixed query; the open
        // token from app preferences and a generated user agent go as headers.
        Request request = new Request.Builder().url(MelvenixConfiguration.getXtSocketIp() + PushUtils.WEBSOCKET_URI + "?useMS=true")
                                               .header("openToken", AppSPConfigModule.getInstance().fetchString("openToken"))
                                               .header("User-Agent",  HttpRemoter.genUserAgentHeader())
                                               .build();
        mWebSocketCall = WebSocketCall.create(client, request);
    }

    @Override
    protected void connet(final ConnetListener listener) {
        mWebSocketCall.enqueue(new WebSocketListener() {
            
            // Each enqueue gets its own executor, so shutting it down on failure or close affects
            // only this attempt's sends.
            private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    
            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                // The socket and executor are published before onSuccess, so sends triggered from
                // onSuccess find them.
                mWebSocket = webSocket;
                mSendExecutor = sendExecutor;
                if (listener != null) {
                    listener.onSuccess();
                }
            }
    
            @Override
            public void onFailure(IOException e, Response response) {
                // After shutdown, sendMsg sees isShutdown and drops new messages instead of
                // queueing them.
                if (sendExecutor != null && !sendExecutor.isShutdown()) {
                    sendExecutor.shutdown();
                }
                // Failure reports both onFailed and onClose; PushBaseTask's onClose starts a
                // retry, so a failed open also leads to a reconnect.
                if (listener != null) {
                    listener.onFailed(e.getMessage());
                }
                if (listener != null) {
                    listener.onClose(e.getMessage());
                }
            }
    
            @Override
            public void onMessage(ResponseBody message) throws IOException {
                // string() reads the whole frame body; PushBaseTask then logs it and hands it to
                // PushStatus.
                String strMsg = message.string();
                onReceiveMessage(strMsg);
            }
    
            @Override
            public void onPong(Buffer payload) {
                PushUtils.logcat("WebSocketClient onPong:" );
            }
    
            @Override
            public void onClose(int code, String reason) {
                PushUtils.logcat("WebSocketClient onClose: code = " + code );
                PushUtils.logcat("WebSocketClient onClose: reason = " + reason );
                if (sendExecutor != null && !sendExecutor.isShutdown()) {
                    sendExecutor.shutdown();
                }
                if (listener != null) {
                    listener.onClose("code==" + code + "  reason== " + reason);
                }
            }
        });
    }

    @Override
    protected void closeConnet() {
        if (mWebSocket != null) {
            try {
                // Any exception from close is only logged, so the call cancel below still runs.
                mWebSocket.close(0, "byUser");
            } catch (IOException e) {
                PushUtils.logcat("WebSocketClient closeConnet: IOException = " + e.getMessage());
            } catch (Exception e) {
                PushUtils.logcat("WebSocketClient closeConnet: Exception = " + e.getMessage());
            }
        }
        if (mWebSocketCall != null) {
            // Cancelling the call also covers an attempt that has not opened yet.
            mWebSocketCall.cancel();
        }
    }

    @Override
    protected void sendMsg(final String msg) {
        // The frame body is built on the caller's thread; only the write is deferred.
        final RequestBody response= RequestBody.create(WebSocket.TEXT, msg);
        try {
            if (mSendExecutor != null && !mSendExecutor.isShutdown()) {
                mSendExecutor.execute(new Runnable() {
                
                    @Override
                    public void run() {
                        try {
                            // Openness is checked when the task runs, not when it is queued, so a
                            // message queued while open is dropped if the status changes first.
                            if (isOpen()) {
                                mWebSocket.sendMessage(response);
                                
                            }
                        } catch (IOException e) {
                            PushUtils.logcat("WebSocketClient sendMsg: IOException = " + e.getMessage());
                        } catch (Exception e) {
                            PushUtils.logcat("WebSocketClient sendMsg: Exception = " + e.getMessage());
                        }
                    }
    });
            }
        } catch (Exception e) {
            // This catch covers execute failing, for example a RejectedExecutionException when the
            // executor shuts down between the check and the call.
            TrackUtil.reportError(AndroidUtils.appCtx(), "sendMsg msg == " + msg + ">>>>>" + e.getMessage());
        }
    }

    @Override
    public boolean isConnecting() {
        // PushStatus code 1 means connecting, 0 means open, and 2 answers the three closing and
        // closed queries below.
        return PushStatus.getConnetStatus() == 1;
    }

    @Override
    public boolean isOpen() {
        return PushStatus.getConnetStatus() == 0;
    }

    @Override
    public boolean isClosing() {
        return PushStatus.getConnetStatus() == 2;
    }

    @Override
    public boolean isFlushAndClose() {
        return PushStatus.getConnetStatus() == 2;
    }

    @Override
    public boolean isClosed() {
        return PushStatus.getConnetStatus() == 2;
    }
}
