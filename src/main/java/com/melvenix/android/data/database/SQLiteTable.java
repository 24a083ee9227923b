/*
 * Describes a table as an ordered column list that always starts with `_id`. It can create the
 * table, add missing columns to an existing one, drop it or empty it. Column order follows the
 * `addColumn` calls and sets the column order in CREATE TABLE.
 */
package com.melvenix.android.data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据表定义：自带自增主键_id，按列建表、补列、删表、清空
 */
public class SQLiteTable {

    private final String mTableName;

    private final List<Column> mColumns = new ArrayList<Column>();

    public SQLiteTable(String tableName) {
        mTableName = tableName;
        // Every table starts with `_id` as an auto-increment primary key, so callers must not add
        // it again.
        mColumns.add(new Column(BaseColumns._ID, "PRIMARY KEY AUTOINCREMENT", Column.DataType.INTEGER));
    }

    /**
     * Returns this table so calls can be chained. Names are not checked for duplicates.
     */
    public SQLiteTable addColumn(Column column) {
        mColumns.add(column);
        return this;
    }

    public SQLiteTable addColumn(String columnName, Column.DataType dataType) {
        return addColumn(new Column(columnName, null, dataType));
    }

    public SQLiteTable addColumn(String columnName, Column.DataType dataType, String constraint) {
        return addColumn(new Column(columnName, constraint, dataType));
    }

    public String getTableName() {
        return mTableName;
    }

    public void create(SQLiteDatabase db) {
        // For example, a table `t` with one TEXT column `name` gives `CREATE TABLE IF NOT EXISTS t
        // (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)`.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName).append(" (");
        for (int i = 0; i < mColumns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(mColumns.get(i).getDefinition());
        }
        db.execSQL(sql.append(")").toString());
    }

    /**
     * 表不存在则建表，已存在则补上缺少的列
     */
    public void createOrUpdate(SQLiteDatabase db) {
        Set<String> exists = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + mTableName + ")", null);
        try {
            while (c.moveToNext()) {
                // Names are lower-cased here and below, so the comparison ignores case. `Name` and
                // `name` count as the same column.
                exists.add(c.getString(c.getColumnIndex("name")).toLowerCase());
            }
        } finally {
            c.close();
        }
        if (exists.isEmpty()) {
            create(db);
            return;
        }
        for (Column column : mColumns) {
            if (!exists.contains(column.getColumnName().toLowerCase())) {
                // Columns are only ever added. Columns that are no longer defined, and type or
                // constraint changes on existing columns, are left as they are.
                db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN " + column.getDefinition());
            }
        }
    }

    public void delete(SQLiteDatabase db) {
        // Removes the whole table. It is a no-op if the table does not exist.
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
    }

    public void clear(SQLiteDatabase db) {
        // A delete with no WHERE clause removes every row but keeps the table and its columns.
        db.delete(mTableName, null, null);
    }
}
