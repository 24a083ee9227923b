/*
 * Holds one row of the message list in a single shape, whatever the source. Sources that implement
 * MessageTransform turn themselves into this row.
 */
package com.melvenix.android.domain;

import android.os.Bundle;

import java.util.Date;

/**
 * 消息列表中的一项（短邮会话、群组、收件箱等的统一显示形式）
 * mMessageState：1 发送中，2 已发送，3 发送失败
 */
public class CommonMessage {

    /** 可转成消息列表项的数据 */
    public interface MessageTransform {
        /**
         * Receives a CommonMessage parameter and returns the list row for this data.
         */
        CommonMessage convertToMessage(CommonMessage convertMessage);
    }

    /** 对应数据的服务端id */
    public String mMessageServiceID;
    /** 最后一条未发出消息的本地id */
    public String mChildLocalID;
    public String mName;
    public String mText;
    public String[] mPhotos;
    /**
     * The local photo used for this row.
     */
    public int defaultPhotoId;
    /** 未读数，-1 只显示红点 */
    public long mTipNum;
    public Date mUpdateTime;
    /** 置顶顺序，0 为不置顶 */
    public int mPriority;
    /**
     * The background shown for this row.
     */
    public int mBackgroundId;
    public int mMessageState;
    /** 是否有详情按钮 */
    public boolean mHasDetail;
    /** 点击时打开页面的参数 */
    public Bundle mMessageBundle;
    /** 点击头像时的参数 */
    public Bundle mPhotoBundle;

    public String getMessageServiceID() {
        return mMessageServiceID;
    }

    public Date getUpdateTime() {
        return mUpdateTime;
    }

    public Bundle getMessageBundle() {
        return mMessageBundle;
    }
}
