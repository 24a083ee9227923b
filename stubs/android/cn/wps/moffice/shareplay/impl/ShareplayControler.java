// 替身（stand-in）：代替 WPS 共享播放 SDK 的 cn.wps.moffice.shareplay.impl.ShareplayControler。
// 原实现把文件交给设备上的 WPS 程序在线共享；这里不联网也不调用 WPS：只在本进程里记下共享状态，
// 像原 SDK 一样经主线程把接入码、连接结果和状态回调给调用方。
package cn.wps.moffice.shareplay.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.wps.moffice.shareplay.IShareplayControler;
import cn.wps.moffice.shareplay.exception.ShareplayException;

import java.io.File;
import java.util.Random;

/**
 * WPS 共享播放控制（替身）
 */
public class ShareplayControler implements IShareplayControler {

    private static final String LOCAL_SERVER = "local";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ReceiverCallback mCallback;
    private int mState = STATE_FINISHED;

    public ShareplayControler(Context context, ReceiverCallback callback) {
        mCallback = callback;
    }

    @Override
    public void startShareplay(String filePath, String password) throws ShareplayException {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            throw new ShareplayException("file not found: " + filePath);
        }
        mState = STATE_PLAYING;
        final String accessCode = String.valueOf(100000 + new Random().nextInt(900000));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onReceiveConnCode(0);
                    mCallback.onReceive(accessCode, LOCAL_SERVER);
                }
            }
        });
    }

    @Override
    public void joinShareplay(String accessCode, String server) throws ShareplayException {
        if (TextUtils.isEmpty(accessCode)) {
            throw new ShareplayException("empty access code");
        }
        mState = STATE_PLAYING;
        postConnCode(0);
    }

    @Override
    public void finishShareplay() {
        mState = STATE_FINISHED;
        postState();
    }

    @Override
    public void backToShareplay() {
        postState();
    }

    @Override
    public void checkShareplayState() {
        postState();
    }

    @Override
    public void dispose() {
        mState = STATE_EXIT;
        mHandler.removeCallbacksAndMessages(null);
        mCallback = null;
    }

    private void postConnCode(final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onReceiveConnCode(code);
                }
            }
        });
    }

    private void postState() {
        final int state = mState;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onReceiveState(state);
                }
            }
        });
    }
}
