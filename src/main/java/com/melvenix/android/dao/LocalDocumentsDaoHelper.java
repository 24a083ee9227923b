/*
 * Keeps a local table of downloaded attachments, one row per file id, holding the attachment
 * serialized to JSON plus the time it was written. Reads go through the inherited query helper and
 * rebuild objects with Attachment.fromDocumentCursor. Deletes take MelvenixDbBuilder.DBLock and
 * use the writable database directly.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.Attachment;

import java.util.ArrayList;
import java.util.List;

public class LocalDocumentsDaoHelper extends BaseDao<Attachment> {
	public LocalDocumentsDaoHelper(String category) {
		super(category);
	}

	/**
	 * Stamps each row with the current time in milliseconds, stored as a decimal string, so rows
	 * built in one batch get nearly equal stamps. The file id goes into the id column that query
	 * and delete match on.
	 */
	private ContentValues getContentValues(Attachment att) {
		long time = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("json",
				att.toJson());
		values.put("id", att.getFileId());
		values.put(DocumentDBInfo.DOWNLOAD_TIME,
				time + "");
		return values;
	}

	@Override
	public Attachment query(String id) {
		// Returns the first row whose id matches, or null when none does.
		Attachment attachment = null;
		Cursor cursor = this
				.query(DocumentDBInfo.TABLE_NAME,
						null,
						"id=?",
						new String[] { id }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				attachment = Attachment.fromDocumentCursor(cursor);
			}
		}
		cursor.close();
		return attachment;
	}

	public List<Attachment> queryAll() {
		List<Attachment> attachments = new ArrayList<Attachment>();
		// Newest first. downloadTime is a TEXT column, so ordering uses string comparison, which
		// matches numeric order only while every stamp has the same number of digits ("999" sorts
		// after "1000").
		Cursor cursor = this.query(
				DocumentDBInfo.TABLE_NAME, null, null, null,
				DocumentDBInfo.DOWNLOAD_TIME + " DESC");
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Attachment attachment = Attachment.fromDocumentCursor(cursor);
				attachments.add(attachment);
			}
		}
		cursor.close();
		return attachments;
	}

	@Override
	public void bulkInsert(List<Attachment> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (Attachment assignment : datas) {
			ContentValues values = getContentValues(assignment);
			contentValues.add(values);
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		this.bulkInsert(DocumentDBInfo.TABLE_NAME,
				contentValues.toArray(valueArray));
	}

	public void bulkInsert(Attachment attachment) {
		// Inserts only when no row has this file id yet; an existing row is left as is and keeps
		// its original download time.
		Attachment att = query(attachment.getFileId());
		if (att == null) {
			ContentValues values = getContentValues(attachment);
			this.insert(DocumentDBInfo.TABLE_NAME, values);
		}
	}

	@Override
	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			int row = db.delete(DocumentDBInfo.TABLE_NAME,
					null, null);
			return row;
		}
	}

	public int delete(String fileId) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			int row = db.delete(DocumentDBInfo.TABLE_NAME,
					"id=?",
					new String[] { fileId });
			return row;
		}
	}

	public static final class DocumentDBInfo implements
			KDBaseColumns {
		private DocumentDBInfo() {
		}

		public static final String TABLE_NAME = "documents";
		public static final String DOWNLOAD_TIME = "downloadTime";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
				.addColumn(DOWNLOAD_TIME, Column.DataType.TEXT);
	}
}
