/*
 * Static facade over the local cache. Person, group and message reads and writes are handed to the
 * table classes or run as SQL on StoreManager.db(). Fetch times, data versions and a few switches
 * live in one SharedPreferences file. Multi-row writes run inside a database transaction, so a
 * failure rolls them back together. Message syncing stores the messages first and only then
 * advances the group's lastUpdateTime, which is the point later fetches start from.
 */
package com.dornemex.eas.eclite.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.TaskCategory;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * ecLite缓存入口：人员、群组、消息的读写，以及拉取时间和少量本地设置
 */
public class Cache {

    /**
     * Every preference key below lives in this file; the two prefixes ending in "_" get a caller's
     * key appended.
     */
    private static final String SP_NAME = "ecLite_cache";

    private static final String KEY_GROUP_FETCH_TIME = "group_last_fetch_time_";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time_";
    private static final String KEY_PERSON_INFO_UPDATE_TIME = "last_update_person_info_update_time";
    private static final String KEY_PERSON_INFO_TIME = "last_update_person_info_time";
    private static final String KEY_T9_DATA_VERSION = "t9_data_version";
    private static final String KEY_DB_VERSION = "cache_db_version";
    private static final String KEY_PHOTO_RECEIVER = "enable_photo_receiver";
    private static final String KEY_SHOW_ICON_STATUS = "enable_showicon_status";
    private static final String KEY_USE_HEADPHONE = "use_head_phone";
    private static final String KEY_LAST_LOGIN_USER = "last_login_user_name";
    private static final String KEY_LAST_3GNO = "last_3g_no";

    private Cache() {
    }

