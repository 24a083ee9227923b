/*
 * Holds one discussion message in a form the chat view reads through its getters. Attachments are
 * recorded as combinable bit flags and the send state as one of four constants.
 */
package com.melvenix.android.domain;

import java.util.ArrayList;

import ru.truba.touchgallery.bean.Picture;

/**
 * 任务讨论（微博评论）会话中的一条消息
 * mAttachmentType 按位：2 语音，4 文件，8 视频，0x10 图片，0x20 位置
 * mMsgState：1 发送中，2 已发送，3 发送失败，4 收到的
 */
public class CommonSession {

    public enum MessageType {
        ME, OTHER
    }

    public enum MessageSign {
        NORMAL, PLAYING
    }

    /**
     * These are bit values meant to be OR-ed together. Photo plus location is 0x10 | 0x20 = 0x30,
     * and each kind is tested with AND.
     */
    public static final int ATTACHMENT_VOICE = 2;
    public static final int ATTACHMENT_FILE = 4;
    public static final int ATTACHMENT_VIDEO = 8;
    public static final int ATTACHMENT_PHOTO = 0x10;
    public static final int ATTACHMENT_LOCATION = 0x20;

    /**
     * Exactly one of these states is stored in `mMsgState`. A comment from someone else is set to
     * RECEIVED.
     */
    public static final int MSG_STATE_SENDING = 1;
    public static final int MSG_STATE_SENT = 2;
    public static final int MSG_STATE_FAILED = 3;
    public static final int MSG_STATE_RECEIVED = 4;

    /** 本地id（未发送时为创建时间）或评论id */
    public String mId;
    /** 服务端评论id */
    public String mServiceID;
    /** 所属微博 */
    public String mStatusId;
    public long mCreate;
    public User mUser;
    /**
     * Defaults to OTHER until a converter marks the message as the current user's.
     */
    public MessageType mType = MessageType.OTHER;
    public int mMsgState;
    public int mAttachmentType;
    public String mText;
    public ArrayList<Picture> mPhotos;
    public ArrayList<Attachment> mAttachments;
    public double mLat;
    public double mLon;
    public String mFeatureName;
    /** 语音未听 */
    public boolean mUnread;
    /**
     * Starts as NORMAL. This is the other value of MessageSign besides PLAYING.
     */
    public MessageSign mSign = MessageSign.NORMAL;

    public MessageType getType() {
        return mType;
    }

    public String getText() {
        return mText;
    }

    public int getMsgState() {
        return mMsgState;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getFeatureName() {
        return mFeatureName;
    }
}
