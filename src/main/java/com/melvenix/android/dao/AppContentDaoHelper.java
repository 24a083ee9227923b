/*
 * Stores AppContent records as JSON in the appcontent table, each row stamped with the network
 * read at construction and the category passed in. Every lookup, insert and delete filters on or
 * writes that network and category pair, so helpers built with different categories work on
 * separate rows. Reads and inserts go through the BaseDao wrappers, and deleteAll takes the same
 * MelvenixDbBuilder.DBLock directly.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.AppContent;

import java.util.ArrayList;
import java.util.List;

public class AppContentDaoHelper extends BaseDao<AppContent> {

	// 获取ContentValues
	private ContentValues getContentValues(AppContent appContent) {
		// The json column holds the whole serialized object; the id column is what query matches
		// on.
		ContentValues cvs = new ContentValues();
		cvs.put("network", mNetwork);
		cvs.put("category", mCategory);
		cvs.put("json", appContent.toJson());
		cvs.put("id", appContent.getId());
		return cvs;
	}

	public AppContentDaoHelper(String category) {
		super(category);
	}

	@Override
	public AppContent query(String id) {
		AppContent appContent = null;
		// Gives null when no row matches network, category and id; only the first matching row is
		// read.
		Cursor c = query(AppContentDBInfo.TABLE_NAME, null,
				"network=? AND category=? AND id=?", new String[] { mNetwork, mCategory,
				id }, null);
		if (c != null && c.moveToFirst()) {
			appContent = AppContent.fromCursor(c);
		}
		c.close();
		return appContent;
	}

	public ArrayList<AppContent> queryAll() {
		ArrayList<AppContent> appContents = new ArrayList<AppContent>();
		Cursor c = query(AppContentDBInfo.TABLE_NAME, null,
				"network=? AND category=?", new String[] {
				mNetwork, mCategory }, null);
		// No sort order is passed, so rows come back in whatever order SQLite returns; no match
		// gives an empty list, not null.
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				AppContent appContent = AppContent.fromCursor(c);
				appContents.add(appContent);
			}
		}
		c.close();
		return appContents;
	}

	@Override
	public void bulkInsert(List<AppContent> datas) {
		ArrayList<ContentValues> listContentValues = new ArrayList<ContentValues>();
		for (AppContent appContent : datas) {
			ContentValues cvs = getContentValues(appContent);
			listContentValues.add(cvs);
		}
		// Rows that hit a constraint conflict are skipped by BaseDao under CONFLICT_IGNORE rather
		// than failing the batch.
		ContentValues[] contentValues = new ContentValues[listContentValues
				.size()];
		bulkInsert(AppContentDBInfo.TABLE_NAME,
				listContentValues.toArray(contentValues));
	}

    @Override
    public int deleteAll() {
        // Runs without a transaction but under the shared lock, and returns how many rows were
        // removed for this network and category.
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = db.delete(AppContentDBInfo.TABLE_NAME,
                    "network=? AND category=?", new String[] {mNetwork, mCategory});
            return result;
        }
    }

    /**
     * Schema holder declaring no columns beyond what KDSQLiteTable and KDBaseColumns supply; the
     * private constructor keeps it from being instantiated.
     */
    public static final class AppContentDBInfo implements KDBaseColumns {
        private AppContentDBInfo() {
        }
        public static final String TABLE_NAME = "appcontent";
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);
    }
}
