/*
 * Models one conversation as shown in the conversation list, built from a database row by
 * fromCursor. Flags in status are tested bit by bit through the is* methods, and groupType drives
 * the single-chat and public-account checks. For a one-to-one chat, getSinglePerson finds the
 * other party from this object's participant list, then from a static cache shared by all
 * instances, then through loadPaticipant, and clearGroupCache empties that cache. Manager checks
 * combine the manager field with the JSON id list in managerIds.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;

import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.dao.XTMessageDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 讯通会话（单聊、群聊、公共号）
 * groupType: 1 单人会话，2 多人会话，3 及以上为公共号会话，5 为公共号聚合的虚拟会话。
 * status 按位：1 有效，2 开启消息提醒，8 已收藏，16 置顶，32 仅管理员可加人，64 固定在首位（待办）。
 */
public class Group extends HeaderController.Header {

    private static final long serialVersionUID = 1L;

    /**
     * Bit masks over status, and several can be set at once; for example status 0x13 (19) is
     * enabled, push on and pinned to top.
     */
    public static final int STATUS_ENABLE = 0x01;
    public static final int STATUS_PUSH = 0x02;
    public static final int STATUS_COLLECTED = 0x08;
    public static final int STATUS_TOP = 0x10;
    public static final int STATUS_ONLY_MANAGER_ADD = 0x20;
    public static final int STATUS_STICK_FIRST = 0x40;

    /** 单人会话的对方缓存，避免列表中反复查库 */
    private static final Map<String, PersonDetail> singlePersonCache = new HashMap<String, PersonDetail>();

    public String groupId;
    public String groupName;
    public int groupType;
    public String headerUrl;
    public int unreadCount;
    /**
     * Bit set decoded through the STATUS_* masks; 0 means every flag is off, including
     * STATUS_ENABLE.
     */
    public int status;
    public String lastMsgId;
    public String lastMsgContent;
    public String lastMsgSendTime;
    /**
     * fromCursor does not fill this field, so a group read from the database has a null lastMsg.
     */
    public RecMessageItem lastMsg;
    /** 管理标志，0 普通成员 */
    public int manager;
    /** 群主id，json数组串 */
    public String managerIds;
    public int fold;
    public String menuStr;
    public String draftMsg;
    public String notifyDesc;
    public int notifyType;
    public int mentionUnreadCount;
    public int partnerType;
    public String publicId;
    public String publicAccName;
    public String current3gol;
    /**
     * Starts empty and fromCursor leaves it empty; getSinglePerson uses its first element when
     * there is one.
     */
    public List<PersonDetail> paticipant = new ArrayList<PersonDetail>();
    public String[] paticipantUrls;

    // 语音会议
    public int mCallStatus;
    public String mCallOrganizer;
    public String mcallCreator;
    /**
     * Read with getLong in fromCursor, while the other call fields use getString or getInt.
     */
    public long mCallStartTime;
    public String channelId;
    public int micDisable;

    public String getGroupName() {
        return groupName;
    }

    public void setCurrent3gol(String current3gol) {
        this.current3gol = current3gol;
    }

    /**
     * Each is* test masks status and compares the result with the mask, so it is true when that
     * one bit is set, whatever the other bits hold.
     */
    public boolean isEnable() {
        return (status & STATUS_ENABLE) == STATUS_ENABLE;
    }

    public boolean isEnablePush() {
        return (status & STATUS_PUSH) == STATUS_PUSH;
    }

    public boolean isCollected() {
        return (status & STATUS_COLLECTED) == STATUS_COLLECTED;
    }

    public boolean isTop() {
        return (status & STATUS_TOP) == STATUS_TOP;
    }

    public boolean isOnlyManagerCanAddMember() {
        return (status & STATUS_ONLY_MANAGER_ADD) == STATUS_ONLY_MANAGER_ADD;
    }

    public boolean isStickFirst() {
        return (status & STATUS_STICK_FIRST) == STATUS_STICK_FIRST;
    }

    /**
     * Every type from 3 upward counts, so the aggregate type 5 is also treated as a public
     * account.
     */
    public boolean isPublicAccount() {
        return groupType >= 3;
    }

    /** 公共号聚合等本地虚拟会话 */
    public boolean isInventGroup() {
        return groupType == 5;
    }

    public boolean isExtGroup() {
        return isExtGroupByGroupId(groupId);
    }

    /** 外部好友会话的groupId以 _ext 结尾 */
    public static boolean isExtGroupByGroupId(String groupId) {
        // A null id is never external, and the match is case-sensitive, so "abc_EXT" does not
        // match.
        return groupId != null && groupId.endsWith("_ext");
    }

