/*
 * Keeps, for each sent message, how many recipients have not yet read it, with one row per msgId
 * and updateTime stamped on every write. insertOrUpdate upserts one count, and resetUnReadCount
 * zeroes a batch within a group. cleanExpired drops rows whose last update is more than seven days
 * old, so a count left untouched for a week is lost.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;

import java.util.List;

/**
 * 已发消息的未读人数表
 */
public class MsgUnreadCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    /**
     * Shared instance of this table's class, usable wherever a StoreManager method takes a Store
     * to name the table.
     */
    public static final MsgUnreadCacheItem DUMY = new MsgUnreadCacheItem();

    /** 记录保留时长：7天 */
    private static final long EXPIRED_TIME = 7L * 24 * 60 * 60 * 1000;

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE MsgUnreadCacheItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId VARCHAR, msgId VARCHAR NOT NULL, "
                + "unreadCount INTEGER NOT NULL DEFAULT 0, updateTime INTEGER)";
    }

    @Override
    public String getPostCreatSQL() {
        // The unique index on msgId is what lets insertOrUpdate treat msgId as the row key; a
        // second plain insert of the same msgId would be rejected.
        return "CREATE UNIQUE INDEX MsgUnreadCacheItemMID ON MsgUnreadCacheItem (msgId)";
    }

    public static void insertOrUpdate(String groupId, String msgId, int unreadCount) {
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("msgId", msgId);
        values.put("unreadCount", unreadCount);
        values.put("updateTime", System.currentTimeMillis());
        // Updates first and inserts only when zero rows matched, which gives an upsert; the unique
        // msgId index means at most one row can match.
        int row = StoreManager.db().update("MsgUnreadCacheItem", values, "msgId=?", new String[]{msgId});
        if (row == 0) {
            StoreManager.db().insert("MsgUnreadCacheItem", null, values);
        }
    }

    /**
     * 这些消息已被对方读过，未读人数清零
     */
    public static void resetUnReadCount(String groupId, List<String> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("unreadCount", 0);
        values.put("updateTime", System.currentTimeMillis());
        for (String msgId : msgIds) {
            // Both groupId and msgId must match, so an id stored under another group stays
            // unchanged; ids with no row are skipped and nothing is inserted.
            StoreManager.db().update("MsgUnreadCacheItem", values, "groupId=? and msgId=?", new String[]{groupId, msgId});
        }
    }

    /**
     * 删除过期记录
     */
    public static void cleanExpired() {
        // The cutoff is now minus 604,800,000 ms (7 days), so a row updated exactly at the cutoff
        // survives; a null updateTime never satisfies the comparison, so such rows stay.
        StoreManager.db().delete("MsgUnreadCacheItem", "updateTime<?",
                new String[]{String.valueOf(System.currentTimeMillis() - EXPIRED_TIME)});
    }
}
