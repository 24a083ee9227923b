/*
 * Keeps a local SQLite cache of the group conversations that belong to public accounts, one row
 * per groupId, and turns those rows back into Group objects. The create and post-create SQL define
 * the table and an index on publicId with lastMsgSendTime descending, which serves the per-account
 * listing query. Writers update by groupId and insert only when nothing matched, then pass the
 * last message and the participants on to the message, participant and person caches. Readers go
 * the other way: they read rows through cursor2groups, then reattach the last message and the
 * participants from those caches. The lookup helpers catch exceptions and close their cursors in
 * finally, while the write helpers do not catch.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群讨论组存储对象
 */
public class PublicGroupCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    /**
     * Shared instance with no fields of its own; its instance methods only return the table's SQL
     * text.
     */
    public static final PublicGroupCacheItem DUMY = new PublicGroupCacheItem();

    @Override
    public String getCreateSQL() {
        // Every column except _id and groupId is nullable or has a default, so an insert gets
        // defaults or nulls for any columns it does not supply. groupId has no UNIQUE constraint,
        // so one row per group is kept only by the update-then-insert pattern in insertOrUpdate.
        String sql = "CREATE TABLE PublicGroupCacheItem (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +//id
                "groupId VARCHAR NOT NULL ," +//群ID
                "publicId VARCHAR," +//公共号ID
                "groupType INTEGER NOT NULL  DEFAULT 1, " +//群类型
                "groupName VARCHAR, " +//群名称
                "headerUrl VARCHAR, " +//群头像地址
                "unreadCount INTEGER NOT NULL  DEFAULT 0, " +//未读数
                "unreadVdCount INTEGER NOT NULL  DEFAULT 0, " +//未读视频数
                "status INTEGER NOT NULL  DEFAULT 0, " +//群状态
                "lastMsgId VARCHAR," +//最后一条消息ID，用于缓存取数据
                "lastMsgContent VARCHAR," +//最后一条消息内容
                "lastMsgSendTime VARCHAR," +//最后一条消息发送时间
                "lastUpdateTime VARCHAR," +//更新时间
                "tag VARCHAR," +//标签
                "manager INTEGER NOT NULL  DEFAULT 0," +//管理标志，0，普通成员
                "subTag VARCHAR," +//子标签
                "fold INTEGER NOT NULL  DEFAULT 0, " + //在聊天页中是否折叠
                "menu VARCHAR," +//公共号菜单
                "delFlag VARCHAR DEFAULT 0, " +//删除标志
                "paticipantCache VARCHAR," +//成员缓存
                "lastChangedTime VARCHAR, " +
                "draftContent VARCHAR, " + //草稿
                "notifyDesc VARCHAR, " +//群通知
                "mCallOrganizer VARCHAR, " +//多聊主持人
                "channelId INTEGER, " + //多聊频道ID
                "mcallCreator VARCHAR, " +//多聊创建人
                "micDisable INTEGER NOT NULL DEFAULT 0, " +//禁止说话
                "mCallStartTime INTEGER DEFAULT 0, " +//多聊开始时间
                "mCallStatus INTEGER DEFAULT 0, " +//多聊状态
                "notifyType INTEGER, " +    //消息提醒类型
                "mentionUnreadCount INTEGER, " +  //@我的未读消息数
                "stickFlag INTEGER DEFAULT 0, " + //会话置顶标记
                "managerIds VARCHAR, " +//群主Id
                "partnerType INTEGER DEFAULT 0, " +//合作伙伴标志
                "current3gol VARCHAR)";
        return sql;
    }

    @Override
    public String getPostCreatSQL() {
        StringBuffer sqlbuffer = new StringBuffer();
        // The index matches the filter and ordering used by loadGroups: equality on publicId, then
        // lastMsgSendTime descending.
        sqlbuffer.append("CREATE INDEX PublicGroupCacheItemPID ON PublicGroupCacheItem(publicId, lastMsgSendTime desc);");
        return sqlbuffer.toString();
    }

    /**
     * Reads every row of the cursor into a Group, filling only the columns below; lastMsg and
     * paticipant are left for the caller to attach. The cursor is always closed here, so callers
     * must not reuse it. Any exception while reading makes the method return null instead of a
     * partial list.
     */
    private static List<Group> cursor2groups(Cursor c) {
        List<Group> groups = new LinkedList<Group>();
        try {
            int numRows = c.getCount();
            // Rows are walked by count rather than by the return value of moveToNext. With zero
            // rows the loop body never runs and an empty list is returned.
            c.moveToFirst();
            Group g;
            for (int i = 0; i < numRows; i++) {
                g = new Group();
                g.groupId = c.getString(c.getColumnIndex("groupId"));
                g.publicId = c.getString(c.getColumnIndex("publicId"));
                g.groupType = c.getInt(c.getColumnIndex("groupType"));
                g.groupName = c.getString(c.getColumnIndex("groupName"));
                g.status = c.getInt(c.getColumnIndex("status"));
                g.unreadCount = c.getInt(c.getColumnIndex("unreadCount"));
                g.lastMsgSendTime = c.getString(c.getColumnIndex("lastMsgSendTime"));
                g.current3gol = c.getString(c.getColumnIndex("current3gol"));
                String lastMsgId = c.getString(c.getColumnIndex("lastMsgId"));
                g.lastMsgId = lastMsgId;
                String managerId = c.getString(c.getColumnIndex("managerIds"));
                g.managerIds = managerId;
                g.partnerType = c.getInt(c.getColumnIndex("partnerType"));
                groups.add(g);
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            groups = null;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return groups;
    }

    /**
     * Removes the group row and its participant rows by the same groupId. The two deletes are
     * separate statements, so if the second fails, participant rows remain for a group that is
     * gone.
     */
    public static void deleteGroup(String groupId) {
        StoreManager.db().execSQL("DELETE FROM PublicGroupCacheItem WHERE groupId=?", new Object[]{groupId});
        StoreManager.db().execSQL("DELETE FROM ParticipantCacheItem WHERE groupId=?", new Object[]{groupId});
    }

    /**
     * Returns null both when no row has this groupId and when the query fails; if several rows
     * match, only the first one is read.
     */
    public static String getGroupLastUpdateTime(String groupId) {
        String s = null;
        Cursor cursor = null;
        try {
            cursor = StoreManager.db().rawQuery(
                    "SELECT lastUpdateTime FROM PublicGroupCacheItem WHERE groupId=?",
                    new String[]{groupId});
            if (cursor.moveToFirst()) {
                s = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
            }
        } catch (Exception e) {
            // 查询失败时返回当前已取得的值
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return s;
    }

    /**
     * Despite the parameter, this counts groups other than the given one that have at least one
     * unread message, across every public account in the table. For example, rows with unreadCount
     * 2, 0 and 5, where the third row is groupId, give 1.
     */
    public static int getUnreadGroupCount(String groupId) {
        int rtn = 0;
        Cursor cursor = null;
        try {
            cursor = StoreManager.db().rawQuery(
                    "SELECT count(1) c FROM PublicGroupCacheItem WHERE unreadCount>0 and groupId<>?",
                    new String[]{groupId});
            cursor.moveToFirst();
            int numRows = cursor.getCount();
            // An aggregate query yields one row, so this only guards against an empty cursor; rtn
            // stays 0 on error.
            if (numRows > 0) {
                rtn = cursor.getInt(cursor.getColumnIndex("c"));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            LogUtil.v("PublicGroupCacheItem", "groupid:"+groupId,e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return rtn;
    }

    /**
     * Unlike getGroupLastUpdateTime, this returns an empty string rather than null when the row is
     * missing, when more than one row matches, or when the query fails. A stored NULL still comes
     * back as null.
     */
    public static String getUpdateLastUpdateTime(String groupId) {
        String rtn = "";
        Cursor cursor = null;
        try {
            cursor = StoreManager.getInstance().getDb().query(PublicGroupCacheItem.class.getSimpleName(),
                    new String[]{"lastUpdateTime"}, "groupId=?", new String[]{groupId}, null, null, null);
            cursor.moveToFirst();
            int numRows = cursor.getCount();//获取总条数
            if (numRows == 1) {
                int cindex = cursor.getColumnIndex("lastUpdateTime");
                rtn = cursor.getString(cindex);
            }
        } catch (Exception e) {
            LogUtil.v("PublicGroupCacheItem", e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return rtn;
    }

    /**
     * Writes the group's row, then hands its last message to MsgCacheItem and its participants to
     * ParticipantCacheItem, and also to PersonCacheItem only when isCachePerson is true. None of
     * this runs in a transaction, so a failure partway leaves the earlier writes in place.
     */
    public static void insertOrUpdate(String publicId, Group group, boolean isCachePerson) {
        ContentValues values = new ContentValues();
        values.put("publicId", publicId);
        values.put("groupName", group.groupName);
        values.put("current3gol", group.current3gol);
        values.put("unreadCount", group.unreadCount);
        values.put("groupType", group.groupType);
        values.put("status", group.status);
        // With no last message, the stored lastMsgId is cleared to an empty string, which
        // loadGroup and loadGroups treat as blank and skip; lastMsgSendTime then keeps its old
        // value because it is not put.
        if (group.lastMsg != null) {
            values.put("lastMsgId", group.lastMsg.msgId);
        } else {
            values.put("lastMsgId", "");
        }
        values.put("groupType", group.groupType);
        if (group.lastMsg != null) {
            values.put("lastMsgSendTime", group.lastMsg.sendTime);
        }
        int updatedCount = StoreManager.getInstance().getDb().update(PublicGroupCacheItem.class.getSimpleName(), values, "groupId=?",
                new String[]{group.groupId});
        // Zero matched rows means the group is new. groupId is added only now, because the update
        // matches on it and does not need to set it.
        if (updatedCount == 0) {
            values.put("groupId", group.groupId);
            StoreManager.getInstance().getDb().insert(PublicGroupCacheItem.class.getSimpleName(), "", values);
        }
        if (group.lastMsg != null) {
            MsgCacheItem.insertOrUpdate(group.groupId, group.lastMsg);
        }
        ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
        if (isCachePerson)
            PersonCacheItem.insertOrUpdate(group.paticipant);
    }

    /**
     * Returns null when no row matches. Otherwise it returns the first row, with its last message
     * looked up by id when lastMsgId is not blank and its participants loaded through
     * GroupCacheItem. Unlike loadGroups, this does one lookup per item.
     */
    public static Group loadGroup(String groupId) {
        Cursor c = StoreManager.db().rawQuery("SELECT * FROM PublicGroupCacheItem WHERE groupId=?", new String[]{groupId});
        List<Group> groups = cursor2groups(c);
        Group group;
        if (groups.isEmpty()) {
            group = null;
        } else {
            group = groups.get(0);
            if (!StringUtils.isBlank(group.lastMsgId)) {
                group.lastMsg = MsgCacheItem.loadMsg(group.lastMsgId);
            }
            group.paticipant = GroupCacheItem.loadPaticipant(group.groupId);
        }
        return group;
    }

    /**
     * Lists every group of one public account, newest last message first. It fills lastMsg and
     * paticipant with three batched lookups instead of per-group queries: participant ids per
     * group, messages by id, and person details for the union of all participant ids.
     */
    public static List<Group> loadGroups(String publicId) {
        long begin = System.currentTimeMillis();
        List<Group> groups = new LinkedList<Group>();
        // lastMsgSendTime is a VARCHAR, so the descending order is a text comparison of the stored
        // strings.
        Cursor c = StoreManager.db().rawQuery("SELECT * FROM PublicGroupCacheItem where publicId=? ORDER BY lastMsgSendTime DESC", new String[]{publicId});
        groups = cursor2groups(c);
        List<String> msgids = new LinkedList<String>();
        List<String> groupIds = new LinkedList<String>();
        // A set, so a person who belongs to several groups is requested only once.
        Set<String> personIds = new HashSet<String>();
        for (Group g : groups) {
            if (!StringUtils.isBlank(g.lastMsgId)) {
                msgids.add(g.lastMsgId);
            }
            groupIds.add(g.groupId);
        }
        Map<String, List<String>> gp = GroupCacheItem.loadPaticipantIds(groupIds);
        for (List<String> id : gp.values()) {
            personIds.addAll(id);
        }
        Map<String, RecMessageItem> rmi = MsgCacheItem.loadMsg(msgids);
        Map<String, PersonDetail> persons = GroupCacheItem.loadPaticipant(personIds);
        for (Group g : groups) {
            if (!StringUtils.isBlank(g.lastMsgId)) {
                g.lastMsg = rmi.get(g.lastMsgId);
            }
            g.paticipant = new LinkedList<PersonDetail>();
            List<String> ids = gp.get(g.groupId);
            // A participant id with no loaded person detail is logged and left out, so paticipant
            // can be shorter than the id list.
            for (String id : ids) {
                PersonDetail person = persons.get(id);
                if (person == null) {
                    LogUtil.d("Group loadPersonDetail", id + " not exists!");
                    continue;
                }
                g.paticipant.add(person);
            }
        }
        LogUtil.d("Group loadGroups", "size:" + groups.size() + "   cost:" + (System.currentTimeMillis() - begin));
        return groups;
    }

    /**
     * Builds the SET clause and its argument list together so the placeholders and values stay in
     * the same order, with groupId appended last for the WHERE clause. unreadCount is always
     * written; lastMsgId and lastMsgSendTime are written only when non-blank, so blank arguments
     * keep the stored values. For example, lastMessageId m1 with a blank send time gives SET
     * unreadCount=?,lastMsgId=? with arguments count, m1, groupId.
     */
    public static void updateGroupUnreadCount(String groupId, int unreadCount, String lastMessageId, String lastMessageSendTime) {
        String s1 = "unreadCount=?";
        List<Object> param = new ArrayList<Object>();
        param.add(unreadCount);

        if (!StringUtils.isBlank(lastMessageId)) {
            s1 += ",lastMsgId=?";
            param.add(lastMessageId);
        }
        if (!StringUtils.isBlank(lastMessageSendTime)) {
            s1 += ",lastMsgSendTime=?";
            param.add(lastMessageSendTime);
        }

        param.add(groupId);
        StoreManager.db().execSQL("UPDATE PublicGroupCacheItem SET " + s1 + " WHERE groupId=?",
                param.toArray(new Object[param.size()]));
    }

    /**
     * Changes nothing if the group has no row yet; unlike insertOrUpdate, it never inserts.
     */
    public static void updateLastUpdateTime(String groupId, String lastUpdateTime) {
        ContentValues values = new ContentValues();
        values.put("lastUpdateTime", lastUpdateTime);
        StoreManager.getInstance().getDb().update(PublicGroupCacheItem.class.getSimpleName(), values,
                "groupId=?", new String[]{groupId});
    }
}