    /** personId 是否为群管理员 */
    public boolean isManager(String personId) {
        // A blank list or a null person means no manager rights.
        if (StringUtils.isBlank(managerIds) || personId == null) {
            return false;
        }
        try {
            // managerIds is parsed as a JSON array and each entry is compared by exact string
            // equality; optString gives the text form of non-string entries, so a numeric 123
            // matches "123".
            JSONArray ids = new JSONArray(managerIds);
            for (int i = 0; i < ids.length(); i++) {
                if (personId.equals(ids.optString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // When managerIds is not valid JSON, the check falls back to a plain substring test on
            // the raw text.
            return managerIds.contains(personId);
        }
        return false;
    }

    /** 当前登录人是否为群主 */
    public boolean isGroupManagerIsMe() {
        // manager == 1 is enough on its own; any other value falls through to looking up the
        // current user's id in managerIds.
        return manager == 1 || isManager(Me.get().id);
    }

    /** 单人会话的对方，非单人会话返回null */
    public PersonDetail getSinglePerson() {
        // Only groupType 1 has a single other party.
        if (groupType != 1) {
            return null;
        }
        // Participants already on this object take precedence over the cache and the database.
        if (paticipant != null && !paticipant.isEmpty()) {
            return paticipant.get(0);
        }
        // The shared map is guarded by its own lock, so concurrent lookups cannot interleave their
        // get and put; the database load runs while the lock is held.
        synchronized (singlePersonCache) {
            PersonDetail person = singlePersonCache.get(groupId);
            if (person == null) {
                List<PersonDetail> persons = XTMessageDataHelper.loadPaticipant(groupId);
                // An empty or null result is not cached, so the next call queries again and may
                // again return null.
                if (persons != null && !persons.isEmpty()) {
                    person = persons.get(0);
                    singlePersonCache.put(groupId, person);
                }
            }
            return person;
        }
    }

    /** 切换网络或帐号时清除会话缓存 */
    public static void clearGroupCache() {
        // Takes the same lock as getSinglePerson, so a clear cannot run in the middle of a lookup.
        synchronized (singlePersonCache) {
            singlePersonCache.clear();
        }
    }

    /** 从 GroupCacheItem / PublicGroupCacheItem 表的游标构造 */
    public static Group fromCursor(Cursor c) {
        // The cursor must already sit on a row; columns it lacks keep the defaults of the helpers
        // below, null for strings and 0 for numbers.
        Group g = new Group();
        g.groupId = getString(c, "groupId");
        g.publicId = getString(c, "publicId");
        g.groupName = getString(c, "groupName");
        g.groupType = getInt(c, "groupType");
        g.headerUrl = getString(c, "headerUrl");
        // The inherited photoUrl is set to the same value as headerUrl.
        g.photoUrl = g.headerUrl;
        g.unreadCount = getInt(c, "unreadCount");
        g.status = getInt(c, "status");
        g.lastMsgId = getString(c, "lastMsgId");
        g.lastMsgContent = getString(c, "lastMsgContent");
        g.lastMsgSendTime = getString(c, "lastMsgSendTime");
        g.manager = getInt(c, "manager");
        g.managerIds = getString(c, "managerIds");
        g.fold = getInt(c, "fold");
        // Column and field names differ here: the menu column feeds menuStr, and draftContent
        // feeds draftMsg.
        g.menuStr = getString(c, "menu");
        g.draftMsg = getString(c, "draftContent");
        g.notifyDesc = getString(c, "notifyDesc");
        g.notifyType = getInt(c, "notifyType");
        g.mentionUnreadCount = getInt(c, "mentionUnreadCount");
        g.partnerType = getInt(c, "partnerType");
        g.current3gol = getString(c, "current3gol");
        g.mCallStatus = getInt(c, "mCallStatus");
        g.mCallOrganizer = getString(c, "mCallOrganizer");
        g.mcallCreator = getString(c, "mcallCreator");
        g.mCallStartTime = getLong(c, "mCallStartTime");
        g.channelId = getString(c, "channelId");
        g.micDisable = getInt(c, "micDisable");
        return g;
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, which becomes null instead of an error
        // from getString.
        return index < 0 ? null : c.getString(index);
    }

    private static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // A missing column gives 0, which for status means every flag is off.
        return index < 0 ? 0 : c.getInt(index);
    }

    private static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getLong(index);
    }
}
