/*
 * Stores portal app entries for the current network and a caller-chosen category in the
 * portalmodel table. Each row holds the model as JSON, plus its id, portal type and app action
 * mode. Every write builds its row through getContentValues. Most reads and deletes filter on the
 * network captured at construction together with the category. Several insert paths call query
 * once per id to decide whether to skip, insert or update, so a list of n models costs n lookups
 * before the single batched insert. Deletes take MelvenixDbBuilder.DBLock and work on the writable
 * database directly.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.VerifyTools;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.PortalUtil;

import java.util.ArrayList;
import java.util.List;

public class XTAppChooseDaoHelper extends BaseDao<PortalModel> {
    /**
     * Table definition adding two integer columns, portal_type and appaction_mode, so rows can be
     * sorted and deleted by these values in SQL without parsing the stored JSON; the private
     * constructor keeps it a holder of constants.
     */
    public static final class PortalModelDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "portalmodel";
        public static final String PORTAL_TYPE = "portal_type";
        public static final String APPACTION_MODE = "appaction_mode";
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME) //
                .addColumn(PORTAL_TYPE, Column.DataType.INTEGER)
                .addColumn(APPACTION_MODE, Column.DataType.INTEGER)
                    ;

        private PortalModelDBInfo() {
        }
    }

    /**
     * The category comes from the caller through the base class, while the network is read once
     * from the current user's open_eid; both stay fixed for the life of this helper, so a helper
     * made before the user changes keeps filtering on the earlier network.
     */
    public XTAppChooseDaoHelper(String category) {
        super(category);
        mNetwork = Me.get().open_eid;
    }

    /**
     * Builds one row: network and category scope it, json holds the whole model, and id is the app
     * id as text so it matches the String arguments used in every where clause. The two typed
     * columns copy the model's portal type and action mode.
     */
    private ContentValues getContentValues(PortalModel conv) {
        ContentValues cs = new ContentValues();
        cs.put("network", mNetwork);
        cs.put("category", mCategory);
        cs.put("json", conv.toJson());
        cs.put("id", String.valueOf(conv.getAppId()));
        cs.put(PortalModelDBInfo.PORTAL_TYPE, conv.getPortalType());
        cs.put(PortalModelDBInfo.APPACTION_MODE,conv.getAppActionMode());
        return cs;
    }

    /**
     * Returns the first row whose network, category and id all match, decoded through
     * PortalModel.fromCursor, or null when none matches; the cursor is closed before returning.
     */
    @Override
    public PortalModel query(String appid) {
        PortalModel model = null;
        Cursor cursor = query(PortalModelDBInfo.TABLE_NAME, null, "network=? AND category=? AND id=?",
                    new String[] { mNetwork, mCategory, appid }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                model = PortalModel.fromCursor(cursor);
            }
        }
        cursor.close();
        return model;
    }

    /**
     * Reads every row in this network and category, ordered by portal_type ascending, so stored
     * types 3, 1, 2 come back as 1, 2, 3; with no rows the result is an empty list, not null.
     */
    public ArrayList<PortalModel> queryAll() {
        ArrayList<PortalModel> portalModels = new ArrayList<PortalModel>();
        Cursor cursor = query(PortalModelDBInfo.TABLE_NAME, null, "network=? AND category=?",
                new String[] { mNetwork, mCategory },
                "portal_type ASC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // moveToNext from the cursor's starting position before the first row visits each
                // row exactly once.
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
     * Same scope as queryAll but unordered, and fromIdCursor reads only each row's id, so no JSON
     * is decoded.
     */
    public ArrayList<String> queryAllAppID() {
        ArrayList<String> portalIDs = new ArrayList<String>();
        Cursor cursor = query(PortalModelDBInfo.TABLE_NAME, null, "network=? AND category=?",
                    new String[] { mNetwork, mCategory }, null);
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

    @Override
    public void bulkInsert(List<PortalModel> portalModels) {//只插入本地没有记录且已安装的应用，本地已有的记录不覆盖
        ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
        for (PortalModel portalModel : portalModels) {
            // The existence check is per id within this network and category, so a model whose id
            // is already stored is dropped even if its other fields differ.
            PortalModel querymodel = this.query(String.valueOf(portalModel.getAppId()));
            if(querymodel == null){
                // Models with an empty package name are skipped before the install check, since
                // there is no package to look up.
                if (!VerifyTools.isEmpty(portalModel.getPackageName())) {
                    boolean installed = PortalUtil.getInstance(
                            EContactApplication.getInstance().getApplicationContext()).isAppInstalled(portalModel.getPackageName());
                    if(installed){
                        ContentValues cv = getContentValues(portalModel);
                        cvs.add(cv);
                    }
                }
            }
        }
        // When nothing qualifies, a zero-length array still goes to the base bulkInsert.
        ContentValues[] values = new ContentValues[cvs.size()];
        bulkInsert(PortalModelDBInfo.TABLE_NAME, cvs.toArray(values));
        // The log records the size of the incoming list, not how many rows were actually inserted.
        DebugTool.info("PortalAppResponse", "" + portalModels.size());
    }


    /**
     * Clears rows through deleteAppointedAllApps first, then inserts every given model with no
     * existence check; a null or empty list leaves the table only cleared.
     */
    public void insertAppointedApps(List<PortalModel> portalModels,int portal_type) {
        deleteAppointedAllApps(portal_type);
        if (portalModels != null && portalModels.size() != 0) {
            ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
            for (PortalModel portalModel : portalModels) {
                ContentValues cv = getContentValues(portalModel);
                cvs.add(cv);
            }
            ContentValues[] values = new ContentValues[cvs.size()];
            bulkInsert(PortalModelDBInfo.TABLE_NAME, cvs.toArray(values));
        }
    }

    /**
     * Inserts each model whose id the other helper's query does not find. The duplicate check
     * therefore runs in that helper's network and category, while new rows carry this helper's
     * category. Passing this helper itself makes it a plain insert-if-absent.
     */
    public void insertAppointedAppsWithOutType(List<PortalModel> portalModels,XTAppChooseDaoHelper helper) {
        if (portalModels != null && portalModels.size() != 0) {
            ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
            for (PortalModel portalModel : portalModels) {
                PortalModel model = helper.query(portalModel.getAppId());
                if(model == null){
                    ContentValues cv = getContentValues(portalModel);
                    cvs.add(cv);
                }
            }
            ContentValues[] values = new ContentValues[cvs.size()];
            bulkInsert(PortalModelDBInfo.TABLE_NAME, cvs.toArray(values));
        }
    }

    /**
     * 本地没有该id的记录，或已有记录的 appType(类型，原生应用，前台应用，管理后台)不同时，插入一条记录；否则不处理。
     */
    public void bulkInsert(PortalModel portalModel) {
        String appid = String.valueOf(portalModel.getAppId());
        ContentValues cv = getContentValues(portalModel);
        PortalModel querymodel = this.query(appid);
        // Only the first matching row is compared; after an insert for a differing app type the
        // same id has more than one row, and query returns whichever the cursor yields first.
        if(querymodel == null){
            insert(PortalModelDBInfo.TABLE_NAME, cv);
        }else if(portalModel.getAppType() != querymodel.getAppType()){
            insert(PortalModelDBInfo.TABLE_NAME, cv);
        }
    }

    /**
     * 更新一条应用记录
     */
    public void update(PortalModel portalModel) {
        String appid = String.valueOf(portalModel.getAppId());
        ContentValues cv = getContentValues(portalModel);
        // Overwrites every column of the row with this id in this network and category, including
        // json and both typed columns; when no such row exists nothing is written.
        update(PortalModelDBInfo.TABLE_NAME, cv, "network=? AND category=? AND id=?",
                new String[]{mNetwork, mCategory, appid});
    }


    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper helper = com.melvenix.android.dao.MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            int cnt = db.delete(PortalModelDBInfo.TABLE_NAME, "network=? AND category=?",
                    new String[]{mNetwork, mCategory});
            return cnt;
        }
    }

    /**
     * Deletes the rows whose id equals the model's app id in this scope; returns 0 when none
     * matched.
     */
    public int delete(PortalModel portalModel) {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper helper = com.melvenix.android.dao.MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            int cnt = db.delete(PortalModelDBInfo.TABLE_NAME, "network=? AND category=? AND id=?",
                        new String[]{mNetwork, mCategory, String.valueOf(portalModel.getAppId())});
            return cnt;
        }
    }


    /**
     * Deletes rows of one portal type within this network and category; the int is bound as text
     * through the where argument.
     */
    public int deleteAppointedApps( int portal_type) {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper helper = com.melvenix.android.dao.MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            int cnt = db.delete(PortalModelDBInfo.TABLE_NAME, "network=? AND category=?  AND " + " portal_type=?",
                        new String[]{mNetwork, mCategory, String.valueOf(portal_type)});
            return cnt;
        }
    }

    public int deleteAppointedAllApps( int portal_type) {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            int cnt = db.delete(PortalModelDBInfo.TABLE_NAME, PortalModelDBInfo.PORTAL_TYPE + "!=?", new String[]{"3"});
            return cnt;
        }
    }


    /**
     * Deletes rows in this scope whose appaction_mode equals the given value, returning the count.
     */
    public int deleteAppActionModeApps(int appaction_mode) {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper helper = com.melvenix.android.dao.MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            int cnt = db.delete(PortalModelDBInfo.TABLE_NAME, "network=? AND category=?  AND " + PortalModelDBInfo.APPACTION_MODE + "=?",
                    new String[]{mNetwork, mCategory, String.valueOf(appaction_mode)});
            return cnt;
        }
    }

    /**
     * The fixed mode list 2, 4 and 5 is written into the SQL itself, so only network and category
     * are bound as arguments.
     */
    public int deleteAppActionModeApps() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            int cnt = db.delete(PortalModelDBInfo.TABLE_NAME, "network=? AND category=?  AND "
                            + PortalModelDBInfo.APPACTION_MODE + " in (2,4,5) ",
                    new String[]{mNetwork, mCategory});
            return cnt;
        }
    }


    /**
     * Upsert over a list: ids already stored in this scope are updated at once, one update per
     * model, while new ids are collected and inserted together after the loop.
     */
    public void bulkQueryInsert(List<PortalModel> portalModels) {
        ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
        for (PortalModel portalModel : portalModels) {
            PortalModel querymodel = this.query(String.valueOf(portalModel.getAppId()));
            ContentValues cv = getContentValues(portalModel);
            if (querymodel == null) {
                cvs.add(cv);
            } else {
                // The where clause uses the stored row's id, which equals the incoming id since
                // the lookup matched on it.
                update(PortalModelDBInfo.TABLE_NAME, cv, "network=? AND category=? AND id=?",
                        new String[]{mNetwork, mCategory, querymodel.getAppId()});
            }
        }
        ContentValues[] values = new ContentValues[cvs.size()];
        bulkInsert(PortalModelDBInfo.TABLE_NAME, cvs.toArray(values));
        DebugTool.info("PortalAppResponse", "" + portalModels.size());
    }



}
