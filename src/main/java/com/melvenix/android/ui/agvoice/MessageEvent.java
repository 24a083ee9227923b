/*
 * Wraps one voice-meeting message as an event: a send result (success or an error code), a message
 * received from a channel, or a locally built one. Constructors that take raw text parse it into
 * an AgoraMessage, and the is* checks read only that parsed object. Those checks compare its type
 * and content with the command strings declared here, and some also compare the sender with the
 * meeting organizer. genQuitMessage builds a quit command as JSON that goes through the same
 * parsing path, so it can pass isQuit like a received one.
 */
package com.melvenix.android.ui.agvoice;

import android.support.annotation.NonNull;

import com.dornemex.eas.eclite.model.Me;

public class MessageEvent {
    /**
     * Command words matched against AgoraMessage content by the is* checks below; QUIT is also
     * written into the JSON built by genQuitMessage.
     */
    public static final String QUIT = "quit";
    public static final String DISABLEMIC = "disablemic";
    public static final String SHAREFILE = "fileShare";
    public static final String SHAREFILE_FINISH = "fileShareFinished";
    public static final String MUTE_MYSELF = "muteself";
    public static final String UNMUTE_MYSELF = "unmuteself";
    /*如果是发送消息*/
    public static final int TYPE_SEND_ERROR = 0;
    public static final int TYPE_SEND_SUCCESS = 1;
    /*如果是接受消息*/
    public static final int TYPE_RECEIVE = 2;
    /**
     * Used by genQuitMessage for events built on the device rather than received from a channel.
     */
    public static final int TYPE_LOCAL_RECEIVE = 3;
    /*消息类型，包含发送成功/错误 ，以及接受*/
    private int type;
    /*消息ID，用于表示对那条消息进行确认*/
    private String msgId;
    /*Agora SDK提供的ID*/
    private String channelId;
    /*Agora SDK提供的信息*/
    private String account;
    /*Agora SDK提供的ID*/
    private int uid;
    /*错误码*/
    private int ecode;
    /*消息体*/
    private String msg;
    /*消息体的对象*/
    private AgoraMessage am;

    /**
     * Only msgId is copied out of the message, and only when it is non-null; channelId, account,
     * uid and msg stay unset.
     */
    public MessageEvent(int type, AgoraMessage msg) {
        this.type = type;
        this.am = msg;
        if (msg != null) {
            this.msgId = msg.getId();
        }
    }

    /*发送成功需带消息ID*/
    public MessageEvent(String id) {
        this.type = TYPE_SEND_SUCCESS;
        this.msgId = id;
    }

    /*发送失败需带原始的消息ID和错误码*/
    public MessageEvent(String msgId, int ecode) {
        this.type = TYPE_SEND_ERROR;
        this.msgId = msgId;
        this.ecode = ecode;
    }

    /*接收到消息需带原始的消息*/
    public MessageEvent(String channelID, String account, int uid, String msg) {
        this.type = TYPE_RECEIVE;
        this.channelId = channelID;
        this.account = account;
        this.uid = uid;
        this.msg = msg;
        this.am = AgoraMessage.parseJson(msg);
    }

    /*接收到消息需带原始的消息*/
    public MessageEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
        this.am = AgoraMessage.parseJson(msg);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getEcode() {
        return ecode;
    }

    public void setEcode(int ecode) {
        this.ecode = ecode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AgoraMessage getAm() {
        return am;
    }

    public void setAm(AgoraMessage am) {
        this.am = am;
    }


    /**
     * True only when all four hold: the message type is 0, the content is exactly "quit", createBy
     * equals organizerid, and Me.get().getIdByCallOrganizer(createBy) returns something other than
     * createBy. For example, organizerid "u1" with createBy "u1" fails if that lookup also returns
     * "u1".
     */
    public boolean isQuit(@NonNull String organizerid) {
        if (am == null) {
            return false;
        }

        return am.getType() == 0
                && QUIT.equals(am.getContent())
                && organizerid.equals(am.getCreateBy())
                && (!Me.get().getIdByCallOrganizer(am.getCreateBy()).equals(am.getCreateBy()));
    }

    /**
     * Same four conditions as isQuit, but the content must be "disablemic".
     */
    public boolean isDisableMic(@NonNull String organizerid) {
        if (am == null) return false;
        return am.getType() == 0
                && DISABLEMIC.equals(am.getContent())
                && organizerid.equals(am.getCreateBy())
                && (!Me.get().getIdByCallOrganizer(am.getCreateBy()).equals(am.getCreateBy()));
    }


    /**
     * Unlike isQuit, this does not compare the sender with the organizer; only the
     * getIdByCallOrganizer test limits who is accepted.
     */
    public boolean isShareFileMsg() {
        if (am == null) return false;
        return am.getType() == 0
                && SHAREFILE.equals(am.getContent())
                && (!Me.get().getIdByCallOrganizer(am.getCreateBy()).equals(am.getCreateBy()));
    }

    /**
     * Matches mute and unmute alike and checks no sender, so callers read the content to tell
     * which one it was.
     */
    public boolean isUserMuteMsg() {
        if (am == null) return false;
        return am.getType() == 0
                && (MUTE_MYSELF.equals(am.getContent()) || UNMUTE_MYSELF.equals(am.getContent()));
    }

    public boolean isFinishShare() {
        if (am == null) return false;
        return am.getType() == 0
                && SHAREFILE_FINISH.equals(am.getContent())
                && (!Me.get().getIdByCallOrganizer(am.getCreateBy()).equals(am.getCreateBy()));
    }

    /**
     * The organizer id is placed in createby, so isQuit with the same id passes its first three
     * conditions. The event gets TYPE_LOCAL_RECEIVE and goes through the parsing constructor.
     */
    public static MessageEvent genQuitMessage(@NonNull String orginzerid) {
        String quitMsg = "{" + "\"type\": \"0\"," + "\"content\": \"quit\", " + "\"createtime\": "
                + "\"12345678\"," + "\"createby\": " + "\"" + orginzerid + "\"" + "}";

        return new MessageEvent(MessageEvent.TYPE_LOCAL_RECEIVE, quitMsg);
    }
}
