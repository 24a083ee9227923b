package com.melvenix.android.ui.agvoice;

/**sdk 消息*/
public class MediaMessage {
    /** 加入房间结果消息 */
    public static final int onJoinRes = 1000;

    /** 日志消息 */
    public static final int onWriteLog = 1001;
}
