/*
 * Runs one HTTP request, or a chain of linked request packets, either on the calling thread or as
 * an asynchronous task, and reports the outcome to a callback and an optional manager.
 * synchronousRequest walks the chain: for each packet it opens a connection through iniConn, adds
 * a gzip header and any caller headers, optionally OAuth-signs the request, sends a POST body,
 * reads the status, and collects the body into mBuffer, which putByteToBufer grows. The fields
 * responseCode, mMsg and mException carry each packet's outcome to the chain logic, to
 * onPostExecute and to the getters. Progress goes through updateProgress and onProgressUpdate to
 * the download or upload listener.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.base.GJHttpClient;
import com.melvenix.android.network.base.GJHttpURLConnection;
import com.melvenix.android.network.base.GJHttpURLConnectionPacket;
import com.melvenix.android.network.base.GJOutPacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.util.GJLog;
import com.melvenix.android.network.util.GJUtil;
import com.luciofm.asynctaskcompat.AsyncTaskCompat;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

/**
 * Progress values are Long triples (position, size, direction flag), and the result is the last
 * response code widened to Long.
 */
public class GJHttpEngine extends AsyncTaskCompat<Object, Long, Long> {
    private static final String TAG = "HttpEngine";
    /*
     * 错误码
	 */
    public static final int HTTP_BAD_REQUEST = 400; // 错误的请求

    public static final int HTTP_CLIENT_TIMEOUT = 408; // 请求超时

    public static final int HTTP_NOT_FOUND = 404; // 资源没有找到

    public static final int OUTOFMEMORY_ERROR = -997; // 内存不足

    public static final int OTHER_ERROR = -999; // 其他错误
    public static final int HTTP_SSLERROR = 10009; // HTTPS证书错误

    public static final int HTTP_CANCEL = -998; // 请求取消

    public static final int HTTP_NOT_CONNECTED = 201; // 网络未连接

    /*
     * 请求成功码
	 */
    public static final int HTTP_OK = 200; // 请求成功

    public static final int HTTP_PARTIAL = 206; // 请求部分资源
    public static final int HTTP_NO_CONTENT = 204; // 请求成功，但无数据返回

    public static final String ENCODING_GZIP = "gzip";
    public static final String ENCODING_GBK = "gb2312";// 国标中文编码
    public static final String ENCODING_UTF8 = "utf-8";
    // 当前请求返回码
    private int responseCode = HTTP_CANCEL;
    // 当前执行优先级，暂时无作用
    private int iPriority = 1;

    /**
     * Holds the last error or response text: the trimmed body, a fixed message, or a stack-trace
     * string, overwritten for each packet.
     */
    private String mMsg = "error";

    /**
     * Head of the packet chain, followed through getNextBasePacket and unlinked with clearLink
     * once the task ends.
     */
    private final GJHttpBasePacket mHttpPacket;
    // 请求上下文
    private final Context mContext;
    // 请求id
    protected int mId;
    // 请求回调函数
    private GJHttpCallBack<GJHttpBasePacket> mHttpCallBack;
    // 请求进度监控类
    private GJHttpProgressListener mInProgressListener, mOutProgressListener;
    // 链接
    private GJHttpBaseConnection mBaseConnection;
    /**
     * Null when one of the three shorter constructors is used; onPostExecute and onCancelled then
     * skip the onRunningFinish notification.
     */
    private GJHttpEngineManager mHttpEngineManager;
    // 用于保存正文数据
    private ByteBuffer mBuffer;
    // 请求异常
    private AbsException mException;
    /**
     * 请求头：此处将heads原封不动得加入到request请求中，不作额外处理。
     */
    private Map<String, String> heads;

    /**
     * Stores the map by reference. The first packet that reaches a connection copies its entries
     * and then clears it, so the caller's map is emptied and later links do not get these headers.
     */
    public void setHead(Map<String, String> value) {
        heads = value;
    }

