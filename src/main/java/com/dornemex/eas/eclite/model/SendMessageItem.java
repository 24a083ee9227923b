/*
 * Represents one outgoing chat message as public mutable fields, and converts it to and from
 * received messages, shared files, news items and status posts. The static factories fill the
 * type-specific details into the JSON string in param, and most of them give the item a fresh
 * nanoTime-based msgId. buildSendMessageItemParam then adds mention, reply and traceless fields to
 * param before sending. changeToRec turns the item into a RecMessageItem for display. When a
 * server response is given, changeToRec takes the server id and time and renames cached voice or
 * image files to names derived from that id. The bundle carries local file paths between these
 * steps.
 */
package com.dornemex.eas.eclite.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.Status;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so it can be passed whole, bundle field included. Callers read and write the fields
 * directly, and several static methods change the item they are given instead of copying it.
 */
public class SendMessageItem implements Serializable {

    private static final long serialVersionUID = 2843821277598571968L;

    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_LOADING = 2;
    // 发送中
    public static final int STATUS_SENDING = 3;
    public static final int STATUS_PLAYING = 4;
    public static final int STATUS_FAIL = 5;
    /**
     * May hold a local nanoTime-based id until a SendResponse supplies the server id in
     * changeToRec.
     */
    public String msgId;
    public String groupId;

    public String content;
    public static final int TYPE_SYSTEM = 0x00;
    public static final int TYPE_CALL = 0x01;
    public static final int TYPE_TEXT = 0x02;
    public static final int TYPE_VOICE = 0x03;
    public static final int TYPE_IMAGE = 0x04;
    public static final int TYPE_TEXT_LINK = 0x05;
    public static final int TYPE_NEWS = 0x06;
    // 分享消息
    public static final int TYPE_SHARE = 0x07;

    // 分享文件
    public static final int TYPE_SHARE_FILE = 0x08;

    /**
     * One of the TYPE_ constants. buildSendMessageItemParam replaces it with TYPE_TRACELESS for
     * traceless items and keeps the real type inside param.
     */
    public int msgType;
    /**
     * For file shares this is set to the length of the file name, not the file size.
     */
    public int msgLen;
    public static final int TYPE_EVENT = 0x09;
    public static final int TYPE_PASSWORD = 0x09;
    public static final int TYPE_ADDRESS_IMAGE = 0x0b;

    public String toUserId;
    /**
     * Set to 1 by buildSendMessageItemParam when the content mentions anyone or the message is a
     * reply.
     */
    public int notifyType;
    public String sendTime;

    public String mergeName;
    public String name;

    public int isGif;

    /**
     * JSON text whose keys depend on msgType, such as name/ext/size/file_id for files or
     * title/thumbUrl/webpageUrl for link shares.
     */
    public String param;
    /**
     * Holds local file paths under the keys "Voice", "SmallImg" and "BigImg", plus the int
     * "isOriginImage". changeToRec reads them; getBundle creates the bundle on demand.
     */
    public Bundle bundle;

    public static final int TYPE_SHARE_IMAGE = 0x0a;
    public static final int TYPE_REDPACKET = 0x0d;
    public static final int TYPE_TRACELESS = 0x0e;
    public static final int TYPE_VIDEO = 0x14; // 20
    public static final int TYPE_CANCEL_MSG = 0x0d;
    public static final int TYPE_MERGE_MSG = 0x10;
    // 阅后即焚最大输入量
    public static final int TRACELESS_MAX_INPUT = 140;
    /**
     * When true, buildSendMessageItemParam hides the real type and content inside param and shows
     * a placeholder text instead.
     */
    public boolean traceless = false;

    public String oriPath = "";
    public boolean msgType_disk_file_share = false;//是否网盘转发为消息
    //消息通知对象
    public List<String> notifyTo;
    //是否公共号可查看
    public boolean isFromPublic = false;
    //公共号可查看对象
    public String publicId;

    // 消息回复参数，以Json的方式存放到param中
    public String replyMsgId;
    public String replyPersonName;
    public String replySummary;

