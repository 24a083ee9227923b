// 替身（stand-in）：代替小米推送 SDK 的 com.xiaomi.mipush.sdk.MiPushMessage，只含本项目用到的成员。
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * 小米推送消息
 */
public class MiPushMessage implements Serializable {

    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
