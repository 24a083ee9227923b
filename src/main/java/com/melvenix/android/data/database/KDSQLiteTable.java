/*
 * Table definition that always starts with four text columns, id, network, category and json, in
 * that order.
 */
package com.melvenix.android.data.database;

public class KDSQLiteTable extends SQLiteTable {

	public KDSQLiteTable(String tableName) {
		super(tableName);
		addColumn(KDBaseColumns.ID, Column.DataType.TEXT);
		addColumn(KDBaseColumns.NETWORK, Column.DataType.TEXT);
		addColumn(KDBaseColumns.CATEGORY, Column.DataType.TEXT);
		addColumn(KDBaseColumns.JSON, Column.DataType.TEXT);	
	}
	
}