    /**
     * A null resp marks a message still in flight: it keeps the local msgId, gets an empty
     * sendTime and STATUS_SENDING. A non-null resp gives the server id and time and STATUS_READ.
     * Outgoing items always get direction 1 and the current user as sender.
     */
    public RecMessageItem changeToRec(SendResponse resp) {
        RecMessageItem item = new RecMessageItem();
        item.content = content;
        // Traceless messages show only the placeholder string resource, never the real text.
        item.content = traceless ? AndroidUtils.s(R.string.multexpression_item_traceless_f) : content;
        item.fromUserId = Me.get().id;
        item.msgId = resp == null ? this.msgId : resp.getMsgId();
        item.msgType = msgType;
        item.msgType = traceless ? TYPE_TRACELESS : msgType;
        item.msgLen = msgLen;
        item.sendTime = resp == null ? "" : resp.getSendTime();
        item.status = resp == null ? STATUS_SENDING : STATUS_READ;
        item.direction = 1;
        item.isGif = isGif;
        item.paramJson = param;
        item.oriPath = oriPath;
        item.msgType_disk_file_share = msgType_disk_file_share;
        item.replyMsgId = replyMsgId;
        item.replyPersonName = replyPersonName;
        item.replySummary = replySummary;
        // For file, share-image and video types, param is parsed into the item's attachment list.
        // A parse failure is printed and leaves item.param as RecMessageItem set it.
        if (msgType == TYPE_SHARE_IMAGE
                || msgType == TYPE_SHARE_FILE || msgType == TYPE_VIDEO) {
            try {
                item.param = MessageAttach.parseShareFile(new JSONObject(
                        param), item);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no response and no param, a traceless item still needs its real type and content.
        // They are stored in paramJson so a failed message can be shown and sent again.
        if (resp == null && item.msgType == TYPE_TRACELESS && param == null) {
            // 发送失败 的部分
            try {
                JSONObject paramJson = new JSONObject();
                paramJson.put("msgType", msgType);
                paramJson.put("content", content);
                item.paramJson = paramJson.toString();
            } catch (Exception e) {

            }
        }
        else if (item.msgType == TYPE_ADDRESS_IMAGE) {

            try {
                JSONObject obj = new JSONObject(param);
                item.latitude = obj.optDouble("latitude");
                item.longitude = obj.optDouble("longitude");
                item.addressName = obj.optString("addressName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only after a successful send are the cached files renamed to names built from the server
        // msgId, so later lookups by message id find them.
        if (resp != null && bundle != null) {
            if (msgType == TYPE_VOICE) {
                String voiceFile = bundle.getString("Voice");
                if (!StringUtils.isBlank(voiceFile)) {
                    File file = new File(voiceFile);
                    if (file.exists()) {
                        file.renameTo(new File(MessageUtils
                                .genMsgFileName(item.msgId)));
                    }
                }
            } else if (msgType == TYPE_IMAGE) {
                String smallImg = bundle.getString("SmallImg");
                if (!StringUtils.isBlank(smallImg)) {
                    File file = new File(smallImg);
                    if (file.exists()) {
                        // The thumbnail is named with SmallSize, and oriPath points to it unless a
                        // big image below replaces it.
                        String path = MessageUtils.genImageMsgFileName(item.msgId, ImageController.SmallSize.x,
                                ImageController.SmallSize.y);
                        item.oriPath = path;
                        file.renameTo(new File(path));
                    }
                }
                String bigImg = bundle.getString("BigImg");
                if (!StringUtils.isBlank(bigImg)) {
                    File file = new File(bigImg);
                    if (file.exists()) {
                        String path = "";
                        // isOriginImage 1 names the file with size 0x0 to mark the full original.
                        // Any other value uses BigSize. The chosen value is also stored as
                        // isOriginalPic, "1" or "0".
                        int originImg = bundle.getInt("isOriginImage", 0);
                        if (originImg == 1) {
                            path = MessageUtils.genImageMsgFileName(
                                    item.msgId, 0, 0);
                        } else {
                            path = MessageUtils.genImageMsgFileName(
                                    item.msgId, ImageController.BigSize.x, ImageController.BigSize.y);
                        }
                        item.oriPath = path;
                        item.isOriginalPic = String.valueOf(originImg);
                        file.renameTo(new File(path));
                    }
                }
            }
        }
        // Runs last, so it sees the final msgType, paramJson and paths set above.
        RecMessageItem.parseBg(item);
        return item;
    }

    /**
     * Creates the bundle on first use, so callers can put values without a null check.
     */
    public Bundle getBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * Clears only addressing, body and type; msgId, param, bundle, traceless and reply fields are
     * kept.
     */
    public void reset() {
        groupId = null;
        toUserId = null;
        content = null;
        msgLen = 0;
        msgType = 0;
    }

    /**
     * Builds a TYPE_SHARE link card from the news entry at item.selectItem. If the news item has
     * no entries, the result carries only content, with msgType left at 0 and no msgId.
     */
    public static SendMessageItem fromNewsForShare(String groupName, RecMessageItem item, Group group) {
        SendMessageItem msgItem = new SendMessageItem();
        JSONObject jsonObject = new JSONObject();
        RecMessageItem itemNew = RecMessageItem.resetNewsImage(item, group);
        msgItem.content = itemNew.content;
        if (itemNew.param != null && !itemNew.param.isEmpty()) {
            try {
                // A text link with a blank title falls back to the message content as the card
                // title.
                if (itemNew.msgType == TYPE_TEXT_LINK && StringUtils.isBlank(itemNew.param.get(itemNew.selectItem).title)) {
                    jsonObject.put("title", itemNew.content);
                } else {
                    jsonObject.put("title", itemNew.param.get(itemNew.selectItem).title);
                }
                jsonObject.put("thumbData", itemNew.param.get(itemNew.selectItem).imageUrl);
                // Text links and news without an image get the configured default share icon as
                // thumbUrl; other types pass the image URL through even if blank.
                if ((itemNew.msgType == TYPE_TEXT_LINK || itemNew.msgType == TYPE_NEWS)
                        && StringUtils.isBlank(itemNew.param.get(itemNew.selectItem).imageUrl)) {
                    jsonObject.put("thumbUrl", MelvenixConfiguration.getShareDefaultIcon());
                } else {
                    jsonObject.put("thumbUrl", itemNew.param.get(itemNew.selectItem).imageUrl);
                }
                jsonObject.put("appName", groupName);
                jsonObject.put("webpageUrl", itemNew.param.get(itemNew.selectItem).value);
                jsonObject.put("content", itemNew.param.get(itemNew.selectItem).name);
                msgItem.msgType = TYPE_SHARE;
                msgItem.msgId = "" + System.nanoTime();
                msgItem.param = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msgItem;
    }

    /**
     * Same as the overload above, but the caller picks the entry by selectedIndex, and that index
     * is also passed to resetNewsImage.
     */
    public static SendMessageItem fromNewsForShare(String groupName, RecMessageItem itemNews, Group group, int selectedIndex) {
        SendMessageItem msgItem = new SendMessageItem();
        JSONObject jsonObject = new JSONObject();
        RecMessageItem item = RecMessageItem.resetNewsImage(itemNews, group, selectedIndex);
        msgItem.content = item.content;
        if (item.param != null && !item.param.isEmpty()) {
            try {
                if (item.msgType == TYPE_TEXT_LINK && StringUtils.isBlank(item.param.get(selectedIndex).title)) {
                    jsonObject.put("title", item.content);
                } else
                    jsonObject.put("title", item.param.get(selectedIndex).title);
                jsonObject.put("thumbData", item.param.get(selectedIndex).imageUrl);
                if ((item.msgType == TYPE_TEXT_LINK || item.msgType == TYPE_NEWS)
                        && StringUtils.isBlank(item.param.get(selectedIndex).imageUrl)) {
                    jsonObject.put("thumbUrl", MelvenixConfiguration.getShareDefaultIcon());
                } else
                    jsonObject.put("thumbUrl", item.param.get(selectedIndex).imageUrl);
                jsonObject.put("appName", groupName);
                jsonObject.put("webpageUrl", item.param.get(selectedIndex).value);
                jsonObject.put("content", item.param.get(selectedIndex).name);
                msgItem.msgType = TYPE_SHARE;
                msgItem.msgId = "" + System.nanoTime();
                msgItem.param = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msgItem;
    }

    /**
     * Builds the download URL for a received image message. When bgType is "1", width and height
     * are left at their defaults instead of BigSize, so a different size is asked for.
     */
    public static String getMsgImageUrl(RecMessageItem rec) {
        if (rec == null) {
            return null;
        }
        ImageController.Image i = new ImageController.Image();
        i.msgId = rec.msgId;
        i.isGif = rec.isGif;
        if (!"1".equalsIgnoreCase(rec.bgType)) {
            i.width = ImageController.BigSize.x;
            i.height = ImageController.BigSize.y;
        }
        return ImageUtils.makeImageUrl(i);
    }

    /**
     * Prepares a received message for forwarding. Share images are forwarded as share files. If
     * the received message already has raw param JSON, it is reused with the original groupId and
     * msgId. Otherwise a file-share param is built from the first attachment.
     */
    public static SendMessageItem fromRecMsgForShare(RecMessageItem item) {
        if (item == null) {
            return null;
        }
        SendMessageItem msg = new SendMessageItem();
        msg.msgType = item.msgType;
        if (msg.msgType == TYPE_SHARE_IMAGE) {
            msg.msgType = SendMessageItem.TYPE_SHARE_FILE;
        }
        msg.content = item.content;
        msg.isGif = item.isGif;
        msg.msgLen = item.msgLen;
        msg.oriPath = item.oriPath;
        msg.msgId = item.msgId;
        if (item.paramJson != null) {
            msg.groupId = item.groupId;
            msg.param = item.paramJson;
        } else {
            JSONObject paramJson = new JSONObject();
            if (item.param != null && !item.param.isEmpty()) {
                try {
                    String fileName = item.param.get(0).name;
                    paramJson.put("name", fileName);
                    paramJson.put("ext", item.param.get(0).type);
                    paramJson.put("size", item.param.get(0).value);
                    paramJson.put("file_id", item.param.get(0).picUrl);
                    paramJson.put("mtime", item.param.get(0).dateTime);
                    paramJson.put("emojiType", item.param.get(0).emojiType);
                    paramJson.put("videoThumbnail", item.param.get(0).vediothumbnail);
                    paramJson.put("videoTimeLength", item.param.get(0).vedioTimeLength);

                    // A forwarded file gets a new local id and an empty groupId so it is not
                    // confused with the original message.
                    msg.msgId = "" + System.nanoTime();
                    msg.groupId = "";
                    // msgLen becomes the name length; for example "report.pdf" gives 10. With a
                    // null name, msgLen keeps the received value.
                    if (fileName != null)
                        msg.msgLen = Integer.parseInt("" + fileName.length());
                    msg.content = "[分享文件]:" + fileName;
                    msg.param = paramJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;
    }

    /**
     * Wraps a cloud document as a TYPE_SHARE_FILE message. Size is stored as a string, and
     * fromShareForFile reads it back with optLong.
     */
    public static SendMessageItem fromFileForShare(KdDocInfos item) {
        if (item == null) {
            return null;
        }
        SendMessageItem msg = new SendMessageItem();
        JSONObject paramJson = new JSONObject();
        try {
            String fileName = item.fileName;
            paramJson.put("name", item.fileName);
            paramJson.put("ext", item.fileExt);
            paramJson.put("size", String.valueOf(item.length));
            paramJson.put("file_id", item.fileID);
            paramJson.put("mtime", item.uploadDate);

            msg.msgType = TYPE_SHARE_FILE;
            msg.msgId = "" + System.nanoTime();
            msg.groupId = "";
            if (fileName != null)
                msg.msgLen = Integer.parseInt("" + fileName.length());
            msg.content = "[分享文件]:" + fileName;
            msg.param = paramJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Turns a status post into a TYPE_SHARE link card that opens the status by id. item and
     * item.user must be non-null, since both are dereferenced before the try block.
     */
    public static SendMessageItem fromStatusForShare(Status item) {
        SendMessageItem msg = new SendMessageItem();
        JSONObject jsonObject = new JSONObject();
        String title = AndroidUtils.s(R.string.weibo_shared);
        String content = item.user.screenName + AndroidUtils.s(R.string.weibo_clicl_to_view);
        try {
            jsonObject.put("title", title);
            jsonObject.put("thumbData", item.user.profileImageUrl);
            // A blank avatar URL, or the literal text "null", falls back to a photo-loading path
            // on the configured server address.
            if (StringUtils.isBlank(item.user.profileImageUrl) || item.user.profileImageUrl.equals("null")) {
                jsonObject.put("thumbUrl", MelvenixConfiguration.getMelveNixAddress() + "/space/c/photo/load");
            } else {
                jsonObject.put("thumbUrl", item.user.profileImageUrl);
            }
            jsonObject.put("appName", AndroidUtils.s(R.string.publictimeline));
            jsonObject.put("webpageUrl", "cloudhub://status?id=" + item.id);
            jsonObject.put("content", content);
            msg.msgType = TYPE_SHARE;
            msg.msgId = "" + System.nanoTime();
            msg.content = title;
            msg.param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Changes msgItem in place and returns it. The order matters: mentions are read from the real
     * content before the traceless step below replaces that content with a placeholder.
     */
    public static SendMessageItem buildSendMessageItemParam(SendMessageItem msgItem) {
        try {
            // set paramJason
            JSONObject paramJson;
            if (msgItem.param != null) {
                paramJson = new JSONObject(msgItem.param);
            } else {
                paramJson = new JSONObject();
            }
            if (!StringUtils.isBlank(msgItem.content)) {
                List<String> msgNames = VerifyTools.getMentionNames(msgItem.content);
                // In a reply, the replied-to person is put first in the mention list, so a reply
                // alone also triggers a notification.
                if (!TextUtils.isEmpty(msgItem.replyMsgId)) {
                    //回复的消息，被回复的人也要@
                    if (msgNames == null) {
                        msgNames = new ArrayList<>();
                        msgNames.add(msgItem.replyPersonName);
                    } else {
                        msgNames.add(0, msgItem.replyPersonName);
                    }
                }
                if (msgNames != null && !msgNames.isEmpty()) {
                    msgItem.notifyType = 1;
                    // An "ALL" mention notifies everyone, so notifyTo is sent as an empty array
                    // and no names are looked up.
                    if (msgNames.contains("ALL")) {
                        paramJson.put("notifyType", msgItem.notifyType);
                        paramJson.put("notifyToAll", true);
                        paramJson.put("notifyTo", new JSONArray());
                    } else {//找出通知对象的oId
                        // Each mentioned name is matched exactly against group participant names,
                        // and every match adds that person's id. Two participants with the same
                        // name both get added. Ids are appended to any existing notifyTo list.
                        List<PersonDetail> participant = XTMessageDataHelper.loadPaticipant(msgItem.groupId);
                        if (participant != null && !participant.isEmpty()) {
                            for (String name : msgNames) {
                                if (name != null) {
                                    for (PersonDetail person : participant) {
                                        if (person != null && name.equals(person.name)) {
                                            if (msgItem.notifyTo == null) {
                                                msgItem.notifyTo = new ArrayList<>();
                                            }
                                            msgItem.notifyTo.add(person.id);
                                        }
                                    }
                                }
                            }
                        }
                        // With no participant list, notifyType and notifyTo are not written into
                        // param, though msgItem.notifyType is still 1.
                        if (participant != null && !participant.isEmpty()) {
                            // A group with one participant sends notifyType 0. Putting null into
                            // org.json's JSONObject removes any notifyTo key.
                            if (participant.size() == 1) {
                                paramJson.put("notifyType", 0);
                                if (msgItem.notifyTo != null) {
                                    paramJson.put("notifyTo", null);
                                }
                            } else {
                                paramJson.put("notifyType", msgItem.notifyType);
                                if (msgItem.notifyTo != null) {
                                    JSONArray jArr = new JSONArray(msgItem.notifyTo);
                                    paramJson.put("notifyTo", jArr);
                                }
                            }
                        }
                    }
                }
            }

            // Reply details travel in param so the receiver can show the quoted message.
            if (!TextUtils.isEmpty(msgItem.replyMsgId)) {
                // 消息回复的标识（msgId：被回复消息msgid）
                paramJson.put("replyMsgId", msgItem.replyMsgId);
                paramJson.put("replyPersonName", msgItem.replyPersonName);
                paramJson.put("replySummary", msgItem.replySummary);
            }

            // The real msgType and content are saved in param first, and then overwritten on the
            // item; isTracelessImage and changeToRec read them back from param.
            if (msgItem.traceless) {
                // 设置阅后即焚消息标识
                paramJson.put("msgType", msgItem.msgType);
                paramJson.put("content", msgItem.content);
                msgItem.msgType = TYPE_TRACELESS;
                msgItem.content = AndroidUtils.s(R.string.multexpression_item_traceless_f);
            }
            // A JSONException is printed, and param keeps its earlier value.
            msgItem.param = paramJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgItem;
    }

    /**
     * Rebuilds a sendable item from a stored message, keeping its msgId. For voice, image and
     * address-image types, the bundle gets the cached file paths for that msgId, so a later
     * changeToRec can rename them after sending.
     */
    public static SendMessageItem changeFromRecMessageItem(RecMessageItem item) {
        if (item == null) {
            return null;
        }
        SendMessageItem msg = new SendMessageItem();
        msg.msgId = item.msgId;
        msg.msgType = item.msgType;
        if (msg.msgType == TYPE_SHARE_IMAGE) {
            msg.msgType = SendMessageItem.TYPE_SHARE_FILE;
        }
        msg.content = item.content;
        msg.msgLen = item.msgLen;
        msg.isGif = item.isGif;
        msg.oriPath = item.oriPath;
        msg.msgType_disk_file_share = item.msgType_disk_file_share;
        if (msg.msgType == TYPE_VOICE) {
            File encrypt = new File(MessageUtils.genMsgFileName(item.msgId));
            msg.getBundle().putString("Voice", encrypt.getAbsolutePath());
        } else if (msg.msgType == TYPE_IMAGE
                || msg.msgType == TYPE_ADDRESS_IMAGE) {
            File smallEncrypt = new File(MessageUtils.genImageMsgFileName(
                    item.msgId, ImageController.SmallSize.x, ImageController.SmallSize.y));
            msg.getBundle().putString("SmallImg", smallEncrypt.getAbsolutePath());
            File encrypt = new File(MessageUtils.genImageMsgFileName(item.msgId,
                    ImageController.BigSize.x, ImageController.BigSize.y));
            msg.getBundle().putString("BigImg", encrypt.getAbsolutePath());

        }
        // Raw param JSON is reused as is. Only when it is missing is a file-share param built from
        // the first attachment, and only then are msgId and content replaced.
        if (item.paramJson != null) {
            msg.param = item.paramJson;
        } else {
            JSONObject paramJson = new JSONObject();
            if (item.param != null && !item.param.isEmpty()) {
                try {
                    String fileName = item.param.get(0).name;
                    paramJson.put("name", fileName);
                    paramJson.put("ext", item.param.get(0).type);
                    paramJson.put("size", item.param.get(0).value);
                    paramJson.put("file_id", item.param.get(0).picUrl);
                    paramJson.put("mtime", item.param.get(0).dateTime);
                    paramJson.put("emojiType", item.param.get(0).emojiType);
                    msg.msgId = "" + System.nanoTime();
                    if (fileName != null)
                        msg.msgLen = Integer.parseInt("" + fileName.length());
                    msg.content = "[分享文件]:" + fileName;
                    msg.param = paramJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;
    }

    /**
     * Returns null if either argument is null. The file id is read from "file_id" or, failing
     * that, "fileId". Any parse error is printed and the partly filled info is returned.
     */
    public static KdDocInfos fromShareForFile(SendMessageItem msg,
                                              SendResponse resp) {
        if (msg == null || resp == null) {
            return null;
        }
        KdDocInfos info = new KdDocInfos();
        try {
            JSONObject jsonObject = new JSONObject(msg.param);
            info.fileID = jsonObject.optString("file_id");
            if (TextUtils.isEmpty(info.fileID)) {
                info.fileID = jsonObject.optString("fileId");
            }
            info.fileExt = jsonObject.optString("ext");
            info.fileName = jsonObject.optString("name");
            // optLong also converts the string form written by fromFileForShare, so "2048" becomes
            // 2048.
            info.length = jsonObject.optLong("size");
            info.uploadDate = jsonObject.optString("mtime");
            info.groupId = resp.getGroupId();
            info.messageId = resp.getMsgId();
            info.encrypted = jsonObject.optBoolean("isEncrypted");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * True only for a traceless item whose param holds msgType TYPE_IMAGE, as stored by
     * buildSendMessageItemParam. A missing or unparsable param gives false.
     */
    public boolean isTracelessImage() {
        if (traceless) {
            try {
                JSONObject json = new JSONObject(param);
                int msgType = json.optInt("msgType");
                if (msgType == TYPE_IMAGE) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }
}
