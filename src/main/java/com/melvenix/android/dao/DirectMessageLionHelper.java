/*
 * Keeps rows in dm_directmessagelion that summarize a conversation by its latest message, scoped
 * to the helper's network and category: update time, a status, the last message's text and state,
 * and for one-to-one conversations the other participant's user id and profile image.
 * getContentValues derives those columns from a DirectMessageLion and its latest DirectMessage,
 * comparing against the user from RuntimeConfig.getUser() to pick the other party. Reads use the
 * inherited query and DirectMessageLion.fromCursor. getCursorLoader exposes the same rows through
 * the MelvenixProvider URI, ordered by status and then time. Writes hold MelvenixDbBuilder.DBLock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.DirectMessage;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.User;

import java.util.ArrayList;
import java.util.List;

public class DirectMessageLionHelper extends AbstractDataHelper<DirectMessageLion> {

    public DirectMessageLionHelper(Context context) {
        super(context, "");
    }

    /**
     * Builds the row for update and bulkInsert. Network and category come from the helper's
     * fields, and the whole object is kept in json beside the columns that clauses filter and sort
     * on.
     */
    private ContentValues getContentValues(DirectMessageLion data) {
        ContentValues cv = new ContentValues();
        cv.put("network", mNetwork);
        cv.put("category", mCategory);
        cv.put("id", data.id);
        cv.put(DirectMessageLionDBInfo.UPATETIME, data.update_at);
        cv.put("json", data.toJson());
        cv.put(DirectMessageLionDBInfo.STATUS, data.status);

        /*
         * member字段存储一对一的DirectMessage中对方User的信息
         */
        DirectMessage directMessage = data.dm;
        User u = null;
        // Only for a one-to-one conversation with a latest message: the recipient is taken as the
        // other party unless it is missing or is the user from RuntimeConfig.getUser(), in which
        // case the sender is used. For a message the current user received, the recipient is that
        // user, so the sender's id and profile image are stored.
        if (!data.multi && data.dm != null) {
            u = data.dm.recipient;
            if (u == null || u.id.equals(RuntimeConfig.getUser().id)) {
                u = data.dm.sender;
            }
            cv.put(DirectMessageLionDBInfo.MEMBER, u.id);
            cv.put(DirectMessageLionDBInfo.USER_PROFILE, u.profileImageUrl);
        }
        // Without a latest message the text column is left unset and the state column gets the
        // fixed value 4.
        if (directMessage != null) {
            cv.put(DirectMessageLionDBInfo.LASTDMTEXT, directMessage.text);
            cv.put(DirectMessageLionDBInfo.LASTDMSTATE, directMessage.sendDataProcessType);
        } else {
            cv.put(DirectMessageLionDBInfo.LASTDMSTATE, 4);
        }
        return cv;
    }

    @Override
    public int delelteItem(DirectMessageLion datas) {
        return 0;
    }

    @Override
    public int deleteMore(int limit) {
        return 0;
    }

    /**
     * Rewrites the row with the same network, category and id with all derived columns, holding
     * DBLock around the inherited update; returns the number of rows changed.
     */
    @Override
    public int update(DirectMessageLion data) {
        synchronized (MelvenixDbBuilder.DBLock) {
            int result = 0;
            ContentValues cv = getContentValues(data);
            result = update(cv, "network=? AND category=? AND id=?", new String[]{mNetwork,
                    mCategory, String.valueOf(data.getId())});
            return result;
        }
    }

    /**
     * Deletes several rows by id in one statement. For serviceIds {"3", "9"} the clause ends "id
     * in (?,?)" and whereStr is {network, category, "3", "9"}; null or empty input returns 0
     * without opening the database.
     */
    public int delete(String[] serviceIds) {
        int result = 0;
        if (serviceIds != null && serviceIds.length > 0) {
            StringBuffer sb = new StringBuffer();
            // network, category, ids...
            String[] whereStr = new String[serviceIds.length + 2];
            whereStr[0] = mNetwork;
            whereStr[1] = mCategory;
            for (int i = 0; i < serviceIds.length; i++) {
                sb.append("?,");
                whereStr[i + 2] = serviceIds[i];
            }
            sb.delete(sb.length() - 1, sb.length());
            synchronized (MelvenixDbBuilder.DBLock) {
                MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                String where = "network=? AND category=? AND id in ("
                        + sb.toString() + ")";
                result = db.delete(DirectMessageLionDBInfo.TABLE_NAME, where,
                        whereStr);
            }
        }
        return result;
    }

    /**
     * Returns the highest status above 0 in scope, or 0 when no row has a positive status. Rows
     * are sorted by status descending, so the first row holds the maximum; for statuses {0, 2, 5}
     * the rows with 5 and 2 match and 5 is returned.
     */
    public int getMaxStatus() {
        int max = 0;
        String selection = "network=? AND category=? AND "
                + DirectMessageLionDBInfo.STATUS + "> ?";
        String sortOrder = DirectMessageLionDBInfo.STATUS + " DESC";
        Cursor cursor = query(null, selection, new String[]{mNetwork,
                mCategory, String.valueOf(max)}, sortOrder);
        if (cursor.moveToFirst()) {
            max = cursor.getInt(cursor
                    .getColumnIndex(DirectMessageLionDBInfo.STATUS));
        }
        cursor.close();
        return max;
    }

    /**
     * Looks up by the id column and returns null when nothing matches.
     */
    public DirectMessageLion queryService(String serviceId) {
        DirectMessageLion directMessage = null;
        Cursor cursor = query(null, "network=? AND category=? AND id= ?", new String[]{mNetwork,
                mCategory, serviceId}, null);

        if (cursor.moveToFirst()) {
            directMessage = DirectMessageLion.fromCursor(cursor);
        }
        cursor.close();
        return directMessage;
    }

    /**
     * 对于one to one的消息，DirectMessageLion表中的member字段表示另外一方的user id
     */
    public DirectMessageLion queryByUserId(String userId) {
        // Returns the first row whose member column equals userId, or null. Rows written through
        // getContentValues get member only for one-to-one conversations, so group rows written
        // that way never match.
        DirectMessageLion directMessage = null;
        Cursor cursor = query(null, "network=? AND category=? AND "
                        + DirectMessageLionDBInfo.MEMBER + "=?", new String[]{mNetwork,
                mCategory, userId}, null);

        if (cursor.moveToFirst()) {
            directMessage = DirectMessageLion.fromCursor(cursor);
        }
        cursor.close();
        return directMessage;
    }

    /**
     * Matches the _id column rather than id, unlike queryService.
     */
    @Override
    public DirectMessageLion query(String id) {
        DirectMessageLion directMessage = null;
        Cursor cursor = query(null, "network=? AND category=? AND _id= ?", new String[]{mNetwork,
                mCategory, id}, null);

        if (cursor.moveToFirst()) {
            directMessage = DirectMessageLion.fromCursor(cursor);
        }
        cursor.close();
        return directMessage;
    }

    /**
     * The SQL itself has no row limit; the loop stops after count rows, giving the newest rows
     * strictly older than time. count also sizes the list up front.
     */
    public List<DirectMessageLion> queryOldDataByTime(long time, int count) {
        List<DirectMessageLion> list = new ArrayList<DirectMessageLion>(count);
        Cursor cursor = query(null, "network=? AND category=? AND "
                + DirectMessageLionDBInfo.UPATETIME + " <" + time,
                new String[]{mNetwork, mCategory}, DirectMessageLionDBInfo.UPATETIME + " DESC");

        if (cursor != null && cursor.getCount() > 0) {
            int i = 0;
            while (cursor.moveToNext() && i < count) {
                DirectMessageLion data = DirectMessageLion.fromCursor(cursor);
                list.add(data);
                i++;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the row with the latest updatetime in scope, or null when the scope is empty; the
     * whole scope is fetched and only the first row is read.
     */
    public DirectMessageLion queryMaxDataByTime() {
        Cursor cursor = query(null, "network=? AND category=?", new String[]{mNetwork, mCategory}, DirectMessageLionDBInfo.UPATETIME + " DESC");
        DirectMessageLion data = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            data = DirectMessageLion.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * Same descending query as queryMaxDataByTime, but the last row is read, which is the one with
     * the earliest updatetime.
     */
    public DirectMessageLion queryMinDataByTime() {
        Cursor cursor = query(null, "network=? AND category=?", new String[]{mNetwork, mCategory}, DirectMessageLionDBInfo.UPATETIME + " DESC");
        DirectMessageLion data = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            data = DirectMessageLion.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * Returns every row in scope; no sort order is given, so the order is whatever the query
     * returns.
     */
    public List<DirectMessageLion> queryAll() {
        List<DirectMessageLion> list = new ArrayList<DirectMessageLion>();
        Cursor cursor = query(null, "network=? AND category=?", new String[]{mNetwork, mCategory}, null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DirectMessageLion data = DirectMessageLion.fromCursor(cursor);
                list.add(data);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Converts each item with getContentValues and passes the array to the inherited bulkInsert;
     * an empty list gives a zero-length array.
     */
    @Override
    public void bulkInsert(List<DirectMessageLion> datas) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (DirectMessageLion user : datas) {
            ContentValues cv = getContentValues(user);
            contentValues.add(cv);
        }
        ContentValues[] cvs = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(cvs));
    }

    /**
     * Deletes every row of the current network and category while holding DBLock and returns the
     * number removed.
     */
    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            int result = -1;
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder
                    .getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            result = db.delete(DirectMessageLionDBInfo.TABLE_NAME, "network=? AND category=?", new String[]{mNetwork, mCategory});

            return result;
        }
    }

    /**
     * Provider URI for this table, which getCursorLoader uses.
     */
    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.DIRECTMESSAGELION_CONTENT_URI;
    }

    /**
     * Loader over the provider URI with the same network and category filter; update time orders
     * rows only among those with equal status.
     */
    @Override
    public CursorLoader getCursorLoader() {
        CursorLoader cursorLoader = new CursorLoader(getContext(), getContentUri(), null,
                "network=? AND category=?", new String[]{mNetwork, mCategory},
                DirectMessageLionDBInfo.STATUS + " DESC ," + DirectMessageLionDBInfo.UPATETIME + " DESC");
        return cursorLoader;
    }


    /**
     * Column names and schema for the table. TABLE adds updatetime, lastdmstate and status as
     * INTEGER and lastdmtext, member and user_profile as TEXT; the network, category, id and json
     * columns written by getContentValues are not added here.
     */
    public static final class DirectMessageLionDBInfo implements KDBaseColumns {

        public static final String TABLE_NAME = "dm_directmessagelion";
        public static final String UPATETIME = "updatetime";
        public static final String STATUS = "status";
        public static final String LASTDMTEXT = "lastdmtext";
        public static final String LASTDMSTATE = "lastdmstate";
        public static final String MEMBER = "member";
        public static final String USER_PROFILE = "user_profile";
        public static final SQLiteTable TABLE =
                new KDSQLiteTable(TABLE_NAME).addColumn(UPATETIME, Column.DataType.INTEGER).addColumn(LASTDMTEXT, Column.DataType.TEXT).addColumn(LASTDMSTATE, Column.DataType.INTEGER)
                        .addColumn(STATUS, Column.DataType.INTEGER).addColumn(MEMBER, Column.DataType.TEXT).addColumn(USER_PROFILE, Column.DataType.TEXT);

        private DirectMessageLionDBInfo() {
        }
    }
}
