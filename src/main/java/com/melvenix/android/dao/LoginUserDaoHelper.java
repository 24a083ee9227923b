/*
 * Stores remembered login entries, each an id, a name and a profile string, in the login table.
 * Every method holds MelvenixDbBuilder.DBLock for its whole run, opens the writable database from
 * the shared helper and issues one query, insert, update or delete, so calls from different
 * threads are serialized on that lock. The three single-row lookups build LoginPersonTemp objects
 * the same way, copying the three columns from the cursor's current row.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.LoginPersonTemp;

import java.util.ArrayList;
import java.util.List;

public class LoginUserDaoHelper {
	/**
	 * Builds the row from the three public fields of LoginPersonTemp; a null field becomes a NULL
	 * column value.
	 */
	private ContentValues getContentValues(LoginPersonTemp login) {
		ContentValues value = new ContentValues();
		value.put("id", login.id);
		value.put(LoginUserDBInfo.NAME, login.name);
		value.put(LoginUserDBInfo.PROFILE, login.profile);
		return value;
	}

	public LoginPersonTemp query(String id) {
		LoginPersonTemp login = null;
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			Cursor cursor = db.query(LoginUserDBInfo.TABLE_NAME, null,
					"id= ?", new String[] { id }, null,
					null, null);
			// Only the first matching row is used; null is returned when nothing matches.
			if (cursor.moveToFirst()) {
				login = new LoginPersonTemp();
				login.id = cursor.getString(cursor
						.getColumnIndex("id"));
				login.name = cursor.getString(cursor
						.getColumnIndex(LoginUserDBInfo.NAME));
				login.profile = cursor.getString(cursor
						.getColumnIndex(LoginUserDBInfo.PROFILE));
			}
			cursor.close();
		}
		return login;
	}

	public LoginPersonTemp queryFirstByName(String name) {
		LoginPersonTemp login = null;
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// No ORDER BY is given, so when several rows share a name, SQLite decides which one
			// comes first.
			Cursor cursor = db.query(LoginUserDBInfo.TABLE_NAME, null,
					LoginUserDBInfo.NAME + "= ?", new String[] { name }, null,
					null, null);
			if (cursor.moveToFirst()) {
				login = new LoginPersonTemp();
				login.id = cursor.getString(cursor
						.getColumnIndex("id"));
				login.name = cursor.getString(cursor
						.getColumnIndex(LoginUserDBInfo.NAME));
				login.profile = cursor.getString(cursor
						.getColumnIndex(LoginUserDBInfo.PROFILE));
			}
			cursor.close();
		}
		return login;
	}

	public LoginPersonTemp queryByIdAndName(String id, String name) {
		LoginPersonTemp login = null;
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Both id and name must match; a row with the right id but another name yields null.
			Cursor cursor = db.query(LoginUserDBInfo.TABLE_NAME, null,
					"id= ? and " + LoginUserDBInfo.NAME
							+ "= ?", new String[] { id, name }, null, null,
					null);
			if (cursor.moveToFirst()) {
				login = new LoginPersonTemp();
				login.id = cursor.getString(cursor
						.getColumnIndex("id"));
				login.name = cursor.getString(cursor
						.getColumnIndex(LoginUserDBInfo.NAME));
				login.profile = cursor.getString(cursor
						.getColumnIndex(LoginUserDBInfo.PROFILE));
			}
			cursor.close();
		}
		return login;
	}

	public List<LoginPersonTemp> queryAll() {
		List<LoginPersonTemp> logins = new ArrayList<LoginPersonTemp>();
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Rows with the highest _id come first; an empty table gives an empty list rather than
			// null.
			Cursor cursor = db.query(LoginUserDBInfo.TABLE_NAME, null, null,
					null, null, null, "_id DESC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					LoginPersonTemp login = new LoginPersonTemp();
					login.id = cursor.getString(cursor
							.getColumnIndex("id"));
					login.name = cursor.getString(cursor
							.getColumnIndex(LoginUserDBInfo.NAME));
					login.profile = cursor.getString(cursor
							.getColumnIndex(LoginUserDBInfo.PROFILE));
					logins.add(login);
				}
			}
			cursor.close();
		}
		return logins;
	}

	public void bulkInsert(LoginPersonTemp login) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Inserts only if no row has this id yet. query takes DBLock again inside this block,
			// which Java allows because monitors are reentrant. An existing row is not updated, so
			// a changed name or profile passed here is not stored.
			LoginPersonTemp temp = query(login.id);
			if (temp == null) {
				ContentValues values = getContentValues(login);
				db.insert(LoginUserDBInfo.TABLE_NAME, null, values);
			}
		}
	}

	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Clears the whole table and returns the number of rows removed.
			int row = db.delete(LoginUserDBInfo.TABLE_NAME, null, null);
			return row;
		}
	}

	public int updateLogin(String id, String profile) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put(LoginUserDBInfo.PROFILE, profile);
			// Changes only the profile column of rows with this id and returns how many changed, 0
			// when the id is unknown.
			int row = db.update(LoginUserDBInfo.TABLE_NAME, value,
					"id= ?", new String[] { id });
			return row;
		}
	}

	public int deleteLogin(String id) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			int row = db.delete(LoginUserDBInfo.TABLE_NAME,
					"id= ?", new String[] { id });
			return row;
		}
	}

	public int deleteLogin(String id, String name) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Deletes only rows matching both id and name and returns the count; deleteLogin(id)
			// removes every row with that id whatever its name.
			int row = db.delete(LoginUserDBInfo.TABLE_NAME,
					"id= ? and " + LoginUserDBInfo.NAME + "= ?", new String[] {
					id, name });
			return row;
		}
	}

	public static final class LoginUserDBInfo implements KDBaseColumns {
		private LoginUserDBInfo() {
		};

		public static final String TABLE_NAME = "login";
		public static final String NAME = "name";
		public static final String PROFILE = "profile";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
				.addColumn(NAME, Column.DataType.TEXT).addColumn(PROFILE,
						Column.DataType.TEXT);

	}
}
