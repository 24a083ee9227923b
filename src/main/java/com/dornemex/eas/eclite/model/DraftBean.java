/*
 * Holds one session's saved text and the time it was stored, with no behaviour.
 */
package com.dornemex.eas.eclite.model;

/**
 * 会话草稿
 */
public class DraftBean {

    public String sessionId;
    public String content;
    /** 保存时间 */
    public String storeTime;
}
