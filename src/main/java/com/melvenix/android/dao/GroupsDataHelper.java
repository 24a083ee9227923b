/*
 * Stores groups in the groups table through GROUPS_CONTENT_URI, each row holding the group id, the
 * superclass network and category, and the group serialized as json. Every read, update and delete
 * filters on that network and category, so rows of any other network or category are left alone.
 * Reads go through the provider or a CursorLoader ordered by _id. deleteAll, update and the
 * id-list delete write straight to the database under MelvenixDbBuilder.DBLock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupsDataHelper extends AbstractDataHelper<Group> {

    public static final class GroupsDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "groups";

        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);

        private GroupsDBInfo() {
        }
    }

    public GroupsDataHelper(Context context) {
        super(context, "");
    }

    private ContentValues getContentValues(Group group) {
        ContentValues values = new ContentValues();
        values.put("id", group.getId());
        values.put("network", mNetwork);
        values.put("category", mCategory);
        values.put("json", group.toJson());
        return values;
    }

    /**
     * Returns an empty list when the cursor is null, otherwise every group of this network and
     * category in ascending _id order.
     */
    public List<Group> queryAll() {
        List<Group> groups = new ArrayList<Group>();
        Cursor cursor = query(null, "network=? AND category=?", new String[] { mNetwork,
                mCategory }, "_id ASC");
        if (null == cursor) {
            return groups;
        }

        while (cursor.moveToNext()) {
            groups.add(Group.fromCursor(cursor));
        }
        cursor.close();

        return groups;
    }

    /**
     * Returns 0 for null or empty input. Ids are inlined into an IN list as quoted literals with
     * each single quote doubled, e.g. {"a", "b'c"} gives 'a','b''c', and the trailing comma is
     * then cut. A null element becomes the text null through String.valueOf.
     */
    public int delete(String[] ids) {
        if (null == ids || ids.length <= 0) {
            return 0;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            sb.append("'").append(String.valueOf(ids[i]).replace("'", "''")).append("',");
        }

        sb.delete(sb.length() - 1, sb.length());

        int result = 0;

        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            result = db.delete(GroupsDBInfo.TABLE_NAME, "network=? AND category=? AND id in ("
                    + sb.toString() + ")", new String[] { mNetwork, mCategory });
        }

        return result;
    }

    /**
     * Returns the first group matching this network, category and id, or null when none exists.
     */
    @Override
    public Group query(String id) {
        Cursor d = query(null, "network=? AND category=? AND id= ?",
                new String[] { mNetwork, mCategory, id }, null);
        Group group = null;

        if (d.moveToFirst()) {
            group = Group.fromCursor(d);
        }

        d.close();

        return group;
    }

    /**
     * Inserts every group without checking for existing ids; each row gets this helper's network
     * and category.
     */
    @Override
    public void bulkInsert(List<Group> datas) {
        ArrayList<ContentValues> alCV = new ArrayList<ContentValues>();
        for (Group data : datas) {
            ContentValues value = getContentValues(data);
            alCV.add(value);
        }
        ContentValues[] dbDataArray = new ContentValues[alCV.size()];
        bulkInsert(alCV.toArray(dbDataArray));
    }

    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            int result = db.delete(GroupsDBInfo.TABLE_NAME, "network=? AND category=?", new String[] {
                    mNetwork, mCategory });

            return result;
        }
    }

    /**
     * Returns 0 without deleting anything.
     */
    @Override
    public int deleteMore(int number) {

        return 0;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, "network=? AND category=?",
                new String[] { mNetwork, mCategory }, "_id ASC");
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.GROUPS_CONTENT_URI;
    }

    /**
     * Rewrites the row with this id in the current network and category directly on the database,
     * bypassing the provider.
     */
    @Override
    public int update(Group data) {

        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            int result = db.update(GroupsDBInfo.TABLE_NAME, getContentValues(data), "network=? AND category=? AND id= ?",
                    new String[] { mNetwork, mCategory, data.getId() });

            return result;
        }

    }

    /**
     * Returns 0 and deletes nothing; removal by id goes through delete(String[]).
     */
    @Override
    public int delelteItem(Group data) {
        return 0;
    }

}
