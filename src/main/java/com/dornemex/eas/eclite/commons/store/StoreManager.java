/*
 * Owns the app's single SQLite database for Store tables. Callers set the name and version and
 * register Store prototypes, then call initDBOpenHelper, which opens the database and creates
 * every registered table on first creation. Any version change, up or down, drops and recreates
 * those tables and discards their data. After that, db() hands out the writable database used by
 * the Store classes and by the find, delete and count helpers, and cleanup empties every
 * registered table.
 */
package com.dornemex.eas.eclite.commons.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ecLite本地存储库：登记Store表，建库、升级、清理，并提供按Store的通用查询
 */
public class StoreManager {

    private static String sDbName;

    /**
     * Version given to the open helper; a number different from the one on disk triggers the
     * drop-and-recreate path.
     */
    private static int sDbVersion = 1;

    /**
     * Registered tables, read at creation, recreation and cleanup time.
     */
    private static final List<Store> sStores = new ArrayList<Store>();

    private static StoreManager instance;

    private SQLiteOpenHelper mHelper;

    private StoreManager() {
    }

    public static synchronized StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    public static void dbName(String name) {
        sDbName = name;
    }

    public static void dbVersion(int version) {
        sDbVersion = version;
    }

    /**
     * 清除已登记的表
     */
    public static void clear() {
        // Only forgets registrations; existing tables and their data stay in the database.
        sStores.clear();
    }

    public static void regStores(Store... stores) {
        // Must happen before initDBOpenHelper, because onCreate and onUpgrade walk this list when
        // the database opens.
        sStores.addAll(Arrays.asList(stores));
    }

    /**
     * 打开（必要时创建或升级）数据库
     */
    public synchronized void initDBOpenHelper(Context ctx) {
        if (mHelper != null) {
            // A second call closes the previous helper first, so a changed name or version takes
            // effect.
            mHelper.close();
        }
        mHelper = new SQLiteOpenHelper(ctx.getApplicationContext(), sDbName, null, sDbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Store s : sStores) {
                    createStore(db, s);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // 缓存库，升级时重建各表
                for (Store s : sStores) {
                    // Drops only registered tables; tables of unregistered stores stay as they
                    // are.
                    db.execSQL("DROP TABLE IF EXISTS " + s.getStoreName());
                }
                onCreate(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Downgrades are handled like upgrades; without this override SQLiteOpenHelper
                // throws on a downgrade.
                onUpgrade(db, oldVersion, newVersion);
            }
        };
        // Opening right away runs onCreate or onUpgrade now rather than on the first query.
        mHelper.getWritableDatabase();
    }

    private static void createStore(SQLiteDatabase db, Store s) {
        db.execSQL(s.getCreateSQL());
        String post = s.getPostCreatSQL();
        if (post != null) {
            // Each ';'-separated statement runs on its own, and empty pieces are skipped, so
            // "A;B;" runs A and then B.
            for (String sql : post.split(";")) {
                if (sql.trim().length() > 0) {
                    db.execSQL(sql);
                }
            }
        }
    }

    public SQLiteDatabase getDb() {
        // Requires initDBOpenHelper to have run; SQLiteOpenHelper keeps the opened database, so
        // repeated calls return the same handle.
        return mHelper.getWritableDatabase();
    }

    /** 登录前（还没有打开库）为 null */
    public SQLiteDatabase getReadOnlyDb() {
        return mHelper == null ? null : mHelper.getReadableDatabase();
    }

    public static SQLiteDatabase db() {
        return getInstance().getDb();
    }

    /**
     * 清空所有已登记表的数据（注销时）
     */
    public void cleanup() {
        // Does nothing if the database has not been opened yet.
        if (mHelper == null) {
            return;
        }
        SQLiteDatabase db = getDb();
        // One transaction, so either every table is emptied or, on failure, none is.
        db.beginTransaction();
        try {
            for (Store s : sStores) {
                db.delete(s.getStoreName(), null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static List<Store> findByConditions(Store dumy, String where, String[] args) {
        return findByConditions(dumy, where, args, null);
    }

    public static List<Store> findByConditions(Store dumy, String where, String[] args, String orderBy) {
        List<Store> rtn = new ArrayList<Store>();
        // Null columns select every column, so fromCursor finds _id and each field column; rows
        // are built as instances of the prototype's class.
        Cursor c = db().query(dumy.getStoreName(), null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                rtn.add(dumy.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return rtn;
    }

    public static List<Store> findAll(Store dumy, String orderBy) {
        return findByConditions(dumy, null, null, orderBy);
    }

    public static int deleteAll(Store dumy) {
        return db().delete(dumy.getStoreName(), null, null);
    }

    public static int deleteByCondition(Store dumy, String where) {
        // The where clause takes no bound arguments, so any values must be written into it
        // literally.
        return db().delete(dumy.getStoreName(), where, null);
    }

    /**
     * 执行计数语句，返回第一列
     */
    public static int count(String sql, String[] args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // Returns 0 when the query yields no rows.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
