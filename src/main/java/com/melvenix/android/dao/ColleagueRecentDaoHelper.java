/*
 * Stores AddressBook records in the colleague_recent table as JSON with network, category and id
 * columns, and has no sort column. It offers lookup by id, a full list for the current scope,
 * batch and single inserts, update by id and a scoped delete of all rows. Each goes through
 * BaseDao's locked wrappers or, for deleteAll, the same lock directly. Rows are read back through
 * AddressBook.fromRecentCursor.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.AddressBook;

import java.util.ArrayList;
import java.util.List;

public class ColleagueRecentDaoHelper extends BaseDao<AddressBook> {

    // 获取ContentValues
    private ContentValues getContentValues(AddressBook addressBook) {
        // Unlike ColleagueFavDaoHelper, no sort key is computed, so the name is not read here and
        // an empty name causes no error.
        ContentValues cvs = new ContentValues();
        cvs.put("network", mNetwork);
        cvs.put("category", mCategory);
        cvs.put("json", addressBook.toJson());
        cvs.put("id", addressBook.getId());
        return cvs;
    }

    public ColleagueRecentDaoHelper(String category) {
        super(category);
    }

    @Override
    public AddressBook query(String id) {
        AddressBook addressBook = null;
        // Gives null when no row matches this network, category and id.
        Cursor c = query(ColleagueRecentDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND id=?",
                new String[] {
                        mNetwork, mCategory, id
                }, null);
        if (c != null && c.moveToFirst()) {
            addressBook = AddressBook.fromRecentCursor(c);
        }
        c.close();
        return addressBook;
    }

    public List<AddressBook> queryAll() {
        List<AddressBook> attachmentList = new ArrayList<AddressBook>();
        Cursor c = query(ColleagueRecentDBInfo.TABLE_NAME, null,
                "network=? AND category=?", new String[] {
                mNetwork, mCategory
        }, null);
        // No sort order is passed, so the list follows SQLite's order; no match gives an empty
        // list.
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                AddressBook addressBook = AddressBook.fromRecentCursor(c);
                attachmentList.add(addressBook);
            }
        }
        c.close();
        return attachmentList;
    }

    @Override
    public void bulkInsert(List<AddressBook> datas) {
        ArrayList<ContentValues> listContentValues = new ArrayList<ContentValues>();
        for (AddressBook addressBook : datas) {
            ContentValues cvs = getContentValues(addressBook);
            listContentValues.add(cvs);
        }
        // Sizing the array to the list lets toArray fill it in place; conflicting rows are skipped
        // by BaseDao under CONFLICT_IGNORE.
        ContentValues[] contentValues = new ContentValues[listContentValues.size()];
        bulkInsert(ColleagueRecentDBInfo.TABLE_NAME, listContentValues.toArray(contentValues));

    }

    /**
     * Adds one record through BaseDao.insert, which throws SQLException when the row is not
     * written.
     */
    public void bulkInsert(AddressBook addressBook) {
        ContentValues cvs = getContentValues(addressBook);
        insert(ColleagueRecentDBInfo.TABLE_NAME, cvs);

    }

    public void update(AddressBook addressBook) {
        ContentValues cvs = getContentValues(addressBook);
        // Matches on the record's own id in the current scope; if no row has that id, nothing
        // changes, and the returned count is dropped, so the caller gets no signal.
        update(ColleagueRecentDBInfo.TABLE_NAME, cvs, "network=? AND category=? AND id=?", new String[] {
                mNetwork, mCategory, addressBook.getId()
        });
    }

    public static final class ColleagueRecentDBInfo implements KDBaseColumns {
        private ColleagueRecentDBInfo() {
        }

        public static final String TABLE_NAME = "colleague_recent";
        /**
         * Schema holder declaring no columns beyond what KDSQLiteTable and KDBaseColumns supply.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);
    }

    @Override
    public int deleteAll() {
        // Runs without a transaction but under the shared lock, and returns the number of rows
        // removed for this network and category.
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = db.delete(ColleagueRecentDBInfo.TABLE_NAME,
                    "network=? AND category=?", new String[] {
                    mNetwork, mCategory
            });
            return result;
        }
    }
}
