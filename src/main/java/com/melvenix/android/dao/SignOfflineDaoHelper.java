/*
 * Stores offline sign records in the "signsoffline" table, scoped by network and category, each
 * with its id, JSON and a saveDate string. queryAllByDate selects rows whose saveDate equals the
 * requested date formatted with the default date pattern, then keeps only those the day check also
 * accepts. queryAll returns every row in scope in no requested order. Writes and deletes take the
 * shared database lock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.util.DateUtils;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignOfflineDaoHelper extends BaseDao<DataSignInfoOffLine> {
	public static final class SignOfflineDBInfo implements KDBaseColumns {
		private SignOfflineDBInfo() {
		}

		public static final String TABLE_NAME = "signsoffline";

		public static final String SAVEDATE = "saveDate";
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
				.addColumn(SAVEDATE, Column.DataType.TEXT);
	}

	public SignOfflineDaoHelper(String category) {
		super(category);
	}

	/**
	 * saveDate is stored exactly as the object holds it, so queryAllByDate only finds rows whose
	 * text equals the default-pattern date string.
	 */
	private ContentValues getContentValues(DataSignInfoOffLine sign) {
		ContentValues values = new ContentValues();
		values.put("id", sign.id);
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put("json", sign.toJson());
		values.put(SignOfflineDBInfo.SAVEDATE, sign.saveDate);
		
		return values;
	}

	@Override
	public DataSignInfoOffLine query(String id) {
		DataSignInfoOffLine sign = null;
		Cursor cursor = query(SignOfflineDBInfo.TABLE_NAME,
				null,
				"network=? AND category=? AND id= ?",
				new String[] { mNetwork, mCategory, id },
				null);

		if (cursor.moveToFirst()) {
			sign = DataSignInfoOffLine.fromCursor(cursor);
		}
		cursor.close();

		return sign;
	}

	public List<DataSignInfoOffLine> queryAll() {
		List<DataSignInfoOffLine> signs = new ArrayList<DataSignInfoOffLine>();

		Cursor cursor = query(SignOfflineDBInfo.TABLE_NAME, null, "network=? AND category=?",
				new String[] { mNetwork, mCategory },
				null);

		// When nothing matches, the list stays empty rather than becoming null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				signs.add(DataSignInfoOffLine.fromCursor(cursor));
			}
		}
		
		cursor.close();

		return signs;
	}

	/**
	 * The SQL equality filter already limits rows to the formatted date. The isSameDay check then
	 * repeats that comparison for each row, and rows for which fromCursor gives null are dropped.
	 */
	public List<DataSignInfoOffLine> queryAllByDate(Date date) {
		List<DataSignInfoOffLine> signs = new ArrayList<DataSignInfoOffLine>();

		Cursor cursor = query(SignOfflineDBInfo.TABLE_NAME,
				null,
				"network=? AND category=? AND "
						+ SignOfflineDBInfo.SAVEDATE + "=?",
				new String[] { mNetwork, mCategory, DateUtil.date2String(
						date, DateUtil.DEFAULT_DATE_FORMAT) },
				null);

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String saveDatestr = cursor.getString(cursor
						.getColumnIndex(SignOfflineDBInfo.SAVEDATE));
				if (DateUtils.isSameDay(saveDatestr, DateUtil.date2String(
						date, DateUtil.DEFAULT_DATE_FORMAT))) {
					DataSignInfoOffLine signOffline = DataSignInfoOffLine.fromCursor(cursor);
					if (signOffline != null)
						signs.add(signOffline);
				}
			}
		}
		cursor.close();
		return signs;
	}

	@Override
	public void bulkInsert(List<DataSignInfoOffLine> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();

		for (DataSignInfoOffLine sign : datas) {
			if(sign != null){
				ContentValues values = getContentValues(sign);
				contentValues.add(values);
			}
		}

		// Null entries were skipped above, so the array is sized to the real row count; an empty
		// input list passes an empty array.
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(SignOfflineDBInfo.TABLE_NAME, contentValues.toArray(valueArray));
	}

	/**
	 * A null sign is not filtered here; getContentValues dereferences it and throws
	 * NullPointerException.
	 */
	public void insert(DataSignInfoOffLine sign) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			ContentValues values = getContentValues(sign);
			db.insert(SignOfflineDBInfo.TABLE_NAME, null, values);
		}
	}

	@Override
	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			// Removes only this network and category's rows and returns how many were deleted.
			int row = db.delete(SignOfflineDBInfo.TABLE_NAME,
					"network=? AND category=?", new String[] {
							mNetwork, mCategory });
			return row;
		}
	}

	public int deleteSign(String id) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			// Deletes by id within the same scope; a result of zero means no row matched.
			int row = db.delete(SignOfflineDBInfo.TABLE_NAME,
					"network=? AND category=? AND id= ?", new String[] { mNetwork, mCategory, id });
			return row;
		}
	}
}
