/*
 * Stores message attachments as rows keyed by msgId, several per message. updateMsgAttach replaces
 * a message's whole set at once, and the columns mirror the MessageAttach fields written there.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.MessageAttach;

import java.util.List;

/**
 * 消息附件表
 */
public class MsgAttachCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    public static final MsgAttachCacheItem DUMY = new MsgAttachCacheItem();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE MsgAttachCacheItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgId VARCHAR NOT NULL, "
                + "fileId VARCHAR, type VARCHAR, name VARCHAR, value VARCHAR, webpageUrl VARCHAR, picUrl VARCHAR, "
                + "appid VARCHAR, title VARCHAR, content VARCHAR, emojiType VARCHAR, dateTime VARCHAR)";
    }

    @Override
    public String getPostCreatSQL() {
        // The index is not unique, since one message can own several attachment rows and all
        // deletes here match on msgId.
        return "CREATE INDEX MsgAttachCacheItemMID ON MsgAttachCacheItem (msgId)";
    }

    /**
     * 以新的附件替换消息的附件
     */
    public static void updateMsgAttach(String msgId, List<MessageAttach> param) {
        // A null msgId returns without touching the table.
        if (msgId == null) {
            return;
        }
        SQLiteDatabase db = StoreManager.db();
        // Delete and reinsert run in one transaction, so a failure part-way rolls back to the old
        // attachments instead of leaving a partial set.
        db.beginTransaction();
        try {
            db.delete("MsgAttachCacheItem", "msgId=?", new String[]{msgId});
            // A null or empty list leaves the message with no attachments once the delete has run.
            if (param != null) {
                for (MessageAttach a : param) {
                    ContentValues values = new ContentValues();
                    values.put("msgId", msgId);
                    values.put("fileId", a.fileId);
                    values.put("type", a.type);
                    values.put("name", a.name);
                    values.put("value", a.value);
                    values.put("webpageUrl", a.webpageUrl);
                    values.put("picUrl", a.picUrl);
                    values.put("appid", a.appid);
                    values.put("title", a.title);
                    values.put("content", a.content);
                    values.put("emojiType", a.emojiType);
                    values.put("dateTime", a.dateTime);
                    db.insert("MsgAttachCacheItem", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
