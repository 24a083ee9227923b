/*
 * Stores and reads inbox messages of one category, scoped by the inherited mNetwork value.
 * getContentValues flattens a message into id, network, category, JSON and update_time columns.
 * query, update, deleteAll and getCursorLoader all filter on the same network and category, so
 * rows of other categories stay untouched. Reads and writes go through the inbox content URI,
 * except deleteAll, which writes to the shared database directly under MelvenixDbBuilder.DBLock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.data.InboxCategory;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.InboxMessage;

import java.util.ArrayList;
import java.util.List;

public class InboxDataHelper extends BaseDataHelper {

    /**
     * Fixed at construction; its toString() is the category value written into and matched against
     * rows by the scoped calls, so helpers with different categories see separate rows.
     */
    private InboxCategory mCategory;

    public InboxDataHelper(Context context, InboxCategory category) {
        super(context);
        this.mCategory = category;
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.INBOX_CONTENT_URI;
    }

    /**
     * The update time is stored as its getTime() long, which getCursorLoader sorts on; a null
     * update time throws here, before bulkInsert writes anything.
     */
    private ContentValues getContentValues(InboxMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("network", mNetwork);
        values.put("category", mCategory.toString());
        values.put("json", message.toJson());
        values.put(InboxDBInfo.UPDATE_TIME, message.getUpdateTime().getTime());
        return values;
    }

    /**
     * Reads only the first matching row and returns null when none matches; the cursor is closed
     * in both cases.
     */
    public InboxMessage query(String id) {
        InboxMessage resultInboxMessage = null;
        Cursor cursor = query(
            null,
            "network=? AND category=? AND id= ?",
            new String[] { mNetwork, String.valueOf(mCategory.toString()), id }, null);

        if (cursor.moveToFirst()) {
            resultInboxMessage = InboxMessage.fromCursor(cursor);
        }
        cursor.close();
        return resultInboxMessage;
    }

    /**
     * All messages are converted before the single inherited bulkInsert call, so an empty list
     * passes a zero-length array.
     */
    public void bulkInsert(List<InboxMessage> messages) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (InboxMessage message : messages) {
            ContentValues values = getContentValues(message);
            contentValues.add(values);
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(valueArray));
    }

    public void update(InboxMessage message) {
        ContentValues values = getContentValues(message);
        update(values, "network=? AND category=? AND id=?",
            new String[] { mNetwork, String.valueOf(mCategory.toString()), message.getId() });
    }

    /**
     * Returns the number of rows removed; holding DBLock keeps other code that synchronizes on it
     * from interleaving with this delete.
     */
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int row = db.delete(InboxDBInfo.TABLE_NAME, "network=? AND category=?",
                new String[] { mNetwork, String.valueOf(mCategory.toString()) });
            return row;
        }
    }

    /**
     * The selection names only id, so a matching row in any network or category is removed.
     */
    public int deleteByTodoId(String inBoxMessageId) {
        return delete("id=?",
            new String[] { inBoxMessageId });
    }

    /**
     * Orders by update_time descending so the newest message comes first; a null projection
     * requests every column.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, "network=? AND category=?",
            new String[] { mNetwork, String.valueOf(mCategory.toString()) },
            InboxDBInfo.UPDATE_TIME + " DESC");
    }

    public static final class InboxDBInfo implements KDBaseColumns {
        private InboxDBInfo() {
        }

        /**
         * Must equal the table the provider maps its inbox path to, since deleteAll names this
         * table directly while the other calls go through the URI.
         */
        public static final String TABLE_NAME = "inbox";

        public static final String UPDATE_TIME = "update_time";

        /**
         * Only update_time is declared here, as INTEGER; MelvenixDbBuilder creates, upgrades and
         * clears the table through this object.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(UPDATE_TIME,
            Column.DataType.INTEGER);
    }
}
