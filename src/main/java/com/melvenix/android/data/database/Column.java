/*
 * Holds one column's name, type and optional constraint, and renders them as the column clause of
 * CREATE TABLE or ALTER TABLE ADD COLUMN.
 */
package com.melvenix.android.data.database;

/**
 * 表的一列：列名、约束、类型
 */
public class Column {

    public enum DataType {
        NULL, INTEGER, REAL, TEXT, BLOB
    }

    private final String mColumnName;

    private final String mConstraint;

    private final DataType mDataType;

    public Column(String columnName, String constraint, DataType dataType) {
        mColumnName = columnName;
        mConstraint = constraint;
        mDataType = dataType;
    }

    public String getColumnName() {
        return mColumnName;
    }

    /**
     * 建表语句中的列定义
     */
    public String getDefinition() {
        // The enum prints by its name. `Column("name", "NOT NULL", TEXT)` gives `name TEXT NOT
        // NULL`, and a null constraint gives just `name TEXT`.
        return mConstraint == null ? mColumnName + " " + mDataType
                : mColumnName + " " + mDataType + " " + mConstraint;
    }
}
