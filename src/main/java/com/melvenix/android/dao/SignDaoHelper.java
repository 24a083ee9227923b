/*
 * Caches Sign records in the "signs" table, scoped by the inherited network and category values,
 * with the sign time saved as text in a dateTime column. Reads parse that column as epoch
 * milliseconds and keep only today's rows. queryByOfflineSign further keeps only offline signs,
 * while queryAll deletes rows from other days as it goes. Inserts and deletes run under the shared
 * database lock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.util.DateUtils;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignDaoHelper extends BaseDao<Sign> {
	public static final class SignDBInfo implements KDBaseColumns {
		private SignDBInfo() {
		}

		public static final String TABLE_NAME = "signs";

		public static final String DATETIME = "dateTime";
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(DATETIME,
				Column.DataType.TEXT);
	}

	public SignDaoHelper(String category) {
		super(category);
	}

	/**
	 * String concatenation turns the datetime into its decimal text, which the reads later parse
	 * back with Long.parseLong.
	 */
	private ContentValues getContentValues(Sign sign) {
		ContentValues values = new ContentValues();
		values.put("id", sign.getId());
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put("json", sign.toJson());
		values.put(SignDBInfo.DATETIME, "" + sign.datetime);
		

		return values;
	}

	@Override
	public Sign query(String id) {
		Sign sign = null;
		Cursor cursor = query(SignDBInfo.TABLE_NAME,
				null,
				"network=? AND category=? AND id= ?",
				new String[] { mNetwork, mCategory, id },
				null);

		if (cursor.moveToFirst()) {
			sign = Sign.fromCursor(cursor);
		}
		cursor.close();

		return sign;
	}
	
	/**
	 * Returns today's signs whose isOffLine flag is set, deciding "today" by formatting both dates
	 * with the default date pattern. Rows for which fromCursor yields null are skipped.
	 */
	public List<Sign> queryByOfflineSign() {
		List<Sign> signs = new ArrayList<Sign>();

		Cursor cursor = query(SignDBInfo.TABLE_NAME, null, "network=? AND category=?",
				new String[] { mNetwork, mCategory },
				SignDBInfo.DATETIME + " DESC");

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// A stored value that is not a whole number makes parseLong throw
				// NumberFormatException out of this method.
				long data = Long.parseLong(cursor.getString(cursor
						.getColumnIndex(SignDBInfo.DATETIME)));
				Date aDate = new Date(data);
				Date bDate = new Date();
				if (DateUtils.isSameDay(DateUtil.date2String(bDate, DateUtil.DEFAULT_DATE_FORMAT),
						DateUtil.date2String(aDate, DateUtil.DEFAULT_DATE_FORMAT))) {
					Sign sign = Sign.fromCursor(cursor);
					if(sign != null){
						if(sign.isOffLine)
							signs.add(sign);
					}
				}
			}
		}
		cursor.close();
		return signs;
	}

	/**
	 * Returns the signs stamped today and, as a side effect, removes every row in this network and
	 * category stamped on another day.
	 */
	public List<Sign> queryAll() {
		List<Sign> signs = new ArrayList<Sign>();

		Cursor cursor = query(SignDBInfo.TABLE_NAME, null, "network=? AND category=?",
				new String[] { mNetwork, mCategory },
				SignDBInfo.DATETIME + " DESC");

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				long data = Long.parseLong(cursor.getString(cursor
						.getColumnIndex(SignDBInfo.DATETIME)));
				Date aDate = new Date(data);
				Date bDate = new Date();
				// Compares day of month, month and year in the device's local time zone. For
				// example, 23:59 yesterday and 00:01 today differ in day, so the earlier row is
				// deleted.
				if (aDate.getDate() == bDate.getDate() && aDate.getMonth() == bDate.getMonth()
						&& aDate.getYear() == bDate.getYear()) {
					signs.add(Sign.fromCursor(cursor));
				} else {
					// Deletes by the text value, so every row in this scope sharing that exact
					// timestamp is removed at once.
					deleteByDateTime(cursor.getString(cursor.getColumnIndex(SignDBInfo.DATETIME)));
				}
			}
		}
		cursor.close();
		return signs;
	}

	@Override
	public void bulkInsert(List<Sign> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();

		for (Sign sign : datas) {
			if(sign != null){
				ContentValues values = getContentValues(sign);
				contentValues.add(values);
			}
		}

		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(SignDBInfo.TABLE_NAME, contentValues.toArray(valueArray));
	}

	public void insert(Sign sign) {
		// The lock serializes this write with any other code that synchronizes on DBLock.
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			ContentValues values = getContentValues(sign);
			db.insert(SignDBInfo.TABLE_NAME, null, values);
		}
	}

	@Override
	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			int row = db.delete(SignDBInfo.TABLE_NAME,
					"network=? AND category=?", new String[] {
							mNetwork, mCategory });
			return row;
		}
	}

	/**
	 * Matches dateTime as stored text, so the argument must be the exact column string.
	 */
	private int deleteByDateTime(String dateTime) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper().getWritableDatabase();
			return db.delete(SignDBInfo.TABLE_NAME, "network=? AND category=? AND " + SignDBInfo.DATETIME + "=?",
					new String[] { mNetwork, mCategory, dateTime });
		}
	}

	/**
	 * Returns the number of rows removed, which is zero when the id is absent from this network
	 * and category.
	 */
	public int deleteSign(String id) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			int row = db.delete(SignDBInfo.TABLE_NAME,
					"network=? AND category=? AND id= ?", new String[] { mNetwork, mCategory, id });
			return row;
		}
	}
}
