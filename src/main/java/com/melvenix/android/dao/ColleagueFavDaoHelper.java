/*
 * Stores AddressBook records in the colleague_fav table as JSON, each row stamped with the
 * helper's network and category and a one-character sort key taken from the first character of the
 * name. saveAddress_Book replaces the whole set for this scope by deleting and then batch
 * inserting, while single records can be inserted or updated by id. Reads rebuild objects through
 * AddressBook.fromFavCursor, and writes go through BaseDao or, for deleteAll, the same lock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.util.PinyinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ColleagueFavDaoHelper extends BaseDao<AddressBook> {

    // 获取ContentValues
    private ContentValues getContentValues(AddressBook addressBook) {
        ContentValues cvs = new ContentValues();
        cvs.put("network", mNetwork);
        cvs.put("category", mCategory);
        cvs.put("json", addressBook.toJson());
        cvs.put("id", addressBook.getId());
        // Only the first character of the name goes through PinyinUtils.pinyinFirstLetter, and the
        // result is upper-cased; an empty name makes substring(0, 1) throw.
        String sort = PinyinUtils.pinyinFirstLetter(addressBook.name.substring(0, 1))
                .toUpperCase();
        Scanner scanner = new Scanner(sort);
        // A result of exactly one letter A to Z after trimming is stored as the key, and anything
        // else becomes "#": "B" is kept while "3" gives "#". The trim applies only to this test,
        // so the stored value is the untrimmed text.
        if (scanner.nextLine().trim().matches("[A-Z]")) {
            cvs.put(ColleagueFavDBInfo.SORT, sort);
        } else {
            cvs.put(ColleagueFavDBInfo.SORT, "#");
        }
        return cvs;
    }

    public ColleagueFavDaoHelper(String category) {
        super(category);
    }

    @Override
    public AddressBook query(String id) {
        AddressBook addressBook = null;
        Cursor c = query(ColleagueFavDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND id=?",
                new String[] {
                        mNetwork, mCategory, id
                }, null);
        if (c != null && c.moveToFirst()) {
            // Gives null when no row matches this network, category and id.
            addressBook = AddressBook.fromFavCursor(c);
        }
        c.close();
        return addressBook;
    }

    public List<AddressBook> queryAll() {
        List<AddressBook> attachmentList = new ArrayList<AddressBook>();
        Cursor c = query(ColleagueFavDBInfo.TABLE_NAME, null,
                "network=? AND category=?", new String[] {
                mNetwork, mCategory
        }, null);
        // No ORDER BY is used, so the stored sort column does not order this list; no match gives
        // an empty list.
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                AddressBook addressBook = AddressBook.fromFavCursor(c);
                attachmentList.add(addressBook);
            }
        }
        c.close();
        return attachmentList;
    }

    public void saveAddress_Book(List<AddressBook> addressBooks) {
        // A null or empty list leaves the stored rows untouched. Otherwise the delete and the
        // insert run as two separate steps rather than one transaction, so a failed insert leaves
        // this scope empty.
        if (addressBooks != null && addressBooks.size() > 0) {
            this.deleteAll();
            this.bulkInsert(addressBooks);
        }
    }

    @Override
    public void bulkInsert(List<AddressBook> datas) {
        ArrayList<ContentValues> listContentValues = new ArrayList<ContentValues>();
        for (AddressBook addressBook : datas) {
            ContentValues cvs = getContentValues(addressBook);
            listContentValues.add(cvs);
        }
        // Rows that conflict on a constraint are skipped by BaseDao under CONFLICT_IGNORE.
        ContentValues[] contentValues = new ContentValues[listContentValues.size()];
        bulkInsert(ColleagueFavDBInfo.TABLE_NAME, listContentValues.toArray(contentValues));

    }

    /**
     * Adds one record through BaseDao.insert, which throws SQLException when the row is not
     * written.
     */
    public void bulkInsert(AddressBook addressBook) {
        ContentValues cvs = getContentValues(addressBook);
        insert(ColleagueFavDBInfo.TABLE_NAME, cvs);

    }

    public void update(AddressBook addressBook) {
        ContentValues cvs = getContentValues(addressBook);
        // Rewrites every column, including a freshly computed sort key, for the row with this
        // record's id in the current scope; the count of updated rows is dropped.
        update(ColleagueFavDBInfo.TABLE_NAME, cvs, "network=? AND category=? AND id=?", new String[] {
                mNetwork, mCategory, addressBook.getId()
        });
    }

    public static final class ColleagueFavDBInfo implements KDBaseColumns {
        private ColleagueFavDBInfo() {
        }

        public static final String TABLE_NAME = "colleague_fav";
        /**
         * TEXT column holding the one-character key, a letter A to Z or "#".
         */
        public static final String SORT = "sort";
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(SORT,
                Column.DataType.TEXT);
    }

    @Override
    public int deleteAll() {
        // Runs without a transaction but under the shared lock, and returns the number of rows
        // removed for this network and category.
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = db.delete(ColleagueFavDBInfo.TABLE_NAME,
                    "network=? AND category=?", new String[] {
                    mNetwork, mCategory
            });
            return result;
        }
    }
}
