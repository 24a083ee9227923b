/*
 * Holds the meeting state behind one grid tile: the person, the mute and hand-up flags, and the
 * last two scaled speaking volumes, both of which start at 0.
 */
package com.melvenix.android.ui.viewmodel;

import com.dornemex.eas.eclite.model.PersonDetail;

public class AgoraItemSource {
    private PersonDetail mPersonDetail;
    private int mNewVolume;
    private int mOldVolume;
    private boolean mMute;
    private boolean mRequestSpeak;

    public AgoraItemSource(PersonDetail personDetail, boolean mute) {
        this.mPersonDetail = personDetail;
        mNewVolume = 0;
        mOldVolume = 0;
        mMute = mute;
        this.mRequestSpeak = false;
    }

    public AgoraItemSource(PersonDetail personDetail, boolean mute, boolean requestspeak) {
        this.mPersonDetail = personDetail;
        mNewVolume = 0;
        mOldVolume = 0;
        mMute = mute;
        this.mRequestSpeak = requestspeak;
    }

    public PersonDetail getPerson() {
        return mPersonDetail;
    }

    public int getOldVolume() {
        return mOldVolume;
    }

    public int getNewVolume() {
        return mNewVolume;
    }

    /**
     * Status 0 clears both flags, 1 mutes without touching the hand-up flag, 2 raises the hand and
     * 3 lowers it; any other code changes nothing, and only 0 unmutes.
     */
    public void setPersonStatus(int status) {
        switch (status) {
            case 0:
                this.mMute = false;
                this.mRequestSpeak = false;
                break;
            case 1:
                this.mMute = true;
                break;
            case 2:
                this.mRequestSpeak = true;
                break;
            case 3:
                this.mRequestSpeak = false;
                break;
            default:
                break;
        }
    }

    public boolean isMute() {
        return mMute;
    }

    public boolean isRequestSpeak() {
        return mRequestSpeak;
    }

    /**
     * Moves the current volume into old, then stores the raw volume divided by 2.5 and truncated:
     * 100 becomes 40, and 7 becomes 2 because 2.8 truncates.
     */
    public void setSpeakVolume(int volume) {
        mOldVolume = mNewVolume;
        mNewVolume = (int) (volume * 1.0 / 2.5);
    }
}
