/*
 * Base for classes that each map to one SQLite table named after the class's simple name. A
 * subclass either supplies its own CREATE TABLE text or inherits one generated from its public
 * instance fields plus an autoincrement _id. The same reflected field list drives conversion to
 * ContentValues for store and update, and back from a Cursor in fromCursor, which StoreManager
 * uses for queries. rowId ties an object to its row: store sets it, fromCursor fills it from _id,
 * and update targets it.
 */
package com.dornemex.eas.eclite.commons.store;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储对象：一个Store子类对应一张表，表名为类名。
 * 子类可重写getCreateSQL()自定义表结构；未重写时按其public字段建表（另加自增主键_id），
 * 并可通过store()/update()以对象方式读写。
 */
public abstract class Store implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 对象方式存储时的行号 */
    private long rowId;

    /**
     * 表名
     */
    public String getStoreName() {
        // Renaming a subclass changes its table name, and subclasses with the same simple name in
        // different packages map to the same table.
        return getClass().getSimpleName();
    }

    /**
     * 建表语句
     */
    public String getCreateSQL() {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(getStoreName())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        // Example: public fields String name and int age produce "CREATE TABLE X (_id INTEGER
        // PRIMARY KEY AUTOINCREMENT, name VARCHAR, age INTEGER)"; column order follows getFields,
        // whose order reflection does not guarantee.
        for (Field f : columnFields()) {
            sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
        }
        return sql.append(")").toString();
    }

    /**
     * 建表之后执行的语句（如索引），多条以分号隔开
     */
    public String getPostCreatSQL() {
        return null;
    }

    /**
     * 以对象方式插入一行
     */
    public void store() {
        // SQLiteDatabase.insert returns -1 on failure, and that value becomes rowId.
        rowId = StoreManager.db().insert(getStoreName(), null, toValues());
    }

    /**
     * 以对象方式更新本行
     */
    public void update() {
        // Matches a row only after store or fromCursor has set rowId.
        StoreManager.db().update(getStoreName(), toValues(), "_id=?", new String[]{String.valueOf(rowId)});
    }

    List<Field> columnFields() {
        List<Field> rtn = new ArrayList<Field>();
        // getFields returns public fields, inherited ones included; the private rowId is never
        // among them, and static and transient fields are dropped, which leaves the persistent
        // columns.
        for (Field f : getClass().getFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m)) {
                rtn.add(f);
            }
        }
        return rtn;
    }

    private static String columnType(Class<?> type) {
        // Booleans map to INTEGER and are written as 1 or 0; any type that is not numeric or
        // boolean becomes VARCHAR.
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class
                || type == Boolean.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return "REAL";
        }
        return "VARCHAR";
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columnFields()) {
                Object v = f.get(this);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Number) {
                    // Double and Float are stored as doubles and every other Number as a long,
                    // matching the REAL and INTEGER column types.
                    if (v instanceof Double || v instanceof Float) {
                        values.put(f.getName(), ((Number) v).doubleValue());
                    } else {
                        values.put(f.getName(), ((Number) v).longValue());
                    }
                } else {
                    // Any other value is stored as its toString text.
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            // Wraps the checked reflection exception as unchecked, so store and update need no
            // throws clause.
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * 由游标当前行生成同类对象
     */
    Store fromCursor(Cursor c) {
        try {
            // Needs a public no-argument constructor; a fresh instance is filled, so the object
            // this is called on stays unchanged.
            Store s = getClass().newInstance();
            s.rowId = c.getLong(c.getColumnIndex("_id"));
            for (Field f : columnFields()) {
                int i = c.getColumnIndex(f.getName());
                // A column missing from the result, or holding null, leaves the field at its
                // default, so primitives read as 0 or false.
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == Integer.class || t == int.class) {
                    f.set(s, c.getInt(i));
                } else if (t == Long.class || t == long.class) {
                    f.set(s, c.getLong(i));
                } else if (t == Boolean.class || t == boolean.class) {
                    f.set(s, c.getInt(i) != 0);
                } else if (t == Double.class || t == double.class) {
                    f.set(s, c.getDouble(i));
                } else if (t == Float.class || t == float.class) {
                    f.set(s, c.getFloat(i));
                } else {
                    f.set(s, c.getString(i));
                }
            }
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
