/*
 * Keeps User objects as JSON rows scoped by network and category, built on BaseDataHelper instead
 * of BaseDao. BaseDataHelper needs a Context and names its target through getContentUri rather
 * than a table name. query and bulkInsert call the inherited methods that take no table argument.
 * getCursorLoader builds a CursorLoader on the user content URI for display. deleteAll goes
 * straight to the "users" table under MelvenixDbBuilder.DBLock instead.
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
import com.melvenix.android.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人dbHelper
 */
public class UserDataHelper extends BaseDataHelper {
    /**
     * Category string held by this class. Together with the inherited mNetwork, it scopes every
     * query, insert, delete and loader here.
     */
    private String mCategory;

    public UserDataHelper(Context context, String category) {
        super(context);
        mCategory = category;
    }

    private ContentValues getContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("network", mNetwork);
        values.put("category", mCategory);
        values.put("json", user.toJson());
        return values;
    }


    public User query(String id) {
        User user = null;
        Cursor cursor = query(null,
                "network=? AND category=? AND id= ?",
                new String[]{mNetwork, mCategory, id},
                null);
        // Only the first matching row is mapped; null is returned when nothing matches.
        if (cursor.moveToFirst()) {
            user = User.fromCursor(cursor);
        }
        cursor.close();
        return user;
    }

    public void bulkInsert(List<User> datas) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues> ();
        for (User user : datas) {
            ContentValues values = getContentValues(user);
            contentValues.add(values);
        }

        // Sizing the array to the list lets toArray fill and return it; an empty input gives an
        // empty array.
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(valueArray));
    }

    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper =
                    MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Deletes through SQLiteDatabase using UserDBInfo.TABLE_NAME rather than the content
            // URI, and returns the number of removed rows.
            int row = db.delete(
                    UserDBInfo.TABLE_NAME,
                    "network=? AND category=?",
                    new String[]{mNetwork, mCategory});
            return row;
        }
    }

    /**
     * The CursorLoader queries on a background thread and reloads when data at the URI changes.
     * "_id DESC" puts rows with the highest _id first.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(),
                getContentUri(),
                null,
                "network=? AND category=?",
                new String[]{mNetwork, mCategory},
                "_id DESC");
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.USER_CONTENT_URI;
    }

    /**
     * The table name is the same "users" used by UserDaoHelper, so deleteAll here removes rows
     * that helper also reads.
     */
    public static final class UserDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "users";

        public static final SQLiteTable TABLE = new KDSQLiteTable(
                TABLE_NAME
        );

        private UserDBInfo() {
        }
    }

}
