/*
 * Provides a ContentProvider that turns each URI into a table name through `matchTable`. It then
 * runs the query or write on the SQLite database from `getReadableDatabase` or
 * `getWritableDatabase`. Every operation holds `MelvenixDbBuilder.DBLock`, so reads and writes
 * through this provider are serialized. Writes notify the URI's observers, so cursors registered
 * in `query` reload.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * melvenix.db的ContentProvider基类：子类登记路径并由matchTable给出表名
 */
public abstract class BaseProvider extends ContentProvider {

    public static final String AUTHORITY = "com.melvenix.client.provider";

    /**
     * This matcher is static and shared by every subclass of this class that uses this authority.
     * Each subclass registers its paths through `addURI`.
     */
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static void addURI(String path, int code) {
        sUriMatcher.addURI(AUTHORITY, path, code);
    }

    /**
     * 由URI得到表名
     */
    protected abstract String matchTable(Uri uri);

    /**
     * Subclasses override this and the writable variant to point at another database, while
     * reusing all the CRUD logic below.
     */
    protected SQLiteDatabase getReadableDatabase() {
        return MelvenixDbBuilder.getDBHelper().getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase() {
        return MelvenixDbBuilder.getDBHelper().getWritableDatabase();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This lock is shared with the database builder, so queries do not run while another path
        // holding the same lock changes the database.
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(matchTable(uri));
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null; // 登录前没有打开的库，没有数据
            }
            Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // The cursor is tied to the requested URI, so a later `notifyChange` on that URI makes
            // CursorLoaders reload.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (MelvenixDbBuilder.DBLock) {
            long rowId = getWritableDatabase().insert(matchTable(uri), null, values);
            // SQLite `insert` returns -1 on failure. In that case nothing is notified and the
            // caller gets null, not a row URI.
            if (rowId < 0) {
                return null;
            }
            getContext().getContentResolver().notifyChange(uri, null);
            // On success the new row id is appended to the URI. For example, row 7 on `.../groups`
            // becomes `.../groups/7`.
            return ContentUris.withAppendedId(uri, rowId);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (MelvenixDbBuilder.DBLock) {
            String table = matchTable(uri);
            SQLiteDatabase db = getWritableDatabase();
            // All rows go in one transaction. If any insert throws, `setTransactionSuccessful` is
            // never reached and `endTransaction` rolls the whole batch back.
            db.beginTransaction();
            try {
                for (ContentValues cv : values) {
                    // With CONFLICT_IGNORE, a row that breaks a unique constraint is skipped and
                    // the rest of the batch goes on.
                    db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            getContext().getContentResolver().notifyChange(uri, null);
            // The count returned is the number of values passed in, whether or not each one was
            // inserted.
            return values.length;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (MelvenixDbBuilder.DBLock) {
            int count = getWritableDatabase().update(matchTable(uri), values, selection, selectionArgs);
            // Observers are told only when at least one row changed. An update that matches
            // nothing triggers no reload.
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (MelvenixDbBuilder.DBLock) {
            int count = getWritableDatabase().delete(matchTable(uri), selection, selectionArgs);
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }
    }
}
