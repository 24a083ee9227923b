/*
 * Generic custom-emotion request. Its action name, such as list, add or remove, becomes part of
 * the path, and its parameters are passed through whole.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 自定义表情：拉取（list）、添加（add，fileId 为先行上传的文件）、删除（remove，fileIds 以逗号分隔）
 */
public class CustomEmotionRequest extends Request {
    private String action;
    private Pair[] params;

    public CustomEmotionRequest(String action, Pair[] params) {
        this.action = action;
        this.params = params;
        // genMetaData runs in the constructor because the path depends on action, which is only
        // known here.
        genMetaData();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/customEmotion/" + action + ".action");
    }

    @Override
    public Pair[] getParams() {
        return params;
    }
}
