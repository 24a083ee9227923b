package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 推送消息
 * type：xt 讯通会话消息，mcall 语音会议，其他为微博通知
 */
public class PushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_XT = "xt";
    public static final String TYPE_MCALL = "mcall";

    public String type;
    public String content;
    public String groupId;

    /**
     * mcall messages count as chat messages too, so both xt and mcall return true. Any other type,
     * null included, returns false.
     */
    public boolean isXTMessage() {
        return TYPE_XT.equals(type) || TYPE_MCALL.equals(type);
    }
}
