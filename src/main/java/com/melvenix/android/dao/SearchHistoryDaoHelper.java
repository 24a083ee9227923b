/*
 * Keeps search keywords with the time each was last used, in one table that carries no category.
 * insertOrUpdate stamps a keyword with the current time, either refreshing an existing row or
 * adding one. queryListByLimit reads the newest entries back, and deleteAll empties the whole
 * table.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.SearchHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchHistoryDaoHelper extends BaseDao<SearchHistory> {
	public static final class SearchHistoryInfo implements KDBaseColumns {
		private SearchHistoryInfo() {
		}

		public static final String TABLE_NAME = "SearchHistory";

		public static final String KEYWORD = "key_word";
		public static final String UPDATETIME = "update_time";
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
				.addColumn(KEYWORD, Column.DataType.TEXT)
				.addColumn(UPDATETIME, Column.DataType.TEXT);
	}

	/**
	 * An empty category is passed because no query here filters by category.
	 */
	public SearchHistoryDaoHelper() {
		super("");
	}

	private ContentValues getContentValues(SearchHistory searchHistory) {
		ContentValues values = new ContentValues();
		if (searchHistory != null) {
			values.put(SearchHistoryInfo.KEYWORD, searchHistory.keyWord);
			values.put(SearchHistoryInfo.UPDATETIME, searchHistory.updateTime);
		}

		return values;
	}

	/**
	 * Returns up to limit rows, newest first. It yields null, not an empty list, when limit is
	 * zero or negative or the table has no rows.
	 */
	public List<SearchHistory> queryListByLimit(int limit) {
		List<SearchHistory> searchHistories = null;

		if (limit > 0) {
			// The timestamp is zero-padded to a fixed width, so sorting the text in descending
			// order puts the latest time first.
			String sortOrder = SearchHistoryInfo.UPDATETIME + " DESC";
			Cursor cursor = query(SearchHistoryInfo.TABLE_NAME, null, null, null, sortOrder,
					String.valueOf(limit));
			if (cursor.moveToFirst()) {
				searchHistories = new ArrayList<>();
				while (!cursor.isAfterLast()) {
					SearchHistory searchHistory = new SearchHistory();
					searchHistory.keyWord = cursor.getString(cursor
							.getColumnIndex(SearchHistoryInfo.KEYWORD));
					searchHistory.updateTime = cursor.getString(cursor
							.getColumnIndex(SearchHistoryInfo.UPDATETIME));
					searchHistories.add(searchHistory);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return searchHistories;
	}

	@Override
	public SearchHistory query(String id) {
		return null;
	}

	@Override
	public void bulkInsert(List<SearchHistory> datas) {

	}

	public void insertOrUpdate(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			ContentValues values = new ContentValues();
			values.put(SearchHistoryInfo.KEYWORD, keyword);
			// Locale.US keeps the digits ASCII, so stored values compare and sort the same
			// whatever the device locale.
			values.put(SearchHistoryInfo.UPDATETIME,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));

			String selection = SearchHistoryInfo.KEYWORD + " =?";
			String[] selectionArgs = { keyword };

			// Updates every row whose keyword matches and inserts a new row only when none did. As
			// a result, repeating a search refreshes its time instead of adding another entry.
			int update_row = update(SearchHistoryInfo.TABLE_NAME, values, selection, selectionArgs);

			if (update_row <= 0) {
				insert(SearchHistoryInfo.TABLE_NAME, values);
			}
		}
	}

	@Override
	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			// With no selection, every row is removed regardless of category.
			int row = db.delete(SearchHistoryInfo.TABLE_NAME, null, null);
			return row;
		}
	}
}
