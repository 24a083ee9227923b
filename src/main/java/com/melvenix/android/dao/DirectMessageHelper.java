/*
 * Stores direct messages in the directmessage SQLite table, scoped to the helper's network and
 * category. A message is found by its server id or, before it has one, by a temporary local id,
 * and most statements also filter by thread. Reads use the inherited query helper and turn each
 * cursor row into a DirectMessage with fromCursor. Every write except bulkInsert holds the shared
 * MelvenixDbBuilder.DBLock and uses the writable database directly. getContentValues builds the
 * row for inserts and updates, keeping the whole message as JSON beside the columns the clauses
 * filter and sort on.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.DirectMessage;

import java.util.ArrayList;
import java.util.List;

public class DirectMessageHelper extends BaseDao<DirectMessage> {
    public DirectMessageHelper() {
        super("");
    }

    /**
     * Builds the row written by both bulkInsert overloads and by update and updateTemp. Network
     * and category come from the helper's own fields, not from the message, so a row always
     * carries the scope this helper uses. The whole message is serialized into json, while id,
     * tempId, threadid and updatetime are copied out as separate columns so the where clauses here
     * can filter and sort on them.
     */
    private ContentValues getContentValues(DirectMessage data) {
        ContentValues cv = new ContentValues();
        cv.put("id", data.id);
        cv.put(DirectMessageDBInfo.TEMPID, data.temp_local_id);
        cv.put(DirectMessageDBInfo.THREADID, data.thread_id);
        cv.put(DirectMessageDBInfo.UPATETIME, data.created_at);
        cv.put("network", mNetwork);
        cv.put("category", mCategory);
        cv.put("json", data.toJson());
        return cv;
    }

    /**
     * Deletes every row of one thread in the current network and category, with or without a
     * server id, and returns the number of rows removed.
     */
    public int deleteTempThread(String threadId) {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = -1;
            String where = "network=? AND category=? AND "
                    + DirectMessageDBInfo.THREADID + "=?";
            String[] whereStr = new String[]{mNetwork, mCategory, threadId};
            result = db.delete(DirectMessageDBInfo.TABLE_NAME, where, whereStr);
            return result;
        }
    }

    /**
     * 获取会话中未发送（尚无服务端id）的消息
     */
    public List<DirectMessage> queryTempMessages(String threadId, int limit) {
        // Rows whose id column is NULL are the ones stored without a server id. Results come
        // newest first by updatetime, and limit is passed to query as its last argument, after
        // that descending order.
        List<DirectMessage> list = new ArrayList<>();
        Cursor cursor = query(DirectMessageDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND id is null AND "
                        + DirectMessageDBInfo.THREADID + "=?",
                new String[]{mNetwork, mCategory, threadId},
                DirectMessageDBInfo.UPATETIME + " DESC", String.valueOf(limit));

        // On an empty cursor the loop would simply not run, so an empty list comes back either
        // way; the close sits outside the guard so any non-null cursor is closed.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DirectMessage data = DirectMessage.fromCursor(cursor);
                list.add(data);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Moves every message of the thread tempThreadId to newThreadId by writing only the threadid
     * column; all other columns keep their values. Returns the number of rows changed.
     */
    public int updateTempThread(String tempThreadId, String newThreadId) {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            ContentValues cv = new ContentValues();
            cv.put(DirectMessageDBInfo.THREADID, newThreadId);
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = -1;
            String where = "network=? AND category=? AND "
                    + DirectMessageDBInfo.THREADID + "=?";
            String[] whereStr = new String[]{mNetwork, mCategory, tempThreadId};
            result = db.update(DirectMessageDBInfo.TABLE_NAME, cv,
                    where, whereStr);
            return result;
        }
    }

    /**
     * Finds the row by temporary id and thread rather than by server id, then overwrites it with
     * every column from getContentValues. Because that row includes id, a message first stored
     * without a server id can receive one here while keeping its tempId.
     */
    public int updateTemp(DirectMessage data) {
        synchronized (MelvenixDbBuilder.DBLock) {
            ContentValues cv = getContentValues(data);
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String where = "network=? AND category=? AND "
                    + DirectMessageDBInfo.TEMPID + "=? AND "
                    + DirectMessageDBInfo.THREADID + "=?";
            // temp_local_id is turned into a string because selection arguments are strings;
            // thread_id must match as well, so the same temporary id in another thread is left
            // alone.
            String[] whereStr = {mNetwork, mCategory,
                    String.valueOf(data.temp_local_id), data.thread_id};
            int result = -1;
            result = db.update(DirectMessageDBInfo.TABLE_NAME, cv,
                    where, whereStr);
            return result;
        }
    }

    /**
     * Returns the row with this temporary id in the thread, or null when none matches; if several
     * match, only the first one the cursor yields is read.
     */
    public DirectMessage queryTemp(String tempId, String threadId) {
        DirectMessage message = null;
        Cursor cursor = query(DirectMessageDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND "
                        + DirectMessageDBInfo.TEMPID + "=? AND "
                        + DirectMessageDBInfo.THREADID + "=?",
                new String[]{mNetwork, mCategory, tempId, threadId}, null);

        if (cursor.moveToFirst()) {
            message = DirectMessage.fromCursor(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Deletes several unsent messages of one thread in a single statement and returns the count
     * removed; null or empty tempIds returns 0 without opening the database.
     */
    public int deleteTemp(String[] tempIds, String threadId) {
        int result = 0;
        if (tempIds != null && tempIds.length > 0) {
            // The IN list gets one placeholder per id. For tempIds {"5", "7"} the loop builds
            // "?,?,", the trailing comma is cut to leave "?,?", and whereStr becomes {network,
            // category, "5", "7", threadId}, matching the placeholders in the order they appear in
            // the clause.
            StringBuffer buffer = new StringBuffer();
            // network, category, ids..., threadid
            String[] whereStr = new String[tempIds.length + 3];
            whereStr[0] = mNetwork;
            whereStr[1] = mCategory;
            for (int i = 0; i < tempIds.length; i++) {
                buffer.append("?,");
                whereStr[i + 2] = tempIds[i];
            }
            whereStr[whereStr.length - 1] = threadId;
            // Only reached with at least one id, so the buffer always holds a trailing comma to
            // cut.
            buffer.delete(buffer.length() - 1, buffer.length());
            // The lock is taken only around the database work, after the arguments are built.
            synchronized (MelvenixDbBuilder.DBLock) {
                MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                String where = "network=? AND category=? AND "
                        + DirectMessageDBInfo.TEMPID + " in (" + buffer.toString() + ") AND "
                        + DirectMessageDBInfo.THREADID + "=?";
                result = db.delete(DirectMessageDBInfo.TABLE_NAME, where,
                        whereStr);
            }
        }
        return result;
    }

    /**
     * Looks up one message by server id within a thread; returns null when no row matches.
     */
    public DirectMessage query(String serviceId, String threadId) {
        DirectMessage message = null;
        Cursor cursor = query(DirectMessageDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND id=? AND "
                        + DirectMessageDBInfo.THREADID + "=?",
                new String[]{mNetwork, mCategory, serviceId, threadId}, null);

        if (cursor.moveToFirst()) {
            message = DirectMessage.fromCursor(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Overwrites the row with the same server id and thread with all columns from
     * getContentValues; returns the number of rows changed, which is 0 when the message is not
     * stored yet.
     */
    public int update(DirectMessage data) {
        synchronized (MelvenixDbBuilder.DBLock) {
            ContentValues cv = getContentValues(data);
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String where = "network=? AND category=? AND id=? AND "
                    + DirectMessageDBInfo.THREADID + "=?";
            String[] whereStr = {mNetwork, mCategory,
                    String.valueOf(data.id), data.thread_id};
            int result = -1;
            result = db.update(DirectMessageDBInfo.TABLE_NAME, cv,
                    where, whereStr);
            return result;
        }
    }

    /**
     * Matches the temporary id within the thread, whereas delete(DirectMessage) matches the server
     * id.
     */
    public int delete(String tempId, String threadId) {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = -1;
            String where = "network=? AND category=? AND "
                    + DirectMessageDBInfo.TEMPID + "=? AND "
                    + DirectMessageDBInfo.THREADID + "=?";
            String[] whereStr = new String[]{mNetwork, mCategory, tempId, threadId};
            result = db.delete(DirectMessageDBInfo.TABLE_NAME, where, whereStr);
            return result;
        }
    }

    public int delete(DirectMessage data) {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = -1;
            String where = "network=? AND category=? AND id=? AND "
                    + DirectMessageDBInfo.THREADID + "=?";
            String[] whereStr = new String[]{mNetwork, mCategory, String.valueOf(data.id), data.thread_id};
            result = db.delete(DirectMessageDBInfo.TABLE_NAME, where, whereStr);
            return result;
        }
    }

    /**
     * Removes the thread's rows that carry a positive server id. A NULL id fails the id > 0 test
     * in SQL, so unsent messages stored only with a tempId stay in the table.
     */
    public int deleteServiceMessage(String threadId) {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = -1;
            String where = "network=? AND category=? AND id >0  AND "
                    + DirectMessageDBInfo.THREADID + "=?";
            String[] whereStr = new String[]{mNetwork, mCategory, threadId};
            result = db.delete(DirectMessageDBInfo.TABLE_NAME, where, whereStr);
            return result;
        }
    }

    /**
     * Same placeholder building as deleteTemp, but the ids are matched against the server id
     * column. For serviceIds {"11"} the clause ends "id in (?)" and whereStr is {network,
     * category, "11", threadId}.
     */
    public int delete(String[] serviceIds, String threadId) {
        int result = 0;
        if (serviceIds != null && serviceIds.length > 0) {
            StringBuffer buffer = new StringBuffer();
            // network, category, ids..., threadid
            String[] whereStr = new String[serviceIds.length + 3];
            whereStr[0] = mNetwork;
            whereStr[1] = mCategory;
            for (int i = 0; i < serviceIds.length; i++) {
                buffer.append("?,");
                whereStr[i + 2] = serviceIds[i];
            }
            whereStr[whereStr.length - 1] = threadId;
            buffer.delete(buffer.length() - 1, buffer.length());
            synchronized (MelvenixDbBuilder.DBLock) {
                MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                String where = "network=? AND category=? AND id in (" + buffer.toString() + ") AND "
                        + DirectMessageDBInfo.THREADID + "=?";
                result = db.delete(DirectMessageDBInfo.TABLE_NAME, where,
                        whereStr);
            }
        }
        return result;
    }

    /**
     * Returns up to count messages of the thread with updatetime strictly after time, newest
     * first; with time 1000 a row at 1000 is excluded and one at 1001 is included. time is written
     * into the clause as a number, while the other values are bound as arguments.
     */
    public List<DirectMessage> queryNewDataByTime(long time, int count, String threadId) {
        List<DirectMessage> list = new ArrayList<DirectMessage>();
        Cursor cursor = query(DirectMessageDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND "
                        + DirectMessageDBInfo.UPATETIME + " >" + time + " AND "
                        + DirectMessageDBInfo.THREADID + "=?",
                new String[]{mNetwork, mCategory, threadId}, DirectMessageDBInfo.UPATETIME + " DESC", String.valueOf(count));

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DirectMessage data = DirectMessage.fromCursor(cursor);
                list.add(data);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Mirror of queryNewDataByTime for rows strictly before time; the descending order puts the
     * rows closest to time first, so count limits how far back one call reaches.
     */
    public List<DirectMessage> queryOldDataByTime(long time, int count, String threadId) {
        List<DirectMessage> list = new ArrayList<DirectMessage>();
        Cursor cursor = query(DirectMessageDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND "
                        + DirectMessageDBInfo.UPATETIME + " <" + time + " AND "
                        + DirectMessageDBInfo.THREADID + "=?",
                new String[]{mNetwork, mCategory, threadId}, DirectMessageDBInfo.UPATETIME + " DESC", String.valueOf(count));
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DirectMessage data = DirectMessage.fromCursor(cursor);
                list.add(data);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Matches the _id column, not the server id column used by the two-argument query, and does
     * not filter by thread.
     */
    @Override
    public DirectMessage query(String id) {
        DirectMessage message = null;
        Cursor cursor = query(DirectMessageDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND _id= ?",
                new String[]{mNetwork, mCategory, id}, null);
        if (cursor.moveToFirst()) {
            message = DirectMessage.fromCursor(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Returns every message of the thread, newest first, with no row limit.
     */
    public List<DirectMessage> queryAll(String threadId) {
        List<DirectMessage> list = new ArrayList<DirectMessage>();
        Cursor cursor = query(DirectMessageDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND "
                        + DirectMessageDBInfo.THREADID + "=?",
                new String[]{mNetwork, mCategory, threadId}, DirectMessageDBInfo.UPATETIME + " DESC");

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DirectMessage data = DirectMessage.fromCursor(cursor);
                list.add(data);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Wraps one message in an array of one so it goes through the same inherited bulkInsert as the
     * list overload.
     */
    public void bulkInsert(DirectMessage data) {
        ContentValues[] cvs = new ContentValues[1];
        ContentValues cv = getContentValues(data);
        cvs[0] = cv;
        bulkInsert(DirectMessageDBInfo.TABLE_NAME, cvs);
    }

    /**
     * Converts each message with getContentValues and hands the array to the inherited bulkInsert;
     * an empty list gives a zero-length array.
     */
    @Override
    public void bulkInsert(List<DirectMessage> datas) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (DirectMessage user : datas) {
            ContentValues cv = getContentValues(user);
            contentValues.add(cv);
        }
        ContentValues[] cvs = new ContentValues[contentValues.size()];
        bulkInsert(DirectMessageDBInfo.TABLE_NAME, contentValues
                .toArray(cvs));
    }

    /**
     * Clears every thread in the current network and category; rows of other networks or
     * categories stay.
     */
    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = -1;
            String whereDel = "network=? AND category=?";
            String[] whereValue = {mNetwork, mCategory};
            result = db.delete(DirectMessageDBInfo.TABLE_NAME, whereDel,
                    whereValue);
            return result;
        }
    }

    /**
     * Column names used in this class's clauses, plus the table schema. TABLE adds updatetime and
     * tempId as INTEGER and threadid as TEXT; the network, category, id and json columns written
     * by getContentValues are not added here.
     */
    public static final class DirectMessageDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "directmessage";
        public static final String THREADID = "threadid";
        /**
         * This column holds the message's created_at value, as getContentValues writes it, and
         * every time filter and sort in this class uses it.
         */
        public static final String UPATETIME = "updatetime";
        public static final String TEMPID = "tempId";
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(UPATETIME,
                Column.DataType.INTEGER).addColumn(THREADID, Column.DataType.TEXT).addColumn(TEMPID,
                Column.DataType.INTEGER);

        private DirectMessageDBInfo() {
        }
    }
}
