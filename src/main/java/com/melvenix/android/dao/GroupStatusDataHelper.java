/*
 * Caches group status timeline entries in group_status_timeline through the provider at
 * GROUPSTATUS_CONTENT_URI, scoped by the superclass network and by the group id given to the
 * constructor. getContentValues builds each row from the status id, network, category, update
 * time, send status and the status serialized as json. Incoming lists go through bulkUpdate, which
 * first drops rows with send status 2, then rewrites statuses already stored and bulk-inserts the
 * rest. Locally created statuses get an id from insertStatusToGetId and later have their send
 * status changed by id. deleteAll, deleteSentFailed and deleteMore work directly on the database
 * under MelvenixDbBuilder.DBLock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.Status;

import java.util.ArrayList;
import java.util.List;

public class GroupStatusDataHelper extends AbstractDataHelper<Status> {

    /**
     * Group id used as the category value in every read and group-wide delete selection.
     */
    private String mGroupId;

    public static final class GroupStatusDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "group_status_timeline";

        public static final String UPATETIME = "updatetime";

        public static final String SEND_STATUS = "send_status";

        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(UPATETIME, Column.DataType.INTEGER).addColumn(SEND_STATUS, Column.DataType.INTEGER);

        private GroupStatusDBInfo() {
        }
    }

    /**
     * The superclass field mCategory is set to null here; reads and deletes filter on mGroupId
     * instead.
     */
    public GroupStatusDataHelper(Context context, String groupId) {
        super(context, groupId);
        mGroupId = groupId;
        mCategory = null;
    }

    /**
     * Category comes from status.groupId, not mGroupId, so this helper's queries find a stored row
     * only when the two are equal. updateAt is dereferenced directly, so it must be non-null.
     */
    private ContentValues getContentValues(Status status) {
        ContentValues values = new ContentValues();
        values.put("id", status.getId());
        values.put("network", mNetwork);
        values.put("category", status.groupId);
        values.put(GroupStatusDBInfo.UPATETIME, status.updateAt.getTime());
        values.put(GroupStatusDBInfo.SEND_STATUS, status.sendStatus);
        values.put("json", status.toJson());
        return values;
    }

    /**
     * Returns the first row for this network, group and id, decoded with
     * Status.fromCursorWithoutCache, or null when none matches.
     */
    @Override
    public Status query(String id) {
        Cursor d = query(null, "network=? AND category=? AND id= ?", new String[] { mNetwork, mGroupId, id }, null);
        Status status = null;

        if (d.moveToFirst()) {
            status = Status.fromCursorWithoutCache(d);
        }

        d.close();

        return status;
    }

    /**
     * Delegates to bulkUpdate, so inserting a list also rewrites statuses already present and
     * removes failed sends.
     */
    @Override
    public void bulkInsert(List<Status> datas) {
        bulkUpdate(datas);
    }

    /**
     * Each status costs one query by id. A stored status has sendStatus forced to 0, and if the
     * stored copy already had sendStatus 0, updateCommentIsRead(false) is applied before the row
     * is rewritten. The final call is the superclass ContentValues[] overload, so it does not
     * recurse into bulkInsert(List); it receives an empty array when every status was already
     * stored.
     */
    public void bulkUpdate(List<Status> datas) {
        // Runs before the lookups, so rows with send status 2 are already gone and an incoming
        // status with the same id is inserted as a new row rather than updated.
        deleteSentFailed();
        ArrayList<ContentValues> alCV = new ArrayList<ContentValues>();
        for (Status data : datas) {
            Status oldStus = query(data.getId());
            if (oldStus != null) {
                data.sendStatus = 0;
                if (oldStus.sendStatus == 0) {
                    data.updateCommentIsRead(false);
                }
                update(data);
            } else {
                ContentValues value = getContentValues(data);
                alCV.add(value);
            }
        }
        ContentValues[] dbDataArray = new ContentValues[alCV.size()];
        bulkInsert(alCV.toArray(dbDataArray));
    }

    /**
     * Deletes only this network and group's rows, directly on the writable database under DBLock.
     */
    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            int result = db.delete(GroupStatusDBInfo.TABLE_NAME, "network=? AND category=?",
                    new String[] { mNetwork, mGroupId });

            return result;
        }
    }

    /**
     * Newest first by update time, limited to this network and group.
     */
    @Override
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, "network=? AND category=?",
                new String[] { mNetwork, mGroupId }, GroupStatusDBInfo.UPATETIME + " " + "DESC");
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.GROUPSTATUS_CONTENT_URI;
    }

    /**
     * Returns the id of the row with the largest update time, or "0" when the group has no rows or
     * Status.fromCursor returns null.
     */
    private String getTopestStatusId() {
        String lastId = "0";
        Cursor c = query(null, "network=? AND category=?",
                new String[] { mNetwork, mGroupId }, GroupStatusDBInfo.UPATETIME + " " + "DESC");

        if (c.moveToFirst()) {
            Status s = Status.fromCursor(c);
            if (s != null) {
                lastId = s.id;
            }
        }
        c.close();
        return lastId;
    }

    /**
     * Null input returns null. The new id is the newest id with "1" appended, e.g. newest "57"
     * gives "571" and an empty group gives "01"; it is written into data before the row is built
     * and inserted.
     */
    public String insertStatusToGetId(Status data) {
        String topestStatusId = null;
        if (data == null) {
            return topestStatusId;
        }
        // local id derived from the newest stored status id
        final String idString = getTopestStatusId() + "1";
        data.id = idString;
        topestStatusId = data.id;
        final ContentValues cv = getContentValues(data);
        insert(cv);
        return topestStatusId;
    }

    /**
     * Rewrites every column of each row whose id matches, whatever its network or group.
     */
    public int updateStatusById(final String id, Status data) {

        final ContentValues cv = getContentValues(data);
        String whereClause = "id=?";
        String[] selectionArgs = new String[] { id };
        int result = update(cv, whereClause, selectionArgs);
        return result;
    }

    /**
     * Changes only send_status, matching on id alone.
     */
    public int updateSendStatusById(final String id, int sendStatus) {
        final ContentValues cv = new ContentValues();
        cv.put(GroupStatusDBInfo.SEND_STATUS, sendStatus);
        String whereClause = "id=?";
        String[] selectionArgs = new String[] { id };
        int result = update(cv, whereClause, selectionArgs);
        return result;
    }

    /**
     * Returns the updatetime column, read as a string, of the newest row in this group with send
     * status 0, or null when there is none.
     */
    public String getNetWorkTopStatusId() {
        String lastId = null;
        Cursor c = query(
                null,
                "network=? AND category=? AND " + GroupStatusDBInfo.SEND_STATUS + "=?",
                new String[] { mNetwork, mGroupId, String.valueOf(0) },
                GroupStatusDBInfo.UPATETIME + " " + "DESC");

        if (c.moveToFirst()) {
            lastId = c.getString(c.getColumnIndex(GroupStatusDBInfo.UPATETIME));
        }

        c.close();
        return lastId;

    }

    /**
     * Removes this group's rows whose send status is 2 under DBLock and returns how many were
     * removed.
     */
    public int deleteSentFailed() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            int result = db.delete(GroupStatusDBInfo.TABLE_NAME, "network=? AND category=? AND "
                            + GroupStatusDBInfo.SEND_STATUS + "=?",
                    new String[] { mNetwork, mGroupId, String.valueOf(2) });

            return result;
        }
    }

    /**
     * A number below 1 deletes nothing. It selects the number rows with the highest ids from
     * status_timeline for this network and category. Only when exactly that many come back does it
     * take the id of the last one and delete rows with a smaller id, e.g. number 20 with 25 rows
     * keeps the top 20. The read and the delete run inside one DBLock section.
     */
    @Override
    public int deleteMore(int number) {

        if (number < 1) {
            return 0;
        }

        String lastId = null;
        final String countStam = "select id,network,category from status_timeline"
                + " where network=? AND category=? order by ID DESC limit "
                + number;
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery(countStam, new String[] { mNetwork, mGroupId });
            if (cursor != null && cursor.getCount() == number) {

                if (cursor.moveToLast()) {
                    lastId = cursor.getString(0);
                }
            }
            cursor.close();

            if (lastId != null) {
                int result = db.delete("status_timeline", "network=? AND category=? AND id<?",
                        new String[] { mNetwork, mGroupId, lastId });
                return result;
            }
        }

        return 0;
    }

    /**
     * Matches on id alone, like updateStatusById.
     */
    @Override
    public int update(Status updateEntity) {
        final ContentValues cv = getContentValues(updateEntity);
        String whereClause = "id=?";
        String[] selectionArgs = new String[] { updateEntity.getId() };
        int result = update(cv, whereClause, selectionArgs);
        return result;
    }

    /**
     * Deletes every row with this id through the provider, regardless of network or group.
     */
    @Override
    public int delelteItem(Status data) {
        return delete("id=?", new String[] { data.getId() });
    }

}