    /**
     * Looked up from the application instance on every call; nothing is held in a static field.
     */
    private static SharedPreferences sp() {
        return EContactApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // ---------------- 人员 ----------------

    /**
     * 人员（人员表中没有时到公共号表中找）
     */
    public static PersonDetail getPersonDetail(String personId) {
        PersonDetail p = PersonCacheItem.getPersonDetail(personId);
        // The public-account fallback runs only when the person table has no row and the id is not
        // null.
        if (p == null && personId != null) {
            p = PublicAccountCacheItem.getPersonDetail(personId);
        }
        return p;
    }

    /**
     * 按人员表行号取人员，带拼音分词（T9搜索用）
     */
    public static PersonDetail getPerson(int id) {
        PersonDetail p = PersonCacheItem.getPersonDetail(id);
        if (p != null) {
            // Splits the stored pinyin on spaces for T9 matching: " zhang san " trims to "zhang
            // san" and gives ["zhang","san"]. A blank or null pinyin gives an empty array rather
            // than null.
            p.pinyins = StringUtils.isBlank(p.pinyin) ? new String[0] : p.pinyin.trim().split(" ");
        }
        return p;
    }

    public static PersonDetail getPersonByWbUserId(String wbUserId) {
        return PersonCacheItem.getPersonByWbUserId(wbUserId);
    }

    /**
     * 已收藏（关注）的同事
     */
    public static List<PersonDetail> getFavoriteNewPerson() {
        // Tests bit 4 of hasOpened. A value of 5 passes because 5 & 4 = 4, while 3 gives 0 and is
        // dropped. The CAST makes the bound string "4" compare as a number.
        return PersonCacheItem.getByPerson("hasOpened>0 AND (hasOpened & 4)=CAST(? AS INTEGER) AND personId NOT LIKE 'XT-%'", "4");
    }

    /**
     * 全部同事；选人时（contact_select）不含自己
     */
    public static List<PersonDetail> getAllPersonList(String from) {
        // Outside contact selection the excluded id is "", so personId<>? then removes only rows
        // with an empty id.
        String self = "contact_select".equals(from) ? Me.get().id : "";
        return PersonCacheItem.getByPerson("personId NOT LIKE 'XT-%' AND personId NOT LIKE 'EXT_%' AND personId<>?",
                StringUtils.emptyIfNull(self));
    }

    // ---------------- 群组 ----------------

    public static Group loadGroup(String groupId) {
        return GroupCacheItem.loadGroup(groupId, null);
    }

    /**
     * 与某人的单聊群组id
     */
    public static String getSingleGroupid(String userId) {
        String rtn = null;
        // Joins through the participant table and keeps only groupType 1 groups that contain the
        // person. When several match, the one with the greatest lastMsgSendTime wins; with no
        // match the result is null.
        Cursor c = StoreManager.db().rawQuery("SELECT g.groupId FROM GroupCacheItem g JOIN ParticipantCacheItem p "
                + "ON p.groupId=g.groupId WHERE g.groupType=1 AND p.personId=? ORDER BY g.lastMsgSendTime DESC", new String[]{userId});
        try {
            if (c.moveToFirst()) {
                rtn = c.getString(0);
            }
        } finally {
            c.close();
        }
        return rtn;
    }

    /**
     * 与某人的单聊群组
     */
    public static Group loadParticipantGroup(String personId) {
        String groupId = getSingleGroupid(personId);
        // Returns null without calling loadGroup when no single-chat group is found.
        return groupId == null ? null : loadGroup(groupId);
    }

    public static void cacheGroup(Group group) {
        GroupCacheItem.insertOrUpdate(group);
    }

    /**
     * 缓存群组列表；cachePerson为true时同时缓存成员
     */
    public static void cacheGroups(List<Group> groups, boolean cachePerson) {
        SQLiteDatabase db = StoreManager.db();
        // All groups, and their members when requested, are written in one transaction. If any
        // write throws, setTransactionSuccessful is skipped and endTransaction rolls the batch
        // back.
        db.beginTransaction();
        try {
            for (Group g : groups) {
                GroupCacheItem.insertOrUpdate(g);
                if (cachePerson) {
                    PersonCacheItem.insertOrUpdate(g.paticipant);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 群组消息的更新时间（拉取消息的起点）
     */
    public static String getUpdateLastUpdateTime(String groupId) {
        String rtn = "";
        Cursor c = StoreManager.db().rawQuery("SELECT lastUpdateTime FROM GroupCacheItem WHERE groupId=?", new String[]{groupId});
        try {
            // Returns "" both when the group row is missing and when its lastUpdateTime is NULL.
            if (c.moveToFirst() && !c.isNull(0)) {
                rtn = c.getString(0);
            }
        } finally {
            c.close();
        }
        return rtn;
    }

    // ---------------- 消息 ----------------

    public static void cacheMessages(String groupId, String lastUpdateTime, List<RecMessageItem> msgs) {
        // Messages are saved before lastUpdateTime moves forward, so an exception while saving
        // leaves the fetch start point where it was. A blank time never overwrites the stored one.
        saveMessages(groupId, msgs);
        if (!StringUtils.isBlank(lastUpdateTime)) {
            StoreManager.db().execSQL("UPDATE GroupCacheItem SET lastUpdateTime=? WHERE groupId=?",
                    new Object[]{lastUpdateTime, groupId});
        }
    }

    /**
     * 缓存公共号群组的消息
     */
    public static void cacheMessages(String publicId, String groupId, String lastUpdateTime, List<RecMessageItem> msgs) {
        // Same order as the plain variant, but the time is written through PublicGroupCacheItem
        // instead of the GroupCacheItem table.
        saveMessages(groupId, msgs);
        if (!StringUtils.isBlank(lastUpdateTime)) {
            PublicGroupCacheItem.updateLastUpdateTime(groupId, lastUpdateTime);
        }
    }

    private static void saveMessages(String groupId, List<RecMessageItem> msgs) {
        // A null group id or a null or empty list returns at once, so no transaction is opened.
        if (groupId == null || msgs == null || msgs.isEmpty()) {
            return;
        }
        SQLiteDatabase db = StoreManager.db();
        db.beginTransaction();
        try {
            for (RecMessageItem msg : msgs) {
                // A msgType 13 message first removes the message named in its paramJson (see
                // MsgCacheItem.deleteCancelMsg), then is stored like any other.
                if (msg.msgType == 13) {
                    MsgCacheItem.deleteCancelMsg(msg);
                }
                MsgCacheItem.insertOrUpdate(groupId, msg);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void cacheMessage(String groupId, RecMessageItem msg) {
        MsgCacheItem.insertOrUpdate(groupId, msg);
    }

    /**
     * 群组中最新一条消息的id
     */
    public static String getNewestMsgIdInGroup(String groupId) {
        String rtn = null;
        Cursor c = StoreManager.db().rawQuery("SELECT msgId FROM MsgCacheItem WHERE groupId=? ORDER BY sendTime DESC LIMIT 1",
                new String[]{groupId});
        try {
            if (c.moveToFirst()) {
                rtn = c.getString(0);
            }
        } finally {
            c.close();
        }
        return rtn;
    }

    /**
     * 群组中指定类型的消息（按时间先后）
     */
    public static List<RecMessageItem> loadMsgFromCacheByMsgType(String[] msgTypes, String groupId) {
        // Builds one placeholder per requested type after the groupId argument. For example,
        // {"2","4"} gives "IN (?,?)" with args [groupId, "2", "4"].
        StringBuilder in = new StringBuilder();
        String[] args = new String[msgTypes.length + 1];
        args[0] = groupId;
        for (int i = 0; i < msgTypes.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i + 1] = msgTypes[i];
        }
        List<RecMessageItem> msgs = MsgCacheItem.query(MsgCacheItem.SELECT_MSG + "WHERE m.groupId=? AND m.msgType IN (" + in + ") ORDER BY m.sendTime",
                args);
        // 按图片查（类型里有4）时，文件消息只要图片文件
        if (Arrays.asList(msgTypes).contains("4")) {
            // Drops a type-8 message that has no attachment, or whose first attachment type fails
            // ImageUitls.isImageByExt. Messages of other types stay as queried, and removal goes
            // through the iterator so the list can shrink while it is walked.
            for (Iterator<RecMessageItem> it = msgs.iterator(); it.hasNext(); ) {
                RecMessageItem m = it.next();
                if (m.msgType == 8 && (m.param == null || m.param.isEmpty() || !ImageUitls.isImageByExt(m.param.get(0).type))) {
                    it.remove();
                }
            }
        }
        return msgs;
    }

    /**
     * 群组的全部消息（按时间先后）
     */
    public static List<RecMessageItem> queryAllMsg(String groupId) {
        // _id breaks ties between messages with equal sendTime, so they come back in storage
        // order.
        return MsgCacheItem.query(MsgCacheItem.SELECT_MSG + "WHERE m.groupId=? ORDER BY m.sendTime, m._id", new String[]{groupId});
    }

    /**
     * 待办群组中某板块的消息（新的在前），limit为SQL的LIMIT子句
     */
    public static List<RecMessageItem> loadTodoMsgFromCache(String groupId, TaskCategory category, String limit) {
        return TodoMsgStatusCacheItem.loadMsgs(groupId, category, limit);
    }

    // ---------------- 拉取时间 ----------------

    public static String getGroupLastFetchTime(String key) {
        // The key is the prefix plus the caller's key, so "abc" is stored as
        // "group_last_fetch_time_abc"; a key never saved reads as "".
        return sp().getString(KEY_GROUP_FETCH_TIME + key, "");
    }

    public static void saveGroupLastFetchTime(String key, String time) {
        // commit() writes synchronously, so the value is on disk before the method returns.
        sp().edit().putString(KEY_GROUP_FETCH_TIME + key, time).commit();
    }

    /**
     * 清除全部群组拉取时间，下次全量拉取
     */
    public static void clearGroupLastFetchTime() {
        // A single editor collects every key carrying either the fetch-time prefix or the
        // last-update prefix and commits once; other settings are untouched.
        SharedPreferences.Editor editor = sp().edit();
        for (String key : sp().getAll().keySet()) {
            if (key.startsWith(KEY_GROUP_FETCH_TIME) || key.startsWith(KEY_LAST_UPDATE_TIME)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * 消息的最后更新时间
     */
    public static String getLastUpdateTime(String key) {
        return sp().getString(KEY_LAST_UPDATE_TIME + key, "");
    }

    public static void saveLastUpdateTime(String key, String time) {
        sp().edit().putString(KEY_LAST_UPDATE_TIME + key, time).commit();
    }

    public static String getLastUpdatePersonInfoUpdateTime() {
        return sp().getString(KEY_PERSON_INFO_UPDATE_TIME, "");
    }

    public static void cacheLastUpdatePersonInfoUpdateTime(String time) {
        sp().edit().putString(KEY_PERSON_INFO_UPDATE_TIME, time).commit();
    }

    public static void cacheLastUpdatePersonInfoTime(long time) {
        // Stored as a long under its own key, separate from the string-valued update time above.
        sp().edit().putLong(KEY_PERSON_INFO_TIME, time).commit();
    }

    public static void saveCacheT9DataVersion(int version) {
        sp().edit().putInt(KEY_T9_DATA_VERSION, version).commit();
    }

    public static void saveCacheDBVersion(int version) {
        sp().edit().putInt(KEY_DB_VERSION, version).commit();
    }

    // ---------------- 本地设置 ----------------

    /**
     * 来电显示同事信息
     */
    public static boolean isEnablePhotoReceiver() {
        // The switches read as false until a value has been saved.
        return sp().getBoolean(KEY_PHOTO_RECEIVER, false);
    }

    public static void saveEnablePhotoReceiver(boolean enable) {
        sp().edit().putBoolean(KEY_PHOTO_RECEIVER, enable).commit();
    }

    /**
     * 通知栏常驻图标
     */
    public static boolean isEnableShowIconStatus() {
        return sp().getBoolean(KEY_SHOW_ICON_STATUS, false);
    }

    /**
     * 听筒模式播放语音
     */
    public static boolean isUseHeadPhone() {
        return sp().getBoolean(KEY_USE_HEADPHONE, false);
    }

    public static String getLastLoginUserName() {
        return sp().getString(KEY_LAST_LOGIN_USER, "");
    }

    public static void cacheLastLoginUserName(String personId) {
        sp().edit().putString(KEY_LAST_LOGIN_USER, personId).commit();
    }

    public static String getLast3GNo() {
        return sp().getString(KEY_LAST_3GNO, "");
    }

    public static void cacheLast3GNo(String cust3gNo) {
        sp().edit().putString(KEY_LAST_3GNO, cust3gNo).commit();
    }
}
