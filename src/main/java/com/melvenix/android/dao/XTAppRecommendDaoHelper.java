/*
 * Keeps the recommended portal apps in the recommend_portalmodel table, one row per model with its
 * JSON, id and portal type. Each row records the category, but reads and deletes filter on the
 * network alone, so helpers with different categories see and replace the same rows. The list form
 * of bulkInsert replaces the network's whole set, while the single-model form adds a row only when
 * its id is new.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;

import java.util.ArrayList;
import java.util.List;

public class XTAppRecommendDaoHelper extends BaseDao<PortalModel> {

	/**
	 * Adds the integer portal_type column to the table definition so rows can be deleted by type
	 * in SQL.
	 */
	public static final class RecommendPortalModelDBInfo implements
			KDBaseColumns {
		public static final String TABLE_NAME = "recommend_portalmodel";
		public static final String PORTAL_TYPE = "portal_type";
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME) //
				.addColumn(PORTAL_TYPE, Column.DataType.INTEGER);

		private RecommendPortalModelDBInfo() {
		}
	}

	/**
	 * The network is fixed at construction from the current user's open_eid and scopes every query
	 * and delete below.
	 */
	public XTAppRecommendDaoHelper(String category) {
		super(category);
		mNetwork = Me.get().open_eid;
	}

	private ContentValues getContentValues(PortalModel conv) {
		ContentValues cs = new ContentValues();
		cs.put("network", mNetwork);
		cs.put("category", mCategory);
		cs.put("json", conv.toJson());
		cs.put("id", String.valueOf(conv.getAppId()));
		cs.put(RecommendPortalModelDBInfo.PORTAL_TYPE, conv.getPortalType());
		return cs;
	}

	/**
	 * Looks up by network and id only, ignoring category, and returns the first match or null.
	 */
	@Override
	public PortalModel query(String appid) {
		PortalModel model = null;
		Cursor cursor = query(RecommendPortalModelDBInfo.TABLE_NAME, null,
				"network=? AND id=?",
				new String[] { mNetwork, appid }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				model = PortalModel.fromCursor(cursor);
			}
		}
		cursor.close();
		return model;
	}

	/**
	 * Every row of this network in cursor order with no sort; an empty list when there are none.
	 */
	public ArrayList<PortalModel> queryAll() {
		ArrayList<PortalModel> portalModels = new ArrayList<PortalModel>();
		Cursor cursor = query(RecommendPortalModelDBInfo.TABLE_NAME, null,
				"network=?", new String[] { mNetwork }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PortalModel model = PortalModel.fromCursor(cursor);
					portalModels.add(model);
				}
			}
		}
		cursor.close();
		return portalModels;
	}

	/**
	 * Reads only the id of each row through fromIdCursor, in the same network-only scope.
	 */
	public ArrayList<String> queryAllAppID() {
		ArrayList<String> portalIDs = new ArrayList<String>();
		Cursor cursor = query(RecommendPortalModelDBInfo.TABLE_NAME, null,
				"network=?", new String[] { mNetwork }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String portalId = PortalModel.fromIdCursor(cursor);
					portalIDs.add(portalId);
				}
			}
		}
		cursor.close();
		return portalIDs;
	}

	/**
	 * Replaces rather than merges: deleteAll first removes all of this network's rows, then the
	 * new list is inserted, so a null or empty list simply clears the set.
	 */
	@Override
	public void bulkInsert(List<PortalModel> portalModels) {
		deleteAll();
		if (portalModels != null && portalModels.size() != 0) {
			ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
			for (PortalModel portalModel : portalModels) {
				ContentValues cv = getContentValues(portalModel);
				cvs.add(cv);
			}
			ContentValues[] values = new ContentValues[cvs.size()];
			bulkInsert(RecommendPortalModelDBInfo.TABLE_NAME, cvs.toArray(values));
		}
	}

	/**
	 * An id already present in the network is left as it is; the stored row is not updated.
	 */
	public void bulkInsert(PortalModel portalModel) {
		String appid = String.valueOf(portalModel.getAppId());
		ContentValues cv = getContentValues(portalModel);
		PortalModel querymodel;
		querymodel = this.query(appid);
		if (querymodel == null) {
			insert(RecommendPortalModelDBInfo.TABLE_NAME, cv);
		} 
	}

	/**
	 * Creates the table from RecommendPortalModelDBInfo.TABLE and then deletes, both under DBLock,
	 * so the replace in bulkInsert acts on a table built from this definition; returns the number
	 * of rows removed.
	 */
	@Override
	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			RecommendPortalModelDBInfo.TABLE.create(db);
			int cnt = db.delete(RecommendPortalModelDBInfo.TABLE_NAME,
					"network=?", new String[] { mNetwork });
			return cnt;
		}
	}

	public int delete(PortalModel portalModel) {
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			int cnt = db.delete(RecommendPortalModelDBInfo.TABLE_NAME,
					"network=? AND id=?",
					new String[] { mNetwork,
							String.valueOf(portalModel.getAppId()) });
			return cnt;
		}
	}

	/**
	 * Deletes this network's rows with the given portal type across every category, returning the
	 * count.
	 */
	public int deleteAppointedApps(int portal_type) {
		synchronized (MelvenixDbBuilder.DBLock) 
		{
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			int cnt = db.delete(RecommendPortalModelDBInfo.TABLE_NAME,"network=? AND "
					+ " portal_type=?", new String[] { mNetwork,String.valueOf(portal_type) });
			return cnt;
		}
	}
}
