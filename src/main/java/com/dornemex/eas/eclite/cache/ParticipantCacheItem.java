/*
 * Maps groups to their member person ids, one row per pair, with an index on each column so
 * lookups by group or by person avoid a full scan. updateGroupParticipant replaces a group's whole
 * membership inside one transaction.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 群组成员表（群组id - 人员id）
 */
public class ParticipantCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    public static final ParticipantCacheItem DUMY = new ParticipantCacheItem();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE ParticipantCacheItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId VARCHAR NOT NULL, personId VARCHAR NOT NULL)";
    }

    @Override
    public String getPostCreatSQL() {
        // Two statements in one string separated by a semicolon; StoreManager.createStore splits
        // on ';' and runs each one on its own, since execSQL takes a single statement.
        return "CREATE INDEX ParticipantCacheItemGI ON ParticipantCacheItem (groupId);"
                + "CREATE INDEX ParticipantCacheItemPI ON ParticipantCacheItem (personId)";
    }

    /**
     * 以新的成员列表替换群组成员
     */
    public static void updateGroupParticipant(String groupId, List<PersonDetail> paticipant) {
        // A null list returns without touching existing rows, while an empty list clears all of
        // the group's members.
        if (groupId == null || paticipant == null) {
            return;
        }
        SQLiteDatabase db = StoreManager.db();
        db.beginTransaction();
        try {
            // The delete and the reinserts share one transaction, so a failure midway rolls back
            // to the previous membership instead of leaving it half written.
            db.delete("ParticipantCacheItem", "groupId=?", new String[]{groupId});
            for (PersonDetail p : paticipant) {
                // Null entries and entries without an id are skipped; a repeated id is inserted
                // twice, since the pair has no unique index.
                if (p == null || p.id == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("groupId", groupId);
                values.put("personId", p.id);
                db.insert("ParticipantCacheItem", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
