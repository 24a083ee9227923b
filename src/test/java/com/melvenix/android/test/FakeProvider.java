/*
 * Gives test content providers a base that answers every operation with nothing. Queries, inserts
 * and getType return null, and delete and update report 0 rows. onCreate returns true so the
 * provider counts as loaded, and subclasses override only the calls a test needs answered.
 */
package com.melvenix.android.test;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** 测试用：系统内容提供者（相册、通讯录、日历、媒体扫描）替身的共同部分，什么也不存；各测试只重写它要答的方法。 */
public abstract class FakeProvider extends ContentProvider {

    public boolean onCreate() {
        return true;
    }

    /**
     * Returns a null cursor rather than an empty one, so a subclass that leaves query alone hands
     * its callers null.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public String getType(Uri uri) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
