/*
 * Builds outward share content from a chat message's attachment. getMediaMsgFromRecMsg picks one
 * attachment from the message's param list and copies its title, text, link and icon into a new
 * webpage-type share object.
 */
package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.melvenix.android.image.ImageLoaderUtils;

import java.io.Serializable;

/**
 * 分享到外部（微信、QQ、微博、短信）的内容
 * shareType：1 文本，2 图片，3 网页；shareTarget：分享目标渠道
 */
public class MediaMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public int shareType = 3;
    public int shareTarget;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String shareIconUrl;
    /** 本地图片路径 */
    public String sharePhotoUrl;
    public byte[] thumbData;

    /**
     * 由会话中的图文消息生成网页分享内容
     */
    public static MediaMessage getMediaMsgFromRecMsg(RecMessageItem recMsg, Group group) {
        if (recMsg == null || recMsg.param == null || recMsg.param.isEmpty()) {
            return null;
        }
        // An out-of-range selectItem falls back to the first attachment; e.g. a selectItem of 3
        // with two attachments reads index 0.
        int index = recMsg.selectItem < recMsg.param.size() ? recMsg.selectItem : 0;
        MessageAttach attach = recMsg.param.get(index);
        MediaMessage media = new MediaMessage();
        media.shareType = 3;
        media.shareTitle = attach.title;
        // Each field prefers the attachment's own value and falls back only when that value is
        // null: content falls back to the message text, webpageUrl to value, and picUrl to the
        // group avatar.
        media.shareContent = attach.content != null ? attach.content : recMsg.content;
        media.shareUrl = attach.webpageUrl != null ? attach.webpageUrl : attach.value;
        media.shareIconUrl = attach.picUrl != null ? attach.picUrl : ImageLoaderUtils.getGroupAvatar(group);
        return media;
    }
}
