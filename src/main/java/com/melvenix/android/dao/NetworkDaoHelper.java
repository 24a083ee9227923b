/*
 * Stores Network records in the "networks" table, scoped to this helper's category: each row holds
 * the id, the sub-domain name in the "network" column, the category and the full JSON. Reads
 * select by category and id through the inherited query. Writes go through getContentValues into
 * the inherited bulk insert. deleteAll clears only the current category, under the shared database
 * lock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.Network;

import java.util.ArrayList;
import java.util.List;

public class NetworkDaoHelper extends BaseDao<Network> {
	/**
	 * Holds the table name and a table definition that adds no columns beyond the shared base
	 * columns.
	 */
	public static final class NetworkDBInfo implements KDBaseColumns {
		public static final String TABLE_NAME = "networks";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);

		private NetworkDBInfo() {
		}
	}

	public NetworkDaoHelper(String category) {
		super(category);
	}

	/**
	 * Row mapping used by every write; the category comes from this helper, not from the network
	 * object.
	 */
	private ContentValues getContentValues(Network network) {
		ContentValues values = new ContentValues();
		values.put("id", network.getId());
		values.put("network", network.sub_domain_name);
		values.put("category", mCategory);
		values.put("json", network.toJson());

		return values;
	}

	/**
	 * Returns only the stored "network" column, which holds sub_domain_name, from the first match.
	 * It returns null when id is null or no row matches. The finally closes the cursor on both the
	 * found and not-found paths.
	 */
	public String queryNetworkById(String id) {
		if (id != null) {
			String[] columns = { "network" };
			Cursor cursor = query(NetworkDBInfo.TABLE_NAME, columns,
					"category=? AND id= ?",
					new String[] { mCategory, id }, null);
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}

		return null;
	}

	@Override
	public Network query(String id) {
		Network network = null;
		Cursor cursor = query(NetworkDBInfo.TABLE_NAME,
				null,
				"category=? AND id= ?",
				new String[] { mCategory, id },
				null);

		if (cursor.moveToFirst()) {
			network = Network.fromCursor(cursor);
		}
		cursor.close();

		return network;
	}

	public List<Network> queryAll() {
		List<Network> networks = new ArrayList<>();

		Cursor cursor = query(NetworkDBInfo.TABLE_NAME, null, "category=?",
				new String[] { mCategory }, null);

		// When nothing matches, the list stays empty rather than becoming null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				networks.add(Network.fromCursor(cursor));
			}
		}

		cursor.close();
		return networks;
	}

	@Override
	public void bulkInsert(List<Network> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<>();

		for (Network network : datas) {
			ContentValues values = getContentValues(network);
			contentValues.add(values);
		}

		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(NetworkDBInfo.TABLE_NAME, contentValues.toArray(valueArray));
	}

	@Override
	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			int row = db.delete(NetworkDBInfo.TABLE_NAME, "category=?",
					new String[] { mCategory });
			return row;
		}
	}
}
