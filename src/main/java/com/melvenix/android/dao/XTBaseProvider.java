/*
 * Reuses BaseProvider's locked CRUD and notification logic for a second database from
 * StoreManager, under its own authority. Only the URI registration and the two database accessors
 * differ.
 */
package com.melvenix.android.dao;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.StoreManager;

/**
 * ecLite库（StoreManager）的ContentProvider基类：读写与BaseProvider相同，库与授权不同
 */
public abstract class XTBaseProvider extends BaseProvider {

    public static final String AUTHORITY = "com.melvenix.client.xtprovider";

    /**
     * This field hides BaseProvider's matcher of the same name. Paths registered here are stored
     * under this class's authority, separate from the other provider.
     */
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static void addURI(String path, int code) {
        sUriMatcher.addURI(AUTHORITY, path, code);
    }

    /**
     * The inherited `query` reads through this, so reads go to StoreManager's read-only database.
     */
    @Override
    protected SQLiteDatabase getReadableDatabase() {
        return StoreManager.getInstance().getReadOnlyDb();
    }

    /**
     * Inserts, updates and deletes from BaseProvider write to StoreManager's database through
     * this.
     */
    @Override
    protected SQLiteDatabase getWritableDatabase() {
        return StoreManager.db();
    }
}
