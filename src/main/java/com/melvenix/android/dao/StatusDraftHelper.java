/*
 * Keeps status drafts in the status_draft table, scoped to the account's open_eid as network and
 * to the category string held by BaseDao. Each draft is stored as JSON plus its status id and
 * creation time. Single rows are addressed by the table's _id, while deleteByTime matches a
 * creation-time and status-id pair. update, delete, deleteByTime and deleteAll run on the writable
 * database under MelvenixDbBuilder.DBLock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.Draft;
import com.dornemex.eas.eclite.model.Me;

import java.util.ArrayList;
import java.util.List;

public class StatusDraftHelper extends BaseDao<Draft> {


	public static final class DraftDBInfo implements KDBaseColumns {
		
		public static final String TABLE_NAME="status_draft";
		
		public static final String STATUS_ID = "status_id";
		
		public static final String STATUS_CREATE = "status_create";

	    public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
	    .addColumn(STATUS_ID, Column.DataType.TEXT)
	    .addColumn(STATUS_CREATE, Column.DataType.INTEGER);

		private DraftDBInfo() {
		}
	}


	/**
	 * The network is copied from Me.get().open_eid once, at construction; a later change to that
	 * value does not reach this helper.
	 */
	public StatusDraftHelper() {
		super("");
		mNetwork=Me.get().open_eid;
	}

	/**
	 * _id is not put, so update keeps the row's _id, and the draft's own id is used only in the
	 * WHERE clause.
	 */
	private ContentValues getContentValues(Draft dragft) {
		ContentValues values = new ContentValues();
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put(DraftDBInfo.STATUS_ID, dragft.getStatusId());
		values.put(DraftDBInfo.STATUS_CREATE, dragft.getCreateAt());
		values.put("json", dragft.toJson());
		return values;
	}
	
	/**
	 * count(*) always yields one row, so moveToFirst and getInt(0) are read without a check; an
	 * empty scope gives 0.
	 */
	public int queryCount() {
		StringBuffer stringBuffer = new StringBuffer("select count(*) from ");
		stringBuffer.append(DraftDBInfo.TABLE_NAME);
		stringBuffer.append(" where ");
		stringBuffer.append("network=? AND "
				+ "category=?");

		MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(stringBuffer.toString(), new String[] {
				mNetwork, mCategory });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public int update(Draft draft) {
		synchronized (MelvenixDbBuilder.DBLock) {
			ContentValues value = getContentValues(draft);
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Matches on _id, so the draft must carry the row id it was loaded with; returns 0
			// when no row matches.
			int row = db.update(DraftDBInfo.TABLE_NAME, value, "network=? AND "
					+ "category=? AND "
					+ "_id=?",
					new String[]{mNetwork, mCategory, String.valueOf(draft.getId())});
			return row;
		}
	}
	
	public int delete(Draft draft) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			int row = db.delete(DraftDBInfo.TABLE_NAME,
					"network=? AND "
							+ "category=? AND "
							+ "_id=?",
					new String[] { mNetwork,
							mCategory, String.valueOf(draft.getId())});
			return row;
		}
	}
	
	/**
	 * Ignores the draft's _id and deletes every row in scope with the same creation time and the
	 * given status id, so duplicates sharing both values go together.
	 */
	public int deleteByTime(String statusId,Draft draft) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			int row = db.delete(DraftDBInfo.TABLE_NAME,
					"network=? AND "
							+ "category=? AND "
							+ DraftDBInfo.STATUS_CREATE + "=? AND "
							+ DraftDBInfo.STATUS_ID + "=?",
					new String[] { mNetwork,
							mCategory, String.valueOf(draft.getCreateAt()),statusId});
			return row;
		}
	}

	@Override
	public Draft query(String id) {
		Draft dragft = null;
		Cursor cursor = query(DraftDBInfo.TABLE_NAME, null,
				"network=? AND "
						+ "category=? AND "
						+ "_id= ?",
				new String[]{mNetwork, mCategory, id}, null);

		if (cursor.moveToFirst()) {
			dragft = Draft.fromCursor(cursor);
		}
		cursor.close();
		return dragft;
	}
	
	public boolean isExist(String id){
		boolean result = false;
		Cursor cursor = query(DraftDBInfo.TABLE_NAME, null,
				"network=? AND "
						+ "category=? AND "
						+ "_id= ?",
				new String[]{mNetwork, mCategory, id}, null);
		if(cursor!=null&&cursor.getCount()>0)
			result = true;
		cursor.close();
		return result;
	}


	/**
	 * Returns every draft in scope with no sort order, or an empty list when there are none.
	 */
	public List<Draft> queryAll() {
		List<Draft> users = new ArrayList<Draft>();
		Cursor cursor = query(DraftDBInfo.TABLE_NAME, null,
				"network=? AND "
						+ "category=?",
				new String[]{mNetwork, mCategory}, null);
		if (cursor!=null&&cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				users.add(Draft.fromCursor(cursor));
			}
		}
		return users;
	}
	
	/**
	 * Same as queryAll, narrowed to the drafts whose status_id equals the given id.
	 */
	public List<Draft> queryAllByStatusId(String statusId) {
		List<Draft> users = new ArrayList<Draft>();
		Cursor cursor = query(DraftDBInfo.TABLE_NAME, null,
				"network=? AND "
						+ "category=? AND "
						+ DraftDBInfo.STATUS_ID + "=?",
				new String[]{mNetwork, mCategory, statusId}, null);
		if (cursor!=null&&cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				users.add(Draft.fromCursor(cursor));
			}
		}
		return users;
	}
	
	/**
	 * Inserts a single draft despite its name and returns the value produced by the base insert.
	 */
	public long bulkInsert(Draft datas) {
		ContentValues values = getContentValues(datas);
		return insert(DraftDBInfo.TABLE_NAME, values);
	}

	@Override
	public void bulkInsert(List<Draft> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (Draft user : datas) {
				ContentValues values = getContentValues(user);
				contentValues.add(values);
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(DraftDBInfo.TABLE_NAME, contentValues.toArray(valueArray));
	}

	@Override
	public int deleteAll() {
		// Clears drafts for this network and category only.
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			int row = db.delete(DraftDBInfo.TABLE_NAME,
					"network=? AND "
							+ "category=?",
					new String[]{mNetwork, mCategory});
			return row;
		}
	}

}