    /**
     * @param id                  请求ID
     * @param httpPacket          数据输入包 不能为空
     * @param httpEngineManager   异步执行器
     * @param context             请求上下文
     * @param httpCallBack        请求回调函数
     * @param inProgressListener  下载进度监控
     * @param outProgressListener 上传进度监控
     */
    public GJHttpEngine(int id, GJHttpBasePacket httpPacket,
                        GJHttpEngineManager httpEngineManager, Context context,
                        GJHttpCallBack<GJHttpBasePacket> httpCallBack,
                        GJHttpProgressListener inProgressListener,
                        GJHttpProgressListener outProgressListener) {
        // Only the packet is checked here; a null callback, manager or listener is handled by null
        // checks at each later use.
        if (httpPacket == null) {
            throw new RuntimeException("OutPacket and Inpacke must not null");
        }
        this.mHttpEngineManager = httpEngineManager;
        this.mHttpPacket = httpPacket;
        mContext = context;
        mId = id;
        mHttpCallBack = httpCallBack;
        mInProgressListener = inProgressListener;
        mOutProgressListener = outProgressListener;
    }

    /**
     * Convenience form with no manager and no progress listeners.
     */
    public GJHttpEngine(int id, GJHttpBasePacket httpPacket, Context context,
                        GJHttpCallBack<GJHttpBasePacket> httpCallBack) {
        this(id, httpPacket, null, context, httpCallBack, null, null);
    }

    public GJHttpEngine(int id, GJHttpBasePacket httpPacket, Context context,
                        GJHttpCallBack<GJHttpBasePacket> httpCallBack,
                        GJHttpProgressListener inProgressListener,
                        GJHttpProgressListener outProgressListener) {
        this(id, httpPacket, null, context, httpCallBack, inProgressListener,
                outProgressListener);
    }

