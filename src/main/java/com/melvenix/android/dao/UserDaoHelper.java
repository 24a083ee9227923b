/*
 * Stores User objects as JSON rows in the "users" table, scoped by the inherited mNetwork and the
 * category given at construction. bulkInsert converts each User with getContentValues and writes
 * them in one inherited table insert. query and queryAll read back through the inherited table
 * query with the same network and category filter. deleteAll removes only that scope's rows,
 * working directly on the writable database under MelvenixDbBuilder.DBLock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人的dao助手
 */
public class UserDaoHelper extends BaseDao<User> {
    public UserDaoHelper(String category) {
        super(category);
    }

    /**
     * Because network and category are stored with every row, one user id can exist once per
     * category. The full User is kept only in the json column, which fromCursor reads back.
     */
    private ContentValues getContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("network", mNetwork);
        values.put("category", mCategory);
        values.put("json", user.toJson());
        return values;
    }

    @Override
    public User query(String id) {
        User user = null;
        Cursor cursor = query(UserDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND id= ?",
                new String[]{mNetwork, mCategory, id},
                null);
        // Null means no user with this id exists in the current scope; only the first row is used.
        if (cursor.moveToFirst()) {
            user = User.fromCursor(cursor);
        }
        cursor.close();
        return user;
    }

    public List<User> queryAll() {
        List<User> users = new ArrayList<User>();
        Cursor cursor = query(UserDBInfo.TABLE_NAME,
                null,
                "network=? AND category=?",
                new String[]{mNetwork, mCategory},
                null);
        // Each remaining row becomes one User; an empty result gives an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                users.add(User.fromCursor(cursor));
            }
        }
        cursor.close();
        return users;
    }

    @Override
    public void bulkInsert(List<User> datas) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (User user : datas) {
            ContentValues values = getContentValues(user);
            contentValues.add(values);
        }

        // An exactly sized array lets toArray return it directly; an empty input list produces an
        // empty array.
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(UserDBInfo.TABLE_NAME, contentValues.toArray(valueArray));
    }

    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper =
                    MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Rows of other networks or categories are untouched; the returned count is the number
            // of deleted rows.
            int row = db.delete(
                    UserDBInfo.TABLE_NAME,
                    "network=? AND category=?",
                    new String[]{mNetwork, mCategory});
            return row;
        }
    }

    public static final class UserDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "users";

        public static final SQLiteTable TABLE = new KDSQLiteTable(
                TABLE_NAME
        );

        private UserDBInfo() {
        }
    }

}
