/*
 * Parses a message received on a signaling channel into a typed event. The prefix of the channel
 * name picks the kind. "person_" gives a person message addressed to the account after the prefix,
 * and "meeting_" gives a meeting-wide state message. The nested PersonMessage and MeetingMessage
 * read the JSON body with Gson and can also write themselves out with toJson.
 */
package com.melvenix.android.ui.agvoice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelEvent {

    public static final String PERSON_ = "person_";
    public static final String MEETING_ = "meeting_";
    public static final int TYPE_PERSON = 0;
    public static final int TYPE_MEETING = 1;

    /**
     * 频道类型
     */
    private int mMsgType;

    /**
     * 指定接收人会议状态信息
     */
    private PersonMessage mPersonMessage;

    /**
     * 会议状态信息
     */
    private MeetingMessage mMeetingMessage;

    /**
     * 发送频道消息的userAccount
     */
    private String mSendByAccount;

    /**
     * 接收人account event类型指定人才有
     */
    private String mMsgAccount;

    /**
     * For the channel "person_u1", the type is TYPE_PERSON and the receiver account is "u1". A
     * null channel, or one with neither prefix, leaves every field at its default. getType then
     * reports 0, which equals TYPE_PERSON, while both messages are null.
     */
    public ChannelEvent(String channel, String json) {
        if (channel != null && channel.startsWith(PERSON_)) {
            mMsgType = TYPE_PERSON;
            mPersonMessage = PersonMessage.parseJson(json);
            mMsgAccount = channel.substring(PERSON_.length());
            // The parsed message may be null, and in that case the sender stays null.
            mSendByAccount = mPersonMessage != null ? mPersonMessage.getSendAccount() : null;
        } else if (channel != null && channel.startsWith(MEETING_)) {
            mMsgType = TYPE_MEETING;
            mMeetingMessage = MeetingMessage.parseJson(json);
            mSendByAccount = mMeetingMessage != null ? mMeetingMessage.getSendAccount() : null;
        }
    }

    public String getSendByAccount() {
        return mSendByAccount;
    }

    public String getMsgAccount() {
        return mMsgAccount;
    }

    public int getType() {
        return mMsgType;
    }

    public PersonMessage getPersonMessage() {
        return mPersonMessage;
    }

    public MeetingMessage getMeetingMessage() {
        return mMeetingMessage;
    }

    /** 会议状态信息 */
    public static class MeetingMessage {
        /* 自由发言 */
        public static final int FREE_SPEAK_TYPE = 0;
        /* 全员静音 */
        public static final int MUTE_ALL_TYPE = 1;
        /* 主持人发言 */
        public static final int HOST_SPEAK_TYPE = 2;

        @Expose
        @SerializedName("sendBy")
        private String sendBy;

        @Expose
        @SerializedName("meetingType")
        private int meetingType;

        public MeetingMessage(String sendBy, int meetingType) {
            this.sendBy = sendBy;
            this.meetingType = meetingType;
        }

        public int getMeetingType() {
            return meetingType;
        }

        public String getSendAccount() {
            return sendBy;
        }

        public String toJson() {
            // Writes the same sendBy and meetingType keys that parseJson reads back.
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public static MeetingMessage parseJson(String json) {
            MeetingMessage message;
            try {
                // Only fields marked with Expose are read, so sendBy and meetingType are the only
                // values filled from the JSON.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                message = gson.fromJson(json, MeetingMessage.class);
            } catch (Exception e) {
                // Unparsable JSON yields host-speak mode with no sender instead of throwing.
                message = new MeetingMessage(null, MeetingMessage.HOST_SPEAK_TYPE);
                e.printStackTrace();
            }
            return message;
        }
    }

    /** 发送指定人的状态消息 */
    public static class PersonMessage {

        /* 发言状态 */
        public static final int PERSON_SPEAK_STATUS = 0;
        /* 静音状态 */
        public static final int PERSON_MUTE_STATUS = 1;
        /* 举手状态 */
        public static final int PERSON_HANDUP_STATUS = 2;
        /* 取消举手状态 */
        public static final int PERSON_CANCEL_HANDUP_STATUS = 3;

        @Expose
        @SerializedName("sendBy")
        private String sendBy;

        @Expose
        @SerializedName("personStatus")
        private int personStatus;

        public PersonMessage(String sendBy, int personStatus) {
            this.sendBy = sendBy;
            this.personStatus = personStatus;
        }

        public int getPersonStatus() {
            return personStatus;
        }

        public String getSendAccount() {
            return sendBy;
        }

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public static PersonMessage parseJson(String json) {
            PersonMessage message;
            try {
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                // As with MeetingMessage, only the exposed sendBy and personStatus fields are
                // filled.
                message = gson.fromJson(json, PersonMessage.class);
            } catch (Exception e) {
                // Unparsable JSON falls back to the muted status with no sender.
                message = new PersonMessage(null, PersonMessage.PERSON_MUTE_STATUS);
                e.printStackTrace();
            }
            return message;
        }
    }

    /* 事件类型 */
    public static final String CHANNEL_EVENT_UPDATE_TYPE = "update";
    public static final String CHANNEL_EVENT_DEL_TYPE = "del";
}
