/*
 * Wraps one audio media update for event delivery: a TYPE_ code plus one payload, which is an int,
 * a speaker list or a mute state. The constructor used decides which payload is set, and the
 * others stay 0 or null. Readers must therefore call the getter that matches getType.
 */
package com.melvenix.android.ui.agvoice;

import java.util.List;

public class MediaEvent {

    /* 网络质量 */
    public static final int TYPE_NETWORK_QUALITY = 0;

    /* 最活跃用户 */
    public static final int TYPE_VOLUME_SPEAKER = 1;

    /* 开关麦 */
    public static final int TYPE_USER_MUTE_STATE = 2;

    private int mType;

    private int mMsg;

    private List<Speaker> mSpeakers;

    private MuteState mMuteMsg;

    public MediaEvent(int type, int arg) {
        mType = type;
        mMsg = arg;
    }

    public MediaEvent(int type, List<Speaker> arg) {
        mType = type;
        mSpeakers = arg;
    }

    public MediaEvent(int type, MuteState arg) {
        mType = type;
        mMuteMsg = arg;
    }

    public int getType() {
        return mType;
    }

    public int getMsg() {
        return mMsg;
    }

    public List<Speaker> getSpeakers() {
        return mSpeakers;
    }

    public MuteState getMuteMsg() {
        return mMuteMsg;
    }

    /**
     * Pairs an account with its reported volume.
     */
    public static class Speaker {
        public String mAccount;
        public int mVolume;

        public Speaker(String account, int volume) {
            this.mAccount = account;
            this.mVolume = volume;
        }
    }

    /**
     * Pairs an account with whether it is muted.
     */
    public static class MuteState {
        public String mAccount;
        public boolean mMute;

        public MuteState(String account, boolean isMute) {
            this.mAccount = account;
            this.mMute = isMute;
        }
    }
}
