package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.melvenix.android.data.TaskCategory;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.RecMessageTodoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 待办消息状态表（已读/待办状态），与消息表按msgId关联
 */
public class TodoMsgStatusCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    public static final TodoMsgStatusCacheItem DUMY = new TodoMsgStatusCacheItem();

    /** 消息的有效待办状态：状态表优先 */
    private static final String TODO_STATUS = "COALESCE(t.todoStatus, m.todoStatus)";

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE TodoMsgStatusCacheItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgId VARCHAR NOT NULL, "
                + "msgFrom VARCHAR, readStatus INTEGER NOT NULL DEFAULT 0, todoStatus VARCHAR)";
    }

    @Override
    public String getPostCreatSQL() {
        return "CREATE UNIQUE INDEX TodoMsgStatusCacheItemMID ON TodoMsgStatusCacheItem (msgId)";
    }

    public static void insertOrUpdate(RecMessageTodoItem item) {
        if (item == null || item.msgId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgId", item.msgId);
        values.put("msgFrom", item.msgFrom);
        values.put("readStatus", item.readStatus);
        values.put("todoStatus", item.todoStatus);
        // Upserts by msgId: it updates first and inserts only when no row matched. A null item or
        // msgId is ignored.
        int row = StoreManager.db().update("TodoMsgStatusCacheItem", values, "msgId=?", new String[]{item.msgId});
        if (row == 0) {
            StoreManager.db().insert("TodoMsgStatusCacheItem", null, values);
        }
    }

    /**
     * 板块条件：待办为undo，已办为done，全部不限
     */
    static String categoryCondition(TaskCategory category) {
        if (category == TaskCategory.TASKDAIBAN) {
            return " AND " + TODO_STATUS + "='undo'";
        } else if (category == TaskCategory.TASKYIBAN) {
            return " AND " + TODO_STATUS + "='done'";
        }
        return "";
    }

    private static String limit(String limit) {
        // Null yields no LIMIT clause; otherwise the string follows LIMIT verbatim, e.g. "20"
        // gives " LIMIT 20".
        return limit == null ? "" : " LIMIT " + limit;
    }

    /**
     * 板块内的消息
     */
    static List<RecMessageItem> loadMsgs(String groupId, TaskCategory category, String limit) {
        // Newest first by sendTime within one group, narrowed by the category condition, whose
        // literals need no bound arguments.
        return MsgCacheItem.query(MsgCacheItem.SELECT_MSG + "WHERE m.groupId=?" + categoryCondition(category)
                + " ORDER BY m.sendTime DESC" + limit(limit), new String[]{groupId});
    }

    /**
     * 各公共号应用在板块内的最新一条消息（用于按应用过滤）
     */
    public static List<RecMessageItem> loadPubaccMsgs(TaskCategory category) {
        // For each non-empty title among messages with a non-empty sourceMsgId, the subquery keeps
        // the row with the highest _id as the latest one. It joins status rows on sourceMsgId
        // rather than msgId, so the category filter reads the source message's status; the outer
        // query then sorts those rows by sendTime descending.
        return MsgCacheItem.query(MsgCacheItem.SELECT_MSG + "WHERE m._id IN (SELECT max(m._id) FROM MsgCacheItem m "
                + "LEFT JOIN TodoMsgStatusCacheItem t ON t.msgId = m.sourceMsgId "
                + "WHERE m.sourceMsgId IS NOT NULL AND m.sourceMsgId <> '' AND m.title IS NOT NULL AND m.title <> ''"
                + categoryCondition(category) + " GROUP BY m.title) ORDER BY m.sendTime DESC", null);
    }

    /**
     * 群组中待办状态在给定集合中的消息
     */
    public static List<RecMessageItem> loadMsgByTodoStatus(String groupId, Set<String> todoStatus) {
        // groupId must be the first argument because its placeholder comes before the IN list; the
        // status values then fill the IN placeholders in the set's iteration order, which does not
        // matter for IN.
        List<String> args = new ArrayList<String>();
        args.add(groupId);
        args.addAll(todoStatus);
        // placeholders emits one '?' per status, e.g. two statuses give "?,?".
        return MsgCacheItem.query(MsgCacheItem.SELECT_MSG + "WHERE m.groupId=? AND " + TODO_STATUS + " IN ("
                + placeholders(todoStatus.size()) + ") ORDER BY m.sendTime DESC", args.toArray(new String[args.size()]));
    }

    /**
     * 群组中板块内、应用标题在给定集合中的消息
     */
    public static List<RecMessageItem> loadMsgByTitle(String groupId, TaskCategory category, Set<String> titles, String limit) {
        // Argument order mirrors the SQL: groupId first, then one value per title for the IN list;
        // the category condition adds no arguments.
        List<String> args = new ArrayList<String>();
        args.add(groupId);
        args.addAll(titles);
        return MsgCacheItem.query(MsgCacheItem.SELECT_MSG + "WHERE m.groupId=? AND m.title IN (" + placeholders(titles.size())
                + ")" + categoryCondition(category) + " ORDER BY m.sendTime DESC" + limit(limit),
                args.toArray(new String[args.size()]));
    }

    /**
     * @我的消息：待办板块为未读的，已办板块为已读的
     */
    public static List<RecMessageItem> loadTodoAtMsgs(TaskCategory category, String limit) {
        // Unlike the other loaders, this split uses the message's own status column rather than
        // the to-do status: 0 for the to-do tab and non-zero for the done tab.
        String cond = "";
        if (category == TaskCategory.TASKDAIBAN) {
            cond = " AND m.status=0";
        } else if (category == TaskCategory.TASKYIBAN) {
            cond = " AND m.status<>0";
        }
        // Only incoming messages (direction 0) whose notifyType equals NOTIFY_TYPE_MENTION, across
        // all groups; the constant is concatenated into the SQL rather than bound.
        return MsgCacheItem.query(MsgCacheItem.SELECT_MSG + "WHERE m.notifyType=" + RecMessageItem.NOTIFY_TYPE_MENTION
                + " AND m.direction=0" + cond + " ORDER BY m.sendTime DESC" + limit(limit), null);
    }

    /**
     * Builds a comma-separated list of n question marks: 3 gives "?,?,?" and 0 gives an empty
     * string.
     */
    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }
}
