/*
 * Base for the table helpers, wrapping SQLite query, insert, bulk insert, delete and update. Each
 * wrapper runs in a synchronized block on MelvenixDbBuilder.DBLock, so helpers on different
 * threads take turns on the shared database. The network comes from RuntimeConfig once at
 * construction and, together with the category, forms the scope subclasses put into their where
 * clauses and row values. The write wrappers run inside a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.melvenix.android.config.RuntimeConfig;

import java.util.List;

/**
 * 数据库操作类（事务操作）
 */
public abstract class BaseDao<T> {
	/**
	 * Read once in the constructor, so a later change in RuntimeConfig is not seen by an existing
	 * helper.
	 */
	protected String mNetwork;
	protected String mCategory;
	private static final String TAG = "BaseDao";

	public BaseDao(String category) {
		mNetwork = RuntimeConfig.getNetwork();
		mCategory = category;
	}

	/**
	 * The lock covers only building the cursor; the caller reads and closes the returned cursor
	 * outside the lock.
	 */
	public Cursor query(String tableName, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(tableName);
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getReadableDatabase();
			Cursor c = qb.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);
			return c;
		}
	}
	
	//带limit的查询
	public Cursor query(String tableName, String[] projection,
			String selection, String[] selectionArgs, String sortOrder, String limit) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(tableName);
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getReadableDatabase();
			// The limit is a string, for example "20" for at most twenty rows; null means no
			// limit.
			Cursor c = qb.query(db, projection, selection, selectionArgs, null,
					null, sortOrder, limit);
			return c;
		}
	}

	public long insert(String tableName, ContentValues initialValues)
			throws SQLException {

		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getWritableDatabase();
			long rowId = 0;

			db.beginTransaction();

			try {
				rowId = db.insert(tableName, null, initialValues);

				db.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}

			// Any exception thrown by the insert is caught above and leaves rowId at 0, and
			// db.insert itself returns -1 on failure, so both cases end in the SQLException below.
			if (rowId > 0) {
				return rowId;
			}
			throw new SQLException("Failed to insert row into " + tableName);
		}
	}

	public int bulkInsert(String tableName, ContentValues[] initialValues) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getWritableDatabase();
			db.beginTransaction();
			try {
				// Under CONFLICT_IGNORE, conflicting rows are skipped rather than aborting, so the
				// count returned is the number of values offered, not the number of rows written.
				for (ContentValues cvs : initialValues) {
					db.insertWithOnConflict(tableName, "_id", cvs,
							SQLiteDatabase.CONFLICT_IGNORE);

				}
				db.setTransactionSuccessful();
				return initialValues.length;
			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
			// Reached only when an exception was caught in the loop; the transaction ended without
			// being marked successful, so every row of the batch is rolled back.
			throw new SQLException("Failed to insert row into " + tableName);
		}

	}

	public int delete(String tableName, String whereClause, String[] whereArgs) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getWritableDatabase();
			int count = 0;
			db.beginTransaction();

			try {
				// Exceptions here are not caught: the finally still ends the transaction, which
				// rolls it back, and the exception reaches the caller.
				count = db.delete(tableName, whereClause, whereArgs);

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			return count;
		}
	}

	public int update(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
					.getWritableDatabase();
			int count = 0;
			db.beginTransaction();

			try {
				count = db.update(tableName, values, whereClause, whereArgs);

				db.setTransactionSuccessful();
			} finally {

				db.endTransaction();
			}

			return count;
		}
	}
	public abstract T query(String id);

	public abstract void bulkInsert(List<T> datas);
    public abstract int deleteAll();
}
