// 替身（stand-in）：代替声网 Agora 语音 SDK 的 io.agora.rtc.RtcEngine，只含本项目用到的成员。
// 原 SDK 连接声网的实时语音服务采集、传送和播放声音；这里不联网、不采集也不播放：加入/离开频道只在本机记下状态，
// 并像原 SDK 一样在主线程回调；数据流消息没有可送达的远端成员；外放开关直接设置到系统 AudioManager。
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * 实时语音引擎
 */
public class RtcEngine {

    public static final int ERR_OK = 0;
    /** 参数无效 */
    public static final int ERR_INVALID_ARGUMENT = -2;
    /** 未在频道中 */
    public static final int ERR_NOT_IN_CHANNEL = -17;

    private final Context mContext;
    private final IRtcEngineEventHandler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mChannel;
    private int mNextStreamId = 1;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        mContext = context.getApplicationContext();
        mHandler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || handler == null) {
            throw new IllegalArgumentException("context and handler are required");
        }
        return new RtcEngine(context, handler);
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, final int uid) {
        if (channelName == null || channelName.length() == 0) {
            return ERR_INVALID_ARGUMENT;
        }
        mChannel = channelName;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This stub reports the uid exactly as passed, so 0 stays 0, and elapsed as 0;
                // Agora assigns a uid when 0 is passed and reports the real join time.
                mHandler.onJoinChannelSuccess(channelName, uid, 0);
            }
        });
        return ERR_OK;
    }

    public int leaveChannel() {
        if (mChannel == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        mChannel = null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.onLeaveChannel();
            }
        });
        return ERR_OK;
    }

    /**
     * 替身不采集声音，本地静音无需处理
     */
    public int muteLocalAudioStream(boolean muted) {
        return ERR_OK;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(enabled);
        return ERR_OK;
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        return mNextStreamId++;
    }

    /**
     * 发给频道内其他成员；替身没有远端成员，消息不会送到任何人
     */
    public int sendStreamMessage(int streamId, byte[] message) {
        return mChannel == null ? ERR_NOT_IN_CHANNEL : ERR_OK;
    }
}
