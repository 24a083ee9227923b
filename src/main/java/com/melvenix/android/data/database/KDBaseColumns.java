/*
 * Column names shared by the app's tables, added to the _ID and _COUNT names from Android's
 * BaseColumns.
 */
package com.melvenix.android.data.database;

import android.provider.BaseColumns;

public interface KDBaseColumns extends BaseColumns{
	public static final String ID = "id";
    public static final String JSON = "json";
    public static final String NETWORK = "network";
    public static final String CATEGORY = "category";
}
