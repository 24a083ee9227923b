/*
 * Maps Group objects to and from the GroupCacheItem table, which holds one row per groupId. Writes
 * build values with toValues, update or insert the row, then pass the last message to MsgCacheItem
 * and the members to ParticipantCacheItem. Reads in loadGroups turn rows into groups with
 * cursor2group. They then load all last messages, all participant ids and all persons in batched
 * IN queries instead of one query per group, and attach them. Person lookups fall back to
 * PublicAccountCacheItem for ids missing from the person table.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 会话（群组）表，列与PublicGroupCacheItem相同（无publicId）
 */
public class GroupCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    public static final GroupCacheItem DUMY = new GroupCacheItem();

    @Override
    public String getCreateSQL() {
        // Columns such as tag, subTag, delFlag, unreadVdCount, paticipantCache, lastChangedTime
        // and stickFlag are neither written by toValues nor read by cursor2group. Rows keep their
        // defaults for these unless other SQL sets them; getUnreadGroupCount filters on tag.
        return "CREATE TABLE GroupCacheItem (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "groupId VARCHAR NOT NULL ," +//群ID
                "groupType INTEGER NOT NULL  DEFAULT 1, " +//群类型
                "groupName VARCHAR, " +//群名称
                "headerUrl VARCHAR, " +//群头像地址
                "unreadCount INTEGER NOT NULL  DEFAULT 0, " +//未读数
                "unreadVdCount INTEGER NOT NULL  DEFAULT 0, " +//未读视频数
                "status INTEGER NOT NULL  DEFAULT 0, " +//群状态
                "lastMsgId VARCHAR," +//最后一条消息ID
                "lastMsgContent VARCHAR," +//最后一条消息内容
                "lastMsgSendTime VARCHAR," +//最后一条消息发送时间
                "lastUpdateTime VARCHAR," +//消息更新时间
                "tag VARCHAR," +//标签
                "manager INTEGER NOT NULL  DEFAULT 0," +//管理标志
                "subTag VARCHAR," +//子标签
                "fold INTEGER NOT NULL  DEFAULT 0, " +//是否折叠
                "menu VARCHAR," +//公共号菜单
                "delFlag VARCHAR DEFAULT 0, " +//删除标志
                "paticipantCache VARCHAR," +//成员缓存
                "lastChangedTime VARCHAR, " +
                "draftContent VARCHAR, " +//草稿
                "notifyDesc VARCHAR, " +//群通知
                "mCallOrganizer VARCHAR, " +//多聊主持人
                "channelId VARCHAR, " +//多聊频道ID
                "mcallCreator VARCHAR, " +//多聊创建人
                "micDisable INTEGER NOT NULL DEFAULT 0, " +//禁止说话
                "mCallStartTime INTEGER DEFAULT 0, " +//多聊开始时间
                "mCallStatus INTEGER DEFAULT 0, " +//多聊状态
                "notifyType INTEGER, " +//消息提醒类型
                "mentionUnreadCount INTEGER DEFAULT 0, " +//@我的未读消息数
                "stickFlag INTEGER DEFAULT 0, " +//会话置顶标记
                "managerIds VARCHAR, " +//群主Id
                "partnerType INTEGER DEFAULT 0, " +//合作伙伴标志
                "current3gol VARCHAR)";
    }

    @Override
    public String getPostCreatSQL() {
        // Two statements in one string. The unique index keeps groupId to one row per group, which
        // insertOrUpdate relies on; the second index orders by lastMsgSendTime descending.
        return "CREATE UNIQUE INDEX GroupCacheItemGID ON GroupCacheItem (groupId);"
                + "CREATE INDEX GroupCacheItemLT ON GroupCacheItem (lastMsgSendTime desc)";
    }

    /**
     * Leaves out draftContent, mentionUnreadCount and the other unlisted columns, so an update
     * keeps their stored values instead of overwriting them.
     */
    static ContentValues toValues(Group group) {
        ContentValues values = new ContentValues();
        values.put("groupId", group.groupId);
        values.put("groupType", group.groupType);
        values.put("groupName", group.groupName);
        values.put("headerUrl", group.headerUrl);
        values.put("unreadCount", group.unreadCount);
        values.put("status", group.status);
        values.put("manager", group.manager);
        values.put("fold", group.fold);
        values.put("menu", group.menuStr);
        values.put("notifyDesc", group.notifyDesc);
        values.put("notifyType", group.notifyType);
        values.put("mCallOrganizer", group.mCallOrganizer);
        values.put("mcallCreator", group.mcallCreator);
        values.put("channelId", group.channelId);
        values.put("micDisable", group.micDisable);
        values.put("mCallStartTime", group.mCallStartTime);
        values.put("mCallStatus", group.mCallStatus);
        values.put("managerIds", group.managerIds);
        values.put("partnerType", group.partnerType);
        values.put("current3gol", group.current3gol);
        // An attached lastMsg wins; otherwise the flat lastMsg* fields are used only when
        // lastMsgId is non-blank. When neither applies, the three columns are omitted, so an
        // update keeps the previous last message instead of clearing it.
        if (group.lastMsg != null) {
            values.put("lastMsgId", group.lastMsg.msgId);
            values.put("lastMsgContent", group.lastMsg.content);
            values.put("lastMsgSendTime", group.lastMsg.sendTime);
        } else if (!StringUtils.isBlank(group.lastMsgId)) {
            values.put("lastMsgId", group.lastMsgId);
            values.put("lastMsgContent", group.lastMsgContent);
            values.put("lastMsgSendTime", group.lastMsgSendTime);
        }
        return values;
    }

    /**
     * 插入或更新群组，连同最后一条消息与成员
     */
    public static void insertOrUpdate(Group group) {
        ContentValues values = toValues(group);
        // Update first and insert only when no row matched; the unique groupId index keeps this to
        // at most one row.
        int row = StoreManager.db().update("GroupCacheItem", values, "groupId=?", new String[]{group.groupId});
        if (row == 0) {
            StoreManager.db().insert("GroupCacheItem", null, values);
        }
        // The last message is also stored in MsgCacheItem, so loadGroups can find it again by
        // lastMsgId.
        if (group.lastMsg != null) {
            MsgCacheItem.insertOrUpdate(group.groupId, group.lastMsg);
        }
        // A null or empty member list skips ParticipantCacheItem entirely, leaving the stored
        // members as they were.
        if (group.paticipant != null && !group.paticipant.isEmpty()) {
            ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
        }
    }

    /**
     * Fills only the columns read by name here; lastMsg and paticipant stay unset until loadGroups
     * attaches them, and draftContent goes into draftMsg.
     */
    static Group cursor2group(Cursor c) {
        Group g = new Group();
        g.groupId = c.getString(c.getColumnIndex("groupId"));
        g.groupType = c.getInt(c.getColumnIndex("groupType"));
        g.groupName = c.getString(c.getColumnIndex("groupName"));
        g.headerUrl = c.getString(c.getColumnIndex("headerUrl"));
        g.unreadCount = c.getInt(c.getColumnIndex("unreadCount"));
        g.status = c.getInt(c.getColumnIndex("status"));
        g.lastMsgId = c.getString(c.getColumnIndex("lastMsgId"));
        g.lastMsgContent = c.getString(c.getColumnIndex("lastMsgContent"));
        g.lastMsgSendTime = c.getString(c.getColumnIndex("lastMsgSendTime"));
        g.manager = c.getInt(c.getColumnIndex("manager"));
        g.fold = c.getInt(c.getColumnIndex("fold"));
        g.menuStr = c.getString(c.getColumnIndex("menu"));
        g.draftMsg = c.getString(c.getColumnIndex("draftContent"));
        g.notifyDesc = c.getString(c.getColumnIndex("notifyDesc"));
        g.notifyType = c.getInt(c.getColumnIndex("notifyType"));
        g.mCallOrganizer = c.getString(c.getColumnIndex("mCallOrganizer"));
        g.mcallCreator = c.getString(c.getColumnIndex("mcallCreator"));
        g.channelId = c.getString(c.getColumnIndex("channelId"));
        g.micDisable = c.getInt(c.getColumnIndex("micDisable"));
        g.mCallStartTime = c.getLong(c.getColumnIndex("mCallStartTime"));
        g.mCallStatus = c.getInt(c.getColumnIndex("mCallStatus"));
        g.mentionUnreadCount = c.getInt(c.getColumnIndex("mentionUnreadCount"));
        g.managerIds = c.getString(c.getColumnIndex("managerIds"));
        g.partnerType = c.getInt(c.getColumnIndex("partnerType"));
        g.current3gol = c.getString(c.getColumnIndex("current3gol"));
        return g;
    }

    /**
     * 按条件读取群组（含最后一条消息与成员）
     */
    public static List<Group> loadGroups(String where, String[] args, String orderBy, String limit) {
        List<Group> groups = new LinkedList<Group>();
        // A null column list selects every column; where, args, orderBy and limit are passed
        // straight to SQLiteDatabase.query.
        Cursor c = StoreManager.db().query("GroupCacheItem", null, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                groups.add(cursor2group(c));
            }
        } finally {
            c.close();
        }
        // Ids are gathered first so messages, participant ids and persons are each loaded once for
        // all groups. A group with a blank lastMsgId adds nothing to msgIds.
        List<String> msgIds = new ArrayList<String>();
        List<String> groupIds = new ArrayList<String>();
        for (Group g : groups) {
            if (!StringUtils.isBlank(g.lastMsgId)) {
                msgIds.add(g.lastMsgId);
            }
            groupIds.add(g.groupId);
        }
        Map<String, RecMessageItem> msgs = MsgCacheItem.loadMsg(msgIds);
        Map<String, List<String>> paticipantIds = loadPaticipantIds(groupIds);
        // Members shared by several groups are fetched once: groups with [a,b] and [b,c] load
        // persons {a,b,c}.
        Set<String> personIds = new HashSet<String>();
        for (List<String> ids : paticipantIds.values()) {
            personIds.addAll(ids);
        }
        Map<String, PersonDetail> persons = loadPaticipant(personIds);
        for (Group g : groups) {
            // A last message that is not cached, or a null lastMsgId, makes the map lookup miss
            // and leaves lastMsg null.
            g.lastMsg = msgs.get(g.lastMsgId);
            g.paticipant = new LinkedList<PersonDetail>();
            // loadPaticipantIds returns an entry for each requested groupId, so this get does not
            // return null. Member ids with no person in either table are skipped.
            for (String id : paticipantIds.get(g.groupId)) {
                PersonDetail p = persons.get(id);
                if (p != null) {
                    g.paticipant.add(p);
                }
            }
        }
        return groups;
    }

    /**
     * 读取群组；publicId不为空时为公共号下的群组
     */
    public static Group loadGroup(String groupId, String publicId) {
        if (groupId == null) {
            return null;
        }
        // A non-blank publicId sends the lookup to the public-account group table instead.
        if (!StringUtils.isBlank(publicId)) {
            return PublicGroupCacheItem.loadGroup(groupId);
        }
        List<Group> groups = loadGroups("groupId=?", new String[]{groupId}, null, null);
        return groups.isEmpty() ? null : groups.get(0);
    }

    /**
     * 群组成员（按加入顺序）
     */
    public static List<PersonDetail> loadPaticipant(String groupId) {
        List<PersonDetail> rtn = new LinkedList<PersonDetail>();
        List<String> ids = new ArrayList<String>();
        ids.add(groupId);
        // The requested id always gets an entry, so personIds is a list, possibly empty. The set
        // removes duplicates before lookup, while the loop below keeps the list's stored order.
        List<String> personIds = loadPaticipantIds(ids).get(groupId);
        Map<String, PersonDetail> persons = loadPaticipant(new HashSet<String>(personIds));
        for (String id : personIds) {
            PersonDetail p = persons.get(id);
            if (p != null) {
                rtn.add(p);
            }
        }
        return rtn;
    }

    /**
     * 各群组的成员id，每个群组都有一项
     */
    public static Map<String, List<String>> loadPaticipantIds(List<String> groupIds) {
        // Every requested groupId starts with an empty list, so a group without members maps to an
        // empty list rather than being missing.
        Map<String, List<String>> rtn = new HashMap<String, List<String>>();
        if (groupIds.isEmpty()) {
            return rtn;
        }
        for (String id : groupIds) {
            rtn.put(id, new ArrayList<String>());
        }
        // Copying the key set also drops duplicate group ids before paging.
        List<String> ids = new ArrayList<String>(rtn.keySet());
        // 分页查询，避免一次拼接过多参数
        for (int from = 0; from < ids.size(); from += 500) {
            // With 1200 groups, three queries run, covering positions 0–499, 500–999 and
            // 1000–1199.
            List<String> page = ids.subList(from, Math.min(from + 500, ids.size()));
            StringBuilder in = new StringBuilder();
            for (int i = 0; i < page.size(); i++) {
                in.append(i == 0 ? "?" : ",?");
            }
            // ORDER BY _id returns each group's members in the order their rows were stored.
            Cursor c = StoreManager.db().rawQuery("SELECT groupId, personId FROM ParticipantCacheItem WHERE groupId IN (" + in
                    + ") ORDER BY _id", page.toArray(new String[page.size()]));
            try {
                while (c.moveToNext()) {
                    rtn.get(c.getString(0)).add(c.getString(1));
                }
            } finally {
                c.close();
            }
        }
        return rtn;
    }

    /**
     * 由人员id取人员（人员表中没有的到公共号表中找）
     */
    public static Map<String, PersonDetail> loadPaticipant(Set<String> personIds) {
        Map<String, PersonDetail> rtn = new HashMap<String, PersonDetail>();
        if (personIds.isEmpty()) {
            return rtn;
        }
        List<String> ids = new ArrayList<String>(personIds);
        // 分页查询，避免一次拼接过多参数
        for (int from = 0; from < ids.size(); from += 500) {
            List<String> page = ids.subList(from, Math.min(from + 500, ids.size()));
            StringBuilder in = new StringBuilder();
            for (int i = 0; i < page.size(); i++) {
                in.append(i == 0 ? "?" : ",?");
            }
            Cursor c = StoreManager.db().rawQuery("SELECT * FROM PersonCacheItem WHERE personId IN (" + in + ")",
                    page.toArray(new String[page.size()]));
            try {
                while (c.moveToNext()) {
                    PersonDetail p = PersonCacheItem.getPersonDetail(c);
                    rtn.put(p.id, p);
                }
            } finally {
                c.close();
            }
        }
        // Ids still missing after all pages are looked up one at a time in PublicAccountCacheItem.
        // Ids found in neither table are left out of the map.
        for (String id : ids) {
            if (!rtn.containsKey(id)) {
                PersonDetail p = PublicAccountCacheItem.getPersonDetail(id);
                if (p != null) {
                    rtn.put(id, p);
                }
            }
        }
        return rtn;
    }

    /**
     * 除当前群组外有未读消息的群组数（tag不为空时只数同标签的群组）
     */
    public static int getUnreadGroupCount(String groupId, String tag) {
        // The given group is always excluded; with a tag, the count also requires an exact tag
        // match.
        if (StringUtils.isBlank(tag)) {
            return StoreManager.count("SELECT count(1) c FROM GroupCacheItem WHERE unreadCount>0 AND groupId<>?",
                    new String[]{groupId});
        }
        return StoreManager.count("SELECT count(1) c FROM GroupCacheItem WHERE unreadCount>0 AND groupId<>? AND tag=?",
                new String[]{groupId, tag});
    }
}
