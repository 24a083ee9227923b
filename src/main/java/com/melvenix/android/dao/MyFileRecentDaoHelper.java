/*
 * Keeps a list of recently used files; each row holds a KdDocInfos serialized to JSON along with
 * its file id and file type. Every row is tagged with the inherited mNetwork and mCategory, and
 * every query, update and delete here filters on both, so an instance sees only its own network
 * and category. Reads rebuild objects with KdDocInfos.fromRecentCursor. saveKdFileInfos is the
 * entry that skips file ids already stored for a type.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.KdDocInfos;

import java.util.ArrayList;
import java.util.List;

public class MyFileRecentDaoHelper extends BaseDao<KdDocInfos> {

	public MyFileRecentDaoHelper(String category) {
		super(category);
	}

	/**
	 * The network and category written here are the same values every selection in this class
	 * filters on, so a row written under one pair is invisible to an instance built with another.
	 */
	private ContentValues getContentValues(KdDocInfos fileInfo) {
		ContentValues values = new ContentValues();
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put("json", fileInfo.toJson());
		values.put("id", fileInfo.fileID);
		values.put(MyFileRecentDBInfo.FILETYPE, fileInfo.filetype);
		return values;
	}

	@Override
	public KdDocInfos query(String fileId) {
		KdDocInfos fileInfo = null;
		Cursor cursor = this.query(MyFileRecentDBInfo.TABLE_NAME,
				null,
				"network=? AND category=? AND id=?", new String[] {
						mNetwork, mCategory, fileId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				fileInfo = KdDocInfos.fromRecentCursor(cursor);
			}
		}
		cursor.close();
		return fileInfo;
	}

	public List<KdDocInfos> queryAll() {
		List<KdDocInfos> list_fileInfo = new ArrayList<KdDocInfos>();
		// No ORDER BY is given, so the list comes back in whatever order SQLite returns the rows.
		Cursor cursor = this.query(MyFileRecentDBInfo.TABLE_NAME, null,
				"network=? AND category=?", new String[] {
						mNetwork, mCategory }, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				KdDocInfos item = KdDocInfos.fromRecentCursor(cursor);
				list_fileInfo.add(item);
			}
		}
		cursor.close();
		return list_fileInfo;
	}

	public List<KdDocInfos> queryAll(String filetype) {
		List<KdDocInfos> list_fileInfo = new ArrayList<KdDocInfos>();
		Cursor cursor = this
				.query(MyFileRecentDBInfo.TABLE_NAME,
						null,
						"network=? AND category=? AND "
								+ MyFileRecentDBInfo.FILETYPE + "=?",
						new String[] { mNetwork, mCategory, filetype }, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				KdDocInfos item = KdDocInfos.fromRecentCursor(cursor);
				list_fileInfo.add(item);
			}
		}
		cursor.close();
		return list_fileInfo;
	}

	@Override
	public void bulkInsert(List<KdDocInfos> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (KdDocInfos file_infos : datas) {
			ContentValues values = getContentValues(file_infos);
			contentValues.add(values);
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		this.bulkInsert(MyFileRecentDBInfo.TABLE_NAME,
				contentValues.toArray(valueArray));
	}

	/**
	 * Inserts with no existence check, unlike bulkInsert(datas, filetype).
	 */
	public void bulkInsert(KdDocInfos file_info) { // 插入一个

		ContentValues values = getContentValues(file_info);
		this.insert(MyFileRecentDBInfo.TABLE_NAME, values);

	}

	public void update(KdDocInfos file_info) {
		ContentValues value = getContentValues(file_info);
		this.update(MyFileRecentDBInfo.TABLE_NAME, value,
				"network=? AND category=? AND id=?", new String[] {
						mNetwork, mCategory, file_info.fileID });
	}

	/**
	 * A null list is ignored. Each entry updates only the row whose id and file type both match;
	 * an entry with no such row changes nothing and is not inserted.
	 */
	public void update(List<KdDocInfos> list_fileInfo) {
		if (list_fileInfo == null) {
			return;
		}
		for (int i = 0; i < list_fileInfo.size(); i++) {
			KdDocInfos file_info = list_fileInfo.get(i);
			ContentValues value = getContentValues(file_info);
			this.update(MyFileRecentDBInfo.TABLE_NAME,
					value,
					"network=? AND category=? AND id=? AND "
							+ MyFileRecentDBInfo.FILETYPE + "=?",
					new String[] { mNetwork, mCategory, file_info.fileID, file_info.filetype });
		}
	}

	@Override
	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Removes only the rows of this network and category and returns the count.
			int row = db
					.delete(MyFileRecentDBInfo.TABLE_NAME,
							"network=? AND category=?",
							new String[] { mNetwork, mCategory });

			return row;
		}
	}

	public void saveKdFileInfos(List<KdDocInfos> list_fileInfo, String filetype) {

		// Null or empty input returns before any database read.
		if (list_fileInfo == null || list_fileInfo.size() <= 0) {
			return;
		}
		bulkInsert(list_fileInfo, filetype);
	}

	/**
	 * 用于最近使用；
	 */
	public void bulkInsert(List<KdDocInfos> datas, String filetype) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		// Existing ids are loaded for the given filetype only, so the same file id stored under
		// another type does not block an insert.
		List<KdDocInfos> list_query = queryAll(filetype);
		List<String> list_fileId = new ArrayList<String>();
		for (int i = 0; i < list_query.size(); i++) {
			list_fileId.add(list_query.get(i).fileID);
		}
		for (KdDocInfos file_infos : datas) {
			// Only ids already in the table are checked, not earlier items of this list, so a list
			// holding one new file id twice inserts two rows. Each inserted row takes the item's
			// own filetype, not the filetype argument.
			if (!list_fileId.contains(file_infos.fileID)) {
				ContentValues values = getContentValues(file_infos);
				contentValues.add(values);
			}
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		this.bulkInsert(MyFileRecentDBInfo.TABLE_NAME,
				contentValues.toArray(valueArray));
	}

	public static final class MyFileRecentDBInfo implements KDBaseColumns {
		private MyFileRecentDBInfo() {
		}

		public static final String TABLE_NAME = "myfile_recent";
		public static final String FILETYPE = "myfile_type";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
				.addColumn(FILETYPE, Column.DataType.TEXT);
	}
}