    public GJHttpEngine(int id, GJHttpBasePacket httpPacket, Context context,
                        GJHttpProgressListener inProgressListener,
                        GJHttpProgressListener outProgressListener) {
        this(id, httpPacket, null, context, null, inProgressListener,
                outProgressListener);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * true queues the task with execute, so the callback and manager are notified from
     * onPostExecute; false runs the whole chain on the calling thread with no callback, and the
     * caller reads getResponseCode and getException afterwards.
     */
    public void startRequest(boolean asyn) {
        if (asyn) {
            execute();
        } else {
            synchronousRequest(mHttpPacket);
        }
    }

    public int getPriority() {
        return iPriority;
    }

    /**
     * 设置请求优先级
     *
     * @param iPriority 优先级的int值
     */
    public void setPriority(int iPriority) {
        this.iPriority = iPriority;
    }

    /**
     * 判断当前返回码是否是网络请求错误码
     */
    public boolean isRequestSuccess(int code) {
        // Reads the engine's stored responseCode field and returns false only for 400, 408 and
        // 404; cancellation (-998), SSL error (10009), out of memory (-997) or a 500 status all
        // count as success here.
        if (responseCode == HTTP_BAD_REQUEST
                || responseCode == HTTP_CLIENT_TIMEOUT
                || responseCode == HTTP_NOT_FOUND) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 请求方法体：依次执行packet链上的所有请求
     *
     * @param packet 链上的第一个请求包
     * @return 最后的请求返回码
     */
    private int synchronousRequest(GJHttpBasePacket packet) {
        // The shared fields are overwritten for each packet, so after the loop responseCode, mMsg
        // and mException describe only the last packet that ran.
        GJHttpBasePacket currentPacket = packet;
        do {
            // Reset so that an earlier packet's failure does not decide how the next link is
            // notified.
            mException = null;
            // 网络未连接
            if (GJUtil.getNetType(mContext) == 0) {
                // No connection is attempted: the packet is marked cancelled, the error is
                // recorded, and the thread waits one second before the chain rule below decides
                // whether to go on.
                currentPacket.iRet = HTTP_CANCEL;

                responseCode = HTTP_NOT_CONNECTED;
                mMsg = "network not connected!";
                mException = currentPacket.getException(mMsg, responseCode);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Each packet gets a new connection; the finally block disconnects it and
                    // nulls the field even when an exception is thrown.
                    mBaseConnection = iniConn(currentPacket, mContext);
                    // The consumer comes from the head packet mHttpPacket, not from currentPacket,
                    // so a single consumer signs every link of the chain.
                    OAuthConsumer consumer = mHttpPacket.getOAuthConsumer();
                    mBaseConnection.setHeader("Accept-Encoding", ENCODING_GZIP);

                    // 将预留的head加入到当前HTTP(s)请求。
                    if (heads != null && !heads.isEmpty()) {
                        for (Map.Entry<String, String> entry : heads.entrySet()) {
                            String name = entry.getKey();
                            String value = entry.getValue();

                            // Entries whose key or value is the empty string are skipped; a null
                            // key or value still passes this test.
                            if (!"".equals(name) && !"".equals(value)) {
                                mBaseConnection.setHeader(name, value);
                            }

                        }

                        heads.clear();
                    }

                    // The request is prepared here, before the signing step and before any body is
                    // sent.
                    mBaseConnection.initRequestData(currentPacket);
                    mBaseConnection.initRequestParams(mContext, currentPacket, this);

                    GJLog.w(TAG, mBaseConnection.getRequestUrl());
                    // startTime and getRespCode split the log line into the time until the status
                    // arrives and the time spent reading the body.
                    long startTime = System.currentTimeMillis();
                    long getRespCode = 0;
                    String method = mBaseConnection.getMethod().getVaule();
                    if (consumer != null) {
                        // POST requests are signed over the post parameters and every other method
                        // over the URL parameters.
                        if (GJOutPacket.Method.POST.getVaule().equals(method)) {
                            consumer.setAdditionalParameters(currentPacket.getPostParams());
                        } else {
                            consumer.setAdditionalParameters(currentPacket.getUrlParams());
                        }
                        consumer.sign(mBaseConnection);
                    }

                    // POST请求发送正文
                    if (GJOutPacket.Method.POST.getVaule().equals(method)) {
                        mBaseConnection.sendOutputData(mContext, currentPacket, this);
                    }
                    responseCode = mBaseConnection.getStatusCode();
                    getRespCode = System.currentTimeMillis();
                    // 需要读取正文时 做内容的读取
                    if (currentPacket.isReadRequestBody(responseCode)) {
                        // Starts small at 128 bytes; putByteToBufer replaces it with a larger
                        // buffer as bytes are appended.
                        mBuffer = ByteBuffer.allocate(128);
                        mMsg = mBaseConnection.recInputData(mContext, currentPacket, this)
                                .trim();
                        String encoding = mBaseConnection
                                .getResponseEncoding(currentPacket);
                        // gzip is a content encoding, not a charset, so it is replaced with UTF-8
                        // before the bytes are decoded as text.
                        if (encoding.equals(ENCODING_GZIP)) {
                            encoding = ENCODING_UTF8;
                        }
                        // A success code hands the buffer to the packet. Any other code turns the
                        // body into text and wraps it as the packet's exception, which later
                        // drives onFailPrePacket and onFail.
                        if (currentPacket.isSuccessRequestCode(responseCode)) {
                            currentPacket.httpResponse(mBuffer, encoding,
                                    mBaseConnection, null);
                        } else {
                            // Only bytes up to position are decoded, because the backing array can
                            // be larger than the data written; for example, 100 bytes in the
                            // 128-byte buffer decode as 100.
                            String msgStr = new String(mBuffer.array(), 0, mBuffer.position(), encoding);
                            mException = currentPacket.getException(msgStr, responseCode);
                        }
                    }
                    long end = System.currentTimeMillis();
                    GJLog.w(TAG, "[" + mBaseConnection.getRequestUrl()
                            + "]get Response Code :" + (getRespCode - startTime)
                            + " | response end :" + (end - getRespCode));
                    // Drops the body so it is not held between packets.
                    mBuffer = null;
                } catch (ProtocolException e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    responseCode = HTTP_BAD_REQUEST;
                    mMsg = GJUtil.printStackTraceString(e).trim();
                    mException = currentPacket.getException(mMsg, responseCode);
                } catch (SocketTimeoutException e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    responseCode = HTTP_CLIENT_TIMEOUT;
                    mMsg = "SocketTimeoutException";
                    mException = currentPacket.getException(mMsg, responseCode);
                } catch (SSLPeerUnverifiedException e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    responseCode = HTTP_SSLERROR;
                    mMsg = GJUtil.printStackTraceString(e).trim();
                    mException = currentPacket.getException(mMsg, responseCode);
                } catch (IOException e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    responseCode = HTTP_NOT_FOUND;
                    mMsg = GJUtil.printStackTraceString(e).trim();
                    mException = currentPacket.getException(mMsg, responseCode);
                } catch (OutOfMemoryError e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    responseCode = OUTOFMEMORY_ERROR;
                    mMsg = "OutOfMemoryError";
                    mException = currentPacket.getException(mMsg, responseCode);
                } catch (URISyntaxException e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    mMsg = GJUtil.printStackTraceString(e).trim();
                    mException = currentPacket.getException(mMsg, responseCode);
                } catch (OAuthMessageSignerException e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    mMsg = GJUtil.printStackTraceString(e).trim();
                    mException = currentPacket.getException(mMsg, responseCode);
                } catch (OAuthExpectationFailedException e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    mMsg = GJUtil.printStackTraceString(e).trim();
                    mException = currentPacket.getException(mMsg, responseCode);
                } catch (OAuthCommunicationException e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    mMsg = GJUtil.printStackTraceString(e).trim();
                    mException = currentPacket.getException(mMsg, responseCode);
                } catch (Exception e) {
                    currentPacket.iRet = HTTP_CANCEL;
                    mMsg = GJUtil.printStackTraceString(e).trim();
                    mException = currentPacket.getException(mMsg, responseCode);
                } finally {
                    if (mBaseConnection != null) {
                        mBaseConnection.disconnect();
                        mBaseConnection = null;
                    }
                    if (mException != null) {
                        GJLog.w(TAG, mException.msg);
                    }
                }
            }
            // On success the next packet is told through onSuccessPrePacket and always runs. On
            // failure it gets onFailPrePacket and runs only if getContinueLink is true. For
            // example, in A→B→C, if A fails and B returns false, the loop ends with A's code.
            GJHttpBasePacket nextPacket = currentPacket.getNextBasePacket();
            if (nextPacket != null) {
                if (mException == null) {
                    nextPacket.onSuccessPrePacket(currentPacket);
                } else {
                    nextPacket.onFailPrePacket(currentPacket, mException);
                    if (!nextPacket.getContinueLink()) {
                        nextPacket = null;
                    }
                }
            }
            currentPacket = nextPacket;
        } while (currentPacket != null);
        return responseCode;
    }

    public int getId() {
        return mId;
    }

    public AbsException getException() {
        return mException;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /*
     * 重载onCancelled()，做进一步处理：包含触发callback和触发Manager工作
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Reports cancellation to the callback, tells the manager the run failed, then cancels and
        // unlinks every packet in the chain.
        responseCode = HTTP_CANCEL;
        // 调用回调函数 此次无结果 通知错误信息
        if (null != mHttpCallBack) {
            GJHttpBasePacket outPacket = mHttpPacket;
            // For a chain, callbacks receive the tail packet rather than the head.
            if (outPacket.getNextBasePacket() != null) {
                outPacket = outPacket.getTailPacket();
            }
            mHttpCallBack.onFail(mId, outPacket,
                    outPacket.getException("http cancel", responseCode));
        }
        // 从任务中删除自身
        if (mHttpEngineManager != null) {
            mHttpEngineManager.onRunningFinish(this, false);
        }
        //请求被取消时，后续所有包都应该被清除，因为后续所有包都应该是在前一包的回调中产生的。
        GJHttpBasePacket tPacket = mHttpPacket;
        // The constructor guarantees a non-null head, so the do-while can touch it before testing.
        do {
            tPacket.httpCancel();
            tPacket = tPacket.getNextBasePacket();
        } while (tPacket != null);
        mHttpPacket.clearLink();

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Success or failure is taken from mException as left by the last packet that ran; an
        // earlier link that failed but let the chain continue does not count if the last link
        // succeeded.
        if (null == mException) {
            // 如果回调方法不为空 调用callback方法
            if (null != mHttpCallBack) {
                GJHttpBasePacket outPacket = mHttpPacket;
                if (outPacket.getNextBasePacket() != null) {
                    outPacket = outPacket.getTailPacket();
                }
                mHttpCallBack.onSuccess(mId, outPacket);
            }
            // 从任务中删除自身

            if (mHttpEngineManager != null) {
                // true tells the manager that the last packet ended without an exception.
                mHttpEngineManager.onRunningFinish(this, true);
            }
        } else {
            if (null != mHttpCallBack) {
                GJHttpBasePacket outPacket = mHttpPacket;
                if (outPacket.getNextBasePacket() != null) {
                    outPacket = outPacket.getTailPacket();
                }
                mHttpCallBack.onFail(mId, outPacket, mException);
            }
            if (mHttpEngineManager != null) {
                mHttpEngineManager.onRunningFinish(this, false);
            }
        }
        /**
         * 网络请求完成之后，清除所有链接，释放多余的引用。
         */
        mHttpPacket.clearLink();
    }

    @Override
    protected Long doInBackground(Object... params) {
        // The Object arguments given to execute are not read; the whole chain runs on the task's
        // worker thread.
        return Long.valueOf(synchronousRequest(mHttpPacket));
    }

    /**
     * Picks the transport by packet type: a GJHttpURLConnectionPacket gets GJHttpURLConnection
     * with the packet's SSL setting and HTTPS flag, and any other packet gets GJHttpClient with
     * its method and SSL setting.
     */
    private static GJHttpBaseConnection getHttpBaseConnection(URL url, GJHttpBasePacket sendPacket)
            throws IOException, URISyntaxException {
        if (sendPacket instanceof GJHttpURLConnectionPacket) {
            return new GJHttpURLConnection(url, sendPacket.getSSL(), sendPacket.getUseHttps());
        } else {
            return new GJHttpClient(url, sendPacket.getMethod(), sendPacket.getSSL());
        }
    }

    /**
     * 初始化并获得网络链接
     *
     * @param sendPacket 请求包
     * @param context    请求上下文
     * @return 网络链接
     * @throws IOException
     */
    public static GJHttpBaseConnection iniConn(GJHttpBasePacket sendPacket, Context context)
            throws ProtocolException, IOException, URISyntaxException {
        String orgUrl = sendPacket.getRequestUrl();
        // The URL is first rewritten by GJUtil.getFinalReqUrl using the context, then parsed. A
        // malformed result throws MalformedURLException, an IOException.
        URL finalUrl = new URL(GJUtil.getFinalReqUrl(orgUrl, context));
        GJHttpBaseConnection httpConn = getHttpBaseConnection(finalUrl, sendPacket);
        httpConn.setRequestMethod(sendPacket.getMethod());
        return httpConn;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // progress[2] is the direction flag from updateProgress: 0 goes to the download listener
        // and any other value to the upload listener, with position and size in progress[0] and
        // progress[1].
        if (progress[2] == 0l) {
            if (mInProgressListener != null) {
                mInProgressListener.transferred(mId, null, mHttpPacket,
                        progress[0], progress[1]);
            }
        } else {
            if (mOutProgressListener != null) {
                mOutProgressListener.transferred(mId, null, mHttpPacket,
                        progress[0], progress[1]);
            }
        }
    }

    /**
     * 触发进度条更新
     *
     * @param position 当前进度
     * @param size     总大小
     * @param isDown   是否是下载进度 true-下载 false-上传
     */
    public void updateProgress(long position, long size, boolean isDown) {
        // The direction is packed as 0 for download and 1 for upload so that all three progress
        // values are Long.
        publishProgress(position, size, isDown ? 0l : 1l);
    }

    /**
     * 设置一个字节数组到数据
     *
     * @param data      字节数组
     * @param start     数组拷贝起始位置
     * @param readCount 字节拷贝数量
     */
    public void putByteToBufer(byte[] data, int start, int readCount) {
        // The first call allocates four times readCount. When the free space is too small, the
        // written bytes are copied into a buffer whose capacity grows by four times readCount.
        // Example: capacity 128, 100 written, a 50-byte read leaves 28 free, so the buffer grows
        // to 128+200=328, copies 100 bytes, then appends 50.
        if (mBuffer == null) {
            mBuffer = ByteBuffer.allocate(readCount << 2);
        } else if (mBuffer.remaining() < readCount) {
            ByteBuffer tmpBufer = ByteBuffer
                    .allocate(mBuffer.capacity() + (readCount << 2));
            tmpBufer.put(mBuffer.array(), 0, mBuffer.position());
            mBuffer = null;
            mBuffer = tmpBufer;
        }
        mBuffer.put(data, start, readCount);
    }
}
