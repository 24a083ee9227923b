package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.data.Category;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.TodoMessage;

import java.util.ArrayList;
import java.util.List;

public class WorkDataHelper extends BaseDataHelper {
    /**
     * Category whose toString() value is written to and matched against the category column. Every
     * method calls toString() on it, so it must be non-null.
     */
    private Category mCategory;

    public WorkDataHelper(Context context, Category category) {
        super(context);
        mCategory = category;
    }

    @Override
    protected Uri getContentUri() {
        // URI that getCursorLoader queries and that the inherited methods are given through this
        // override.
        return MelvenixProvider.TODO_CONTENT_URI;
    }

    /**
     * update_time is the message's update Date as milliseconds since the epoch, the value
     * getCursorLoader sorts on. getUpdateDate() must not return null.
     */
    private ContentValues getContentValues(TodoMessage msg) {
        ContentValues values = new ContentValues();
        values.put("id", msg.getTodoId());
        values.put("network", mNetwork);
        values.put("category", mCategory.toString());
        values.put("json", msg.toJson());
        values.put(WorkDBInfo.UPDATETIME, msg.getUpdateDate()
                .getTime());
        return values;
    }

    public TodoMessage query(String id) {
        TodoMessage msg = null;
        Cursor cursor = query(null,
                "network=? AND category=? AND id= ?",
                new String[]{mNetwork, String.valueOf(mCategory.toString()), id},
                null);
        if (cursor.moveToFirst()) {
            msg = TodoMessage.fromCursor(cursor);
        }
        cursor.close();
        return msg;
    }

    public void bulkInsert(List<TodoMessage> messages) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues> ();
        for (TodoMessage msg : messages) {
            if (query(msg.getTodoId()) == null) {// 防止已存在的情况
                ContentValues values = getContentValues(msg);
                contentValues.add(values);
            }
        }
        // Sized exactly so toArray returns this array; when every message already exists, an empty
        // array is passed.
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(valueArray));
    }

    public void update(TodoMessage msg) {
        ContentValues values = getContentValues(msg);
        update(values, "network=? AND category=? AND id=?",
                new String[]{mNetwork, String.valueOf(mCategory.toString()), msg.getTodoId()});
    }

    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper =
                    MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int rows = db.delete(
                    WorkDBInfo.TABLE_NAME,
                    "network=? AND category=?",
                    new String[]{mNetwork, String.valueOf(mCategory.toString())});
            return rows;
        }
    }

    public int deleteAllAndUpdate() {
        synchronized (MelvenixDbBuilder.DBLock) {
            // Same filter as deleteAll, but through the inherited delete, still inside DBLock.
            int rows = delete("network=? AND category=?",
                    new String[]{mNetwork, String.valueOf(mCategory.toString())});
            return rows;
        }
    }

    public int deleteByTodoId(String todoId) {
        int row =
                delete("id=?", new String[]{todoId});
        return row;
    }

    public int deleteMore(final int limit) {
        int rows = 0;
        // A limit below 1 deletes nothing and returns 0; limit is an int, so only digits are
        // appended to the SQL.
        if (limit >= 1) {

            String statusId = null;
            // Keep the newest `limit` rows, delete everything older than the last of them
            String sql = "select id,network,category from todo where network=? AND category=? order by ID DESC limit "
                    + limit;
            synchronized (MelvenixDbBuilder.DBLock) {
                MelvenixDbBuilder.MelvenixDBHelper mDBHelper =
                        MelvenixDbBuilder.getDBHelper();
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                Cursor cursor =
                        db.rawQuery(sql, new String[]{mNetwork,
                                String.valueOf(mCategory.toString())});
                // The cutoff is taken only when exactly limit rows come back, meaning at least
                // that many exist. Example: limit 3 with ids e, d, c, b, a returns e, d, c;
                // statusId becomes c, and b and a are deleted, leaving three rows.
                if (cursor != null && cursor.getCount() == limit) {
                    if (cursor.moveToLast()) {
                        statusId = cursor.getString(0);
                    }
                }
                cursor.close();
                // statusId stays null when fewer than limit rows exist, so nothing is deleted and
                // 0 is returned.
                if (statusId != null) {
                    rows =
                            db.delete(WorkDBInfo.TABLE_NAME, "network=? AND category=? AND id<?",
                                    new String[]{mNetwork,
                                            String.valueOf(mCategory.toString()),
                                            statusId});
                }
            }
        }
        return rows;
    }

    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(),
                getContentUri(),
                null,
                "network=? AND category=?",
                new String[]{mNetwork, String.valueOf(mCategory.toString())},
                WorkDBInfo.UPDATETIME + " DESC");
    }

    public static final class WorkDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "todo";

        public static final String UPDATETIME = "update_time";

        /**
         * Declares update_time as INTEGER, so the millisecond values from getContentValues sort
         * numerically in getCursorLoader.
         */
        public static final SQLiteTable TABLE =
                new KDSQLiteTable(
                        WorkDBInfo.TABLE_NAME)
                        .addColumn(new Column(
                                WorkDBInfo.UPDATETIME, null, Column.DataType.INTEGER));

        private WorkDBInfo() {
        }
    }

}
