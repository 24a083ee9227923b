/*
 * Plain holder for one synced custom emotion, filled by Gson from JSON fields with matching names.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

/**
 * 自定义表情详情（服务器同步下来的一个自定义表情）
 */
public class EmotionDetail {
    public String fileId;
    public String fileName;
    public String time;
}
