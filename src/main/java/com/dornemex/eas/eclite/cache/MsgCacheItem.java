/*
 * Stores chat messages one row per msgId and rebuilds them by feeding the stored columns back
 * through RecMessageItem.parse. SELECT_MSG left-joins the to-do status table on sourceMsgId, or on
 * msgId when sourceMsgId is null or empty, so read and to-do status come back with each message.
 * The trailing space in SELECT_MSG lets callers append a WHERE clause directly. Writes replace the
 * whole message row, then its attachments in MsgAttachCacheItem. Deletes remove the attachment
 * rows together with the message rows.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息表
 */
public class MsgCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    public static final MsgCacheItem DUMY = new MsgCacheItem();

    /** 查询消息时带出待办状态 */
    static final String SELECT_MSG = "SELECT m.*, t.readStatus todoReadStatus, t.todoStatus todoStatusCache FROM MsgCacheItem m "
            + "LEFT JOIN TodoMsgStatusCacheItem t ON t.msgId = (CASE WHEN m.sourceMsgId IS NULL OR m.sourceMsgId = '' "
            + "THEN m.msgId ELSE m.sourceMsgId END) ";

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE MsgCacheItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "msgId VARCHAR NOT NULL, "
                + "groupId VARCHAR, "
                + "fromUserId VARCHAR, "
                + "nickname VARCHAR, "
                + "sendTime VARCHAR, "
                + "msgLen INTEGER NOT NULL DEFAULT 0, "
                + "msgType INTEGER NOT NULL DEFAULT 0, "
                + "status INTEGER NOT NULL DEFAULT 0, "
                + "content VARCHAR, "
                + "direction INTEGER NOT NULL DEFAULT 0, "
                + "isGif INTEGER NOT NULL DEFAULT 0, "
                + "notifyDesc VARCHAR, "
                + "notifyType INTEGER NOT NULL DEFAULT 0, "
                + "notifyStatus INTEGER NOT NULL DEFAULT 1, "
                + "bgType VARCHAR, "
                + "paramJson VARCHAR, "
                + "todoStatus VARCHAR, "   //待办状态
                + "sourceMsgId VARCHAR, "  //公共号原消息id
                + "title VARCHAR)";        //第一个附件的标题（待办按应用过滤）
    }

    @Override
    public String getPostCreatSQL() {
        // The unique msgId index makes replace() in insertOrUpdate overwrite an existing message
        // rather than add a second row.
        return "CREATE UNIQUE INDEX MsgCacheItemMID ON MsgCacheItem (msgId);"
                + "CREATE INDEX MsgCacheItemGI ON MsgCacheItem (groupId, sendTime)";
    }

    private static ContentValues toValues(String groupId, RecMessageItem msg) {
        ContentValues values = new ContentValues();
        values.put("msgId", msg.msgId);
        values.put("groupId", groupId);
        values.put("fromUserId", msg.fromUserId);
        // A null nickname is stored as empty text.
        values.put("nickname", StringUtils.emptyIfNull(msg.nickname));
        values.put("sendTime", msg.sendTime);
        values.put("msgLen", msg.msgLen);
        values.put("msgType", msg.msgType);
        values.put("status", msg.status);
        values.put("content", msg.content);
        values.put("direction", msg.direction);
        values.put("isGif", msg.isGif);
        values.put("notifyDesc", msg.notifyDesc);
        values.put("notifyType", msg.notifyType);
        values.put("notifyStatus", msg.notifyStatus);
        values.put("bgType", msg.bgType);
        values.put("paramJson", msg.paramJson);
        values.put("todoStatus", msg.todoStatus);
        values.put("sourceMsgId", msg.sourceMsgId);
        // Only the first attachment's title gets its own column; it is null when there are no
        // attachments.
        values.put("title", msg.param != null && !msg.param.isEmpty() ? msg.param.get(0).title : null);
        return values;
    }

    /**
     * 由游标当前行还原消息（附件由paramJson解析，与网络消息同一解析）
     */
    static RecMessageItem cursor2msg(Cursor c) {
        // Any failure while reading or parsing is logged and returns null, which query() skips, so
        // one bad row does not abort a whole list.
        try {
            JSONObject obj = new JSONObject();
            obj.put("msgId", c.getString(c.getColumnIndex("msgId")));
            obj.put("fromUserId", c.getString(c.getColumnIndex("fromUserId")));
            obj.put("nickname", c.getString(c.getColumnIndex("nickname")));
            obj.put("sendTime", c.getString(c.getColumnIndex("sendTime")));
            obj.put("content", c.getString(c.getColumnIndex("content")));
            obj.put("msgLen", c.getInt(c.getColumnIndex("msgLen")));
            obj.put("msgType", c.getInt(c.getColumnIndex("msgType")));
            obj.put("status", c.getInt(c.getColumnIndex("status")));
            obj.put("direction", c.getInt(c.getColumnIndex("direction")));
            obj.put("todoStatus", c.getString(c.getColumnIndex("todoStatus")));
            obj.put("sourceMsgId", c.getString(c.getColumnIndex("sourceMsgId")));
            String paramJson = c.getString(c.getColumnIndex("paramJson"));
            if (!StringUtils.isBlank(paramJson)) {
                // paramJson must hold a JSON object; anything else throws and the row is dropped
                // through the catch below.
                obj.put("param", new JSONObject(paramJson));
            }
            RecMessageItem msg = RecMessageItem.parse(obj, c.getString(c.getColumnIndex("groupId")));
            // These three columns are not part of the JSON given to parse, so they are copied onto
            // the result afterwards.
            msg.isGif = c.getInt(c.getColumnIndex("isGif"));
            msg.notifyStatus = c.getInt(c.getColumnIndex("notifyStatus"));
            msg.notifyType = c.getInt(c.getColumnIndex("notifyType"));
            int i = c.getColumnIndex("todoReadStatus");
            if (i >= 0 && !c.isNull(i)) {
                msg.mTodoStatusItem.readStatus = c.getInt(i);
                msg.mTodoStatusItem.todoStatus = c.getString(c.getColumnIndex("todoStatusCache"));
                msg.todoStatus = msg.mTodoStatusItem.todoStatus;
            }
            return msg;
        } catch (Exception e) {
            LogUtil.e("MsgCacheItem", "cursor2msg: " + e.getMessage());
            return null;
        }
    }

    static List<RecMessageItem> query(String sql, String[] args) {
        List<RecMessageItem> rtn = new ArrayList<RecMessageItem>();
        Cursor c = StoreManager.db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                RecMessageItem msg = cursor2msg(c);
                if (msg != null) {
                    rtn.add(msg);
                }
            }
        } finally {
            c.close();
        }
        return rtn;
    }

    public static void insertOrUpdate(String groupId, RecMessageItem msg) {
        // A null message or msgId is ignored.
        if (msg == null || msg.msgId == null) {
            return;
        }
        ContentValues values = toValues(groupId, msg);
        // 整行替换：同一秒的消息按存入的先后（_id）排列，后取到的列表校正先存下的最后一条
        StoreManager.db().replace("MsgCacheItem", null, values);
        // Attachments are rewritten after the row, replacing any stored under this msgId; a null
        // param clears them.
        MsgAttachCacheItem.updateMsgAttach(msg.msgId, msg.param);
    }

    public static RecMessageItem loadMsg(String msgId) {
        if (StringUtils.isBlank(msgId)) {
            return null;
        }
        List<RecMessageItem> list = query(SELECT_MSG + "WHERE m.msgId=?", new String[]{msgId});
        return list.isEmpty() ? null : list.get(0);
    }

    public static Map<String, RecMessageItem> loadMsg(List<String> msgIds) {
        Map<String, RecMessageItem> rtn = new HashMap<String, RecMessageItem>();
        if (msgIds == null || msgIds.isEmpty()) {
            return rtn;
        }
        // One placeholder per id, so two ids give "IN (?,?)". Ids with no stored message, or whose
        // row fails to parse, are absent from the returned map.
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < msgIds.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        for (RecMessageItem msg : query(SELECT_MSG + "WHERE m.msgId IN (" + in + ")",
                msgIds.toArray(new String[msgIds.size()]))) {
            rtn.put(msg.msgId, msg);
        }
        return rtn;
    }

    /**
     * 删除一条消息
     */
    public static void delete(String groupId, RecMessageItem msg) {
        // A blank groupId deletes the message by msgId in whatever group holds it; otherwise only
        // within that group. Attachments are removed by msgId in both cases.
        if (StringUtils.isBlank(groupId)) {
            StoreManager.db().delete("MsgCacheItem", "msgId=?", new String[]{msg.msgId});
        } else {
            StoreManager.db().delete("MsgCacheItem", "groupId=? and msgId=?", new String[]{groupId, msg.msgId});
        }
        StoreManager.db().delete("MsgAttachCacheItem", "msgId=?", new String[]{msg.msgId});
    }

    /**
     * 删除群组的全部消息
     */
    public static void delMessage(String groupId) {
        // Attachments go first because their subquery finds the ids through the MsgCacheItem rows
        // that the next statement removes.
        StoreManager.db().execSQL("DELETE FROM MsgAttachCacheItem WHERE msgId IN (SELECT msgId FROM MsgCacheItem WHERE groupId=?)",
                new Object[]{groupId});
        StoreManager.db().execSQL("DELETE FROM MsgCacheItem WHERE groupId=?", new Object[]{groupId});
    }

    /**
     * 群组全部消息标为已读
     */
    public static void markAllAsRead(String groupId) {
        // Only messages currently STATUS_UNREAD change; both unread counters on the group row are
        // reset too.
        StoreManager.db().execSQL("UPDATE MsgCacheItem SET status=? WHERE groupId=? AND status=?",
                new Object[]{SendMessageItem.STATUS_READ, groupId, SendMessageItem.STATUS_UNREAD});
        StoreManager.db().execSQL("UPDATE GroupCacheItem SET unreadCount=0, mentionUnreadCount=0 WHERE groupId=?",
                new Object[]{groupId});
    }

    /**
     * 撤回通知：删除被撤回的消息（param.msgId）
     */
    public static void deleteCancelMsg(RecMessageItem cancelMsg) {
        if (StringUtils.isBlank(cancelMsg.paramJson)) {
            return;
        }
        try {
            // optString returns "" when param has no msgId, which the blank check turns into a
            // no-op. Malformed JSON is caught and logged instead of failing the caller's batch.
            String msgId = new JSONObject(cancelMsg.paramJson).optString("msgId");
            if (!StringUtils.isBlank(msgId)) {
                StoreManager.db().delete("MsgCacheItem", "msgId=?", new String[]{msgId});
                StoreManager.db().delete("MsgAttachCacheItem", "msgId=?", new String[]{msgId});
            }
        } catch (Exception e) {
            LogUtil.e("MsgCacheItem", "deleteCancelMsg: " + e.getMessage());
        }
    }

    /**
     * 发送服务停止时，仍在发送中的消息置为发送失败
     */
    public static void cancelAllSending() {
        // Runs across all groups: every STATUS_SENDING row becomes STATUS_FAIL.
        StoreManager.db().execSQL("UPDATE MsgCacheItem SET status=? WHERE status=?",
                new Object[]{SendMessageItem.STATUS_FAIL, SendMessageItem.STATUS_SENDING});
    }
}
