/*
 * Records attachments in the attachments table, keyed by network, category and file id, with extra
 * columns for timeline id, saved file name, source and download time. saveDownloadAttachment
 * inserts only when no row exists for the same file id and timeline id, so a file can be stored
 * once per timeline. Reads rebuild Attachment objects with fromAttachmentCursor, and
 * updateAttachment changes only the saved name. Database work goes through the BaseDao wrappers,
 * and deleteAll uses the same lock.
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

public class AttachmentDaoHelper extends BaseDao<Attachment> {

	// 获取ContentValues
	private ContentValues getContentValues(Attachment attachment,
			String timelineId, String realName, String comeFrom) {
		// The time is taken when the values are built and stored as the millisecond count turned
		// into a decimal string, because DOWNLOAD_TIME is a TEXT column.
		long downloadTime = System.currentTimeMillis();
		ContentValues cvs = new ContentValues();
		cvs.put("network", mNetwork);
		cvs.put("category", mCategory);
		cvs.put("json", attachment.toJson());
		// The file id fills the id column that both query overloads and updateAttachment match
		// against.
		cvs.put("id", attachment.getFileId());
		cvs.put(AttachmentDBInfo.TIMELINE_ID, timelineId);
		cvs.put(AttachmentDBInfo.REAL_NAME, realName);
		cvs.put(AttachmentDBInfo.COME_FROM, comeFrom);
		cvs.put(AttachmentDBInfo.DOWNLOAD_TIME, downloadTime + "");

		return cvs;
	}

	public AttachmentDaoHelper(String category) {
		super(category);
	}

	@Override
	public Attachment query(String id) {
		Attachment attachment = null;
		Cursor c = query(AttachmentDBInfo.TABLE_NAME, null,
				"network=? AND category=? AND id=?", new String[] {
						mNetwork, mCategory, id }, null);
		if (c != null && c.moveToFirst()) {
			attachment = Attachment.fromAttachmentCursor(c);
		}
		c.close();
		return attachment;
	}

	public Attachment query(String id, String timelineId) {
		Attachment attachment = null;
		// Narrows the id lookup by timeline so the same file saved under two timelines is told
		// apart; gives null when there is no such row.
		Cursor c = query(AttachmentDBInfo.TABLE_NAME, null,
				"network=? AND category=? AND id=? AND " + AttachmentDBInfo.TIMELINE_ID
				+ "=?", new String[] { mNetwork, mCategory, id, timelineId },
				null);
		if (c != null && c.moveToFirst()) {
			attachment = Attachment.fromAttachmentCursor(c);
		}
		c.close();
		return attachment;
	}

	public List<Attachment> queryAll() {
		List<Attachment> attachmentList = new ArrayList<Attachment>();
		Cursor c = query(AttachmentDBInfo.TABLE_NAME, null,
				"network=? AND category=?", new String[] {
				mNetwork, mCategory }, null);
		// No sort order is given, so the list follows SQLite's order; no match gives an empty
		// list.
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				Attachment attachment = Attachment.fromAttachmentCursor(c);
				attachmentList.add(attachment);
			}
		}
		c.close();
		return attachmentList;
	}

	/**
	 * 
	 * @param attachment
	 * @param timelineId
	 * @param realName
	 *            所保存的名字,而非网络地址中的名字
	 * @param comeFrom
	 */
	public void saveDownloadAttachment(Attachment attachment,
			String timelineId, String realName, String comeFrom) {
		// An existing row for this file and timeline is left as it is, keeping its old realName,
		// comeFrom and downloadTime.
		Attachment attachmentDB = query(attachment.getFileId(), timelineId);
		if (attachmentDB == null) {
			ContentValues cvs = getContentValues(attachment, timelineId,
					realName, comeFrom);
			// BaseDao.insert throws SQLException when the row id it gets back is not positive.
			insert(AttachmentDBInfo.TABLE_NAME, cvs);
		}
	}

	public void updateAttachment(String fileId, String realName) {
		ContentValues cvs = new ContentValues();
		cvs.put(AttachmentDBInfo.REAL_NAME, realName);
		// Matches on file id but not timeline, so every timeline's row for that file gets the new
		// name.
		update(AttachmentDBInfo.TABLE_NAME, cvs,
				"network=? AND category=? AND id=?", new String[] { mNetwork, mCategory, fileId });
	}

	@Override
	public void bulkInsert(List<Attachment> datas) {
	}

	public static final class AttachmentDBInfo implements KDBaseColumns {
		private AttachmentDBInfo() {
		}

		public static final String TABLE_NAME = "attachments";
		public static final String TIMELINE_ID = "timelineId";
		public static final String REAL_NAME = "realName";
		public static final String COME_FROM = "comeFrom";
		public static final String DOWNLOAD_TIME = "downloadTime";
		/**
		 * Four TEXT columns are appended to the base table schema, so the download time is also
		 * kept as text.
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
				.addColumn(TIMELINE_ID, Column.DataType.TEXT).addColumn(REAL_NAME,
						Column.DataType.TEXT)
				.addColumn(COME_FROM, Column.DataType.TEXT).addColumn(DOWNLOAD_TIME,
						Column.DataType.TEXT);
	}

    @Override
    public int deleteAll() {
        // Runs without a transaction but under the shared lock, and returns the number of rows
        // removed for this network and category.
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int result = db.delete(AttachmentDBInfo.TABLE_NAME,
                    "network=? AND category=?", new String[] {mNetwork, mCategory});
            return result;
        }
    }
}
