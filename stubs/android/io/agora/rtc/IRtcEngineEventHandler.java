// 替身（stand-in）：代替声网 Agora 语音 SDK 的回调类 io.agora.rtc.IRtcEngineEventHandler，只含本项目用到的回调。
package io.agora.rtc;

/**
 * 语音引擎事件回调（在主线程调用）
 */
public abstract class IRtcEngineEventHandler {

    /** 加入频道成功 */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** 离开频道 */
    public void onLeaveChannel() {
    }

    /** 收到频道内其他成员经数据流发来的消息 */
    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }
}
