/*
 * Caches the department tree for the current network as flat rows in department_model. Each row
 * holds an OrgInfo as JSON plus its own id, its parent's id and a sort weight. Children of a node
 * are found by matching parentId and ordered by sortField, so walking the tree takes one
 * queryParentIdAll call per level. bulkInsert replaces the network's whole set, and deleteAll
 * creates the table before clearing it.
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
import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门dao
 */

public class XTDepartmentDaoHelper extends BaseDao<OrgInfo> {

    /**
     * Three text columns: parentId and currentId link a department to its parent, and sortField
     * orders siblings.
     */
    public static final class DepartmentModelDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "department_model";
        public static final String PARENT_ID = "parentId";
        public static final String CURRENT_ID = "currentId";
        public static final String SORT_FIELD = "sortField";
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME) //
                .addColumn(PARENT_ID, Column.DataType.TEXT) //
                .addColumn(CURRENT_ID, Column.DataType.TEXT) //
                .addColumn(SORT_FIELD, Column.DataType.TEXT);

        private DepartmentModelDBInfo() {
        }
    }

    public XTDepartmentDaoHelper(String category) {
        super(category);
        mNetwork = Me.get().open_eid;
    }

    /**
     * The weight goes into a TEXT column, so siblings sort by it as text, not as numbers.
     */
    private ContentValues getContentValues(OrgInfo inputMsg) {
        ContentValues cs = new ContentValues();
        cs.put("network", mNetwork);
        cs.put("category", mCategory);
        cs.put("json", inputMsg.toJson());
        cs.put(DepartmentModelDBInfo.PARENT_ID, inputMsg.getParentId());
        cs.put(DepartmentModelDBInfo.CURRENT_ID, inputMsg.getId());
        cs.put(DepartmentModelDBInfo.SORT_FIELD, inputMsg.getWeight());
        return cs;
    }

    /**
     * Despite the name query, this matches on parent id and returns only the first child in
     * sortField order, or null when the node has no children.
     */
    @Override
    public OrgInfo query(String parentId) {
        OrgInfo model = null;
        // Because sortField has text affinity, a weight of 10 sorts before 9, since character 1
        // precedes 9.
        Cursor cursor = query(DepartmentModelDBInfo.TABLE_NAME, null, "network=? AND " + DepartmentModelDBInfo.PARENT_ID + "=?",
                new String[] { mNetwork, parentId }, DepartmentModelDBInfo.SORT_FIELD + " asc ");
        if (cursor != null && cursor.moveToFirst()) {
            model = OrgInfo.fromCursor(cursor);
        }
        cursor.close();
        return model;
    }

    /**
     * 通过parentID查询所有子节点。
     */
    public ArrayList<OrgInfo> queryParentIdAll(String parentID) {
        // Only direct children come back; grandchildren need a further call with each child's
        // currentId. An empty list means the node has no children.
        ArrayList<OrgInfo> models = new ArrayList<OrgInfo>();
        Cursor cursor = query(DepartmentModelDBInfo.TABLE_NAME, null, "network=? AND " + DepartmentModelDBInfo.PARENT_ID + "=?",
                new String[] { mNetwork, parentID }, DepartmentModelDBInfo.SORT_FIELD + " asc ");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    OrgInfo model = OrgInfo.fromCursor(cursor);
                    models.add(model);
                }
            }
        }
        cursor.close();
        return models;
    }

    /**
     * deleteAll runs first, so afterwards the table holds exactly the given list for this network,
     * or nothing if it is null or empty.
     */
    @Override
    public void bulkInsert(List<OrgInfo> infos) {
        deleteAll();
        if (infos != null && infos.size() != 0) {
            ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
            for (OrgInfo msg : infos) {
                ContentValues cv = getContentValues(msg);
                cvs.add(cv);
            }
            ContentValues[] values = new ContentValues[cvs.size()];
            bulkInsert(DepartmentModelDBInfo.TABLE_NAME, cvs.toArray(values));
        }
    }

    /**
     * Creates the table from its definition under DBLock, then removes every row of this network
     * regardless of category, returning the count.
     */
    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = helper.getWritableDatabase();
            DepartmentModelDBInfo.TABLE.create(db);
            int cnt = db.delete(DepartmentModelDBInfo.TABLE_NAME, "network=?", new String[] { mNetwork });
            return cnt;
        }
    }
}
