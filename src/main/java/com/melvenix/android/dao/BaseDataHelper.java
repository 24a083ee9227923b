/*
 * Wraps ContentResolver calls for subclasses that each name one content URI. The query, insert,
 * bulk insert, update and delete helpers default to that URI, and `notifyChange` tells observers
 * of that URI to reload.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvenix.android.config.RuntimeConfig;

/**
 * 通过ContentProvider的内容URI读写数据表的基类
 */
public abstract class BaseDataHelper {

    private Context mContext;

    /**
     * The value is read from RuntimeConfig once, when the helper is built. A helper kept across a
     * network switch keeps the old value.
     */
    protected String mNetwork;

    public BaseDataHelper(Context context) {
        mContext = context;
        mNetwork = RuntimeConfig.getNetwork();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Every overload without a Uri argument targets this URI, and `notifyChange` signals it too.
     * It may depend on subclass state, so it is worked out on each call.
     */
    protected abstract Uri getContentUri();

    /**
     * Callers that write with raw SQL rather than through the resolver call this so cursors
     * watching the URI refresh.
     */
    public void notifyChange() {
        mContext.getContentResolver().notifyChange(getContentUri(), null);
    }

    /**
     * Takes an explicit URI for reads outside the subclass's main table.
     */
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    protected Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(getContentUri(), projection, selection, selectionArgs, sortOrder);
    }

    protected Uri insert(ContentValues values) {
        return mContext.getContentResolver().insert(getContentUri(), values);
    }

    protected int bulkInsert(ContentValues[] values) {
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }

    protected int update(ContentValues values, String where, String[] whereArgs) {
        return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
    }

    /**
     * Takes an explicit URI for deletes outside the subclass's main table.
     */
    protected int delete(Uri uri, String selection, String[] selectionArgs) {
        return mContext.getContentResolver().delete(uri, selection, selectionArgs);
    }

    protected int delete(String selection, String[] selectionArgs) {
        return delete(getContentUri(), selection, selectionArgs);
    }
}
