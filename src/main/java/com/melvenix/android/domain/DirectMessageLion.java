/*
 * Models a direct-message thread, which can be parsed from server JSON as a single list or as a
 * normal/top pair, restored from a cursor's JSON column, or created locally for a conversation the
 * server does not have yet. Titles leave out the current user from RuntimeConfig.getUser(), and
 * photos do too unless that user is the only member. convertToMessage maps the thread onto a
 * CommonMessage for the message list, taking the text and send state from the latest message.
 */
package com.melvenix.android.domain;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短邮会话（/direct_messages/threads.json 等返回的 thread）
 * status：置顶顺序，0 为不置顶
 */
public class DirectMessageLion extends BaseType implements Serializable, CommonMessage.MessageTransform {

    private static final long serialVersionUID = 1L;

    /** 消息列表头像最多显示的成员数 */
    private static final int MAX_PHOTOS = 4;

    public String id;
    public String subject;
    /** 多人会话 */
    public boolean multi;
    /** 自己发起的会话 */
    public boolean isMyThread;
    public int unreadCount;
    /** 最后更新时间（毫秒） */
    public long update_at;
    /**
     * The JSON constructor leaves this at 0; convertToMessage treats any value above 0 as a pinned
     * thread.
     */
    public int status;
    /** 最后一条消息 */
    public DirectMessage dm;
    public List<User> userMemberList = new ArrayList<User>();

    public DirectMessageLion() {
    }

    public DirectMessageLion(JSONObject json) throws WeiboException {
        // A null entry is rejected rather than turned into an empty thread, so a single null slot
        // in an array aborts the whole of constructList.
        if (json == null) {
            throw new WeiboException("thread is null");
        }
        id = json.optString("id");
        subject = json.optString("subject");
        multi = json.optBoolean("multi");
        isMyThread = json.optBoolean("isMyThread");
        unreadCount = json.optInt("unread_count");
        update_at = json.optLong("updated_at");
        JSONObject latest = json.optJSONObject("latest_dm");
        if (latest != null) {
            dm = new DirectMessage(latest);
        }
        JSONArray participants = json.optJSONArray("participants");
        if (participants != null) {
            for (int i = 0; i < participants.length(); i++) {
                userMemberList.add(new User(participants.optJSONObject(i)));
            }
        }
    }

    /** {"threads":[...]} */
    public static List<DirectMessageLion> constructDirectMessages(JSONObject json) throws WeiboException {
        return constructList(json.optJSONArray("threads"));
    }

    /**
     * {"threads":[...],"top_threads":[...]}
     *
     * @return 第一个为普通会话，第二个为置顶会话
     */
    public static List<List<DirectMessageLion>> constructTopDirectMessages(JSONObject json) throws WeiboException {
        // A missing array yields an empty list, so the result always has exactly two entries.
        List<List<DirectMessageLion>> rtn = new ArrayList<List<DirectMessageLion>>(2);
        rtn.add(constructList(json.optJSONArray("threads")));
        rtn.add(constructList(json.optJSONArray("top_threads")));
        return rtn;
    }

    private static List<DirectMessageLion> constructList(JSONArray array) throws WeiboException {
        List<DirectMessageLion> list = new ArrayList<DirectMessageLion>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for a slot that is not an object, and the constructor
                // then throws WeiboException for the whole list.
                list.add(new DirectMessageLion(array.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * 本地新建的会话，服务端尚无此会话
     */
    public static DirectMessageLion createDefaultDirectMessageLion(ArrayList<User> users, String tempId) {
        DirectMessageLion lion = new DirectMessageLion();
        lion.id = tempId;
        lion.subject = "";
        // The count includes the current user: two members, such as the user and one colleague,
        // make a one-to-one thread, and three or more make a group.
        lion.multi = users.size() > 2;
        lion.isMyThread = true;
        lion.update_at = System.currentTimeMillis();
        // The caller's list itself is kept, not a copy, so later changes to that list show up in
        // the thread.
        lion.userMemberList = users;
        return lion;
    }

    public static DirectMessageLion fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, DirectMessageLion.class);
    }

    /** 除自己外的成员名，以顿号分隔 */
    public static String getShowTitle(List<User> users) {
        StringBuilder sb = new StringBuilder();
        User me = RuntimeConfig.getUser();
        for (User u : users) {
            // Members with the current user's id are skipped; when no user is logged in, everyone
            // is listed. For example, [me, A, B] gives "A、B", and an empty list gives "".
            if (me != null && u.id.equals(me.id)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(u.screenName);
        }
        return sb.toString();
    }

    public String getShowTitle() {
        // A group with its own subject shows that subject; one-to-one threads and unnamed groups
        // fall back to member names.
        if (multi && !TextUtils.isEmpty(subject)) {
            return subject;
        }
        return getShowTitle(userMemberList);
    }

    public String getId() {
        return id;
    }

    public boolean isMulti() {
        return multi;
    }

    /** 没有设置过主题 */
    public boolean isDefaultSub() {
        return TextUtils.isEmpty(subject);
    }

    @Override
    public CommonMessage convertToMessage(CommonMessage convertMessage) {
        // A message passed in is filled in place; otherwise a new one is made. mChildLocalID and
        // mMessageState are written only when there is a latest message, so a reused object
        // otherwise keeps its old values for them.
        CommonMessage message = convertMessage != null ? convertMessage : new CommonMessage();
        message.mMessageServiceID = id;
        message.mName = getShowTitle();
        User me = RuntimeConfig.getUser();
        List<String> photos = new ArrayList<String>();
        for (User u : userMemberList) {
            if (photos.size() >= MAX_PHOTOS) {
                break;
            }
            // The current user is left out unless the thread has a single member, so a thread
            // containing only oneself still shows a photo. The size check runs before each add,
            // which caps the count at MAX_PHOTOS: members [me, A, B, C, D, E] give the photos of
            // A, B, C and D.
            if (me == null || !u.id.equals(me.id) || userMemberList.size() == 1) {
                photos.add(u.profileImageUrl);
            }
        }
        message.mPhotos = photos.toArray(new String[photos.size()]);
        message.defaultPhotoId = R.drawable.common_img_userpic_normal;
        message.mTipNum = unreadCount;
        message.mUpdateTime = new Date(update_at);
        message.mPriority = status;
        // Pinned threads (status above 0) use the top-item background.
        message.mBackgroundId = status > 0 ? R.drawable.selector_listview_topitem : R.drawable.selector_listview_item;
        message.mHasDetail = multi;
        if (dm != null) {
            message.mText = dm.text;
            message.mChildLocalID = dm.temp_local_id;
            message.mMessageState = dm.sendDataProcessType;
        } else {
            message.mText = "";
        }
        // The bundle carries the thread id and the title computed above.
        Bundle bundle = new Bundle();
        bundle.putString("tid", id);
        bundle.putString("tne", message.mName);
        message.mMessageBundle = bundle;
        return message;
    }
}
