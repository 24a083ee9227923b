/*
 * Stores timeline statuses for one network and one StatusCategory in the status_timeline table.
 * Each row is keyed by network, category ordinal and status id, and holds the status as JSON plus
 * a send_status integer. Reads go through the inherited query and a CursorLoader. Writes either
 * use the inherited update, insert and delete helpers or open the writable database directly while
 * holding MelvenixDbBuilder.DBLock. bulkUpdate drops rows with send_status 2 before merging a
 * batch, deleteStatus rewrites rows that reply to or repost a deleted status, and deleteMore trims
 * the category to its newest rows.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.Status;
import com.melvenix.android.util.DebugTool;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StatusDataHelper extends AbstractDataHelper<Status> {

    /**
     * Shadows the superclass category field: this one holds the enum, whose ordinal is what every
     * row stores in the category column, while the superclass field receives the enum name.
     */
    private StatusCategory mCategory;

    public static final class StatusDBInfo implements KDBaseColumns {

        public static final String TABLE_NAME = "status_timeline";

        public static final String SEND_STATUS = "send_status";

        /**
         * Only send_status is declared in this definition; the id, network, category and json
         * columns written by getContentValues are not added here.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(SEND_STATUS,
                Column.DataType.INTEGER);

        private StatusDBInfo() {
        }
    }

    public StatusDataHelper(Context context, StatusCategory category) {
        super(context);
        mCategory = category;
        // Both fields are set, so the category exists in two forms: the superclass copy is a name
        // string, while every selection in this class binds the ordinal.
        super.mCategory = category.name();
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.STATUS_CONTENT_URI;
    }

    /**
     * Network and category come from the helper, not the status, so saving the same status through
     * helpers of two categories yields two rows.
     */
    private ContentValues getContentValues(Status status) {
        ContentValues values = new ContentValues();
        values.put("id", status.getId());
        values.put("network", mNetwork);
        values.put("category", mCategory.ordinal());
        values.put(StatusDBInfo.SEND_STATUS, status.sendStatus);
        values.put("json", status.toJson());
        return values;
    }

    @Override
    public Status query(String id) {
        DebugTool.info("DB", "query " + id);
        Status status = null;
        // Returns the first row matching all three keys, or null when none; the Status is built
        // before the cursor is closed.
        Cursor cursor = query(null, "network=? AND "
                + "category=? AND "
                + "id= ?",
                new String[]{mNetwork, String.valueOf(mCategory.ordinal()), id}, null);
        DebugTool.info("DB", "query getCount == " + cursor.getCount());

        if (cursor.moveToFirst()) {
            status = Status.fromCursorWithoutCache(cursor);
        }
        cursor.close();
        return status;
    }

    public List<Status> queryByStatusId(String statusId) {
        DebugTool.info("DB", "query " + statusId);
        List<Status> list = new ArrayList<Status>();
        // Matches the exact id or any row whose JSON text contains the id as a substring, so
        // statuses that quote, reply to or repost it are found too. The substring match can also
        // hit longer ids, such as 1234 for 123, so callers must filter the results.
        Cursor cursor = query(null, "network=? AND "
                + "category=? AND "
                + "(id= ? OR json like ?)",
                new String[]{mNetwork, String.valueOf(mCategory.ordinal()), statusId, "%" + statusId + "%"}, null);
        DebugTool.info("DB", "query getCount == " + cursor.getCount());
        while (cursor.moveToNext()) {
            Status status = Status.fromCursorWithoutCache(cursor);
            list.add(status);
        }
        cursor.close();
        return list;
    }

    @Override
    public void bulkInsert(List<Status> statuss) {
        bulkUpdate(statuss);
    }

    public void bulkUpdate(List<Status> datas) {
        // Clearing rows with send_status 2 first means such rows fail the existence check below,
        // and a fresh copy is inserted instead.
        deleteSentFailed();
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (Status data : datas) {
            // Each status costs one lookup. Existing rows are updated one by one, while new ones
            // are collected and inserted in a single batch at the end; an empty list still calls
            // bulkInsert with an empty array.
            if (query(data.getId()) != null) {
                // 更新数据,发送成功
                data.sendStatus = 0;
                update(data);
            } else {
                ContentValues values = getContentValues(data);
                contentValues.add(values);
            }
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(valueArray));
    }

    /**
     * Handles a list of deleted status ids. A row whose own id matches is deleted. A row that
     * replies to or reposts it stays, but has the referenced fields cleared and its text replaced
     * by the weibo_deleted string. Every matched row is also evicted from the Status cache.
     */
    public void deleteStatus(JSONArray array) {
        if (null == array || array.length() == 0) {
            return;
        }
        List<Status> list;
        // One catch wraps the whole loop, so a failure on any id, such as a JSONException from
        // getString, abandons all remaining ids.
        try {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                String statusId = array.getString(i);
                list = queryByStatusId(statusId);
                if (list.size() > 0) {
                    for (Status status : list) {
                        Status.removeFromCache(status.getId());
                        // Rows found only through the JSON substring match, which reference the id
                        // in neither field, fall through both branches and are left unchanged.
                        if (null != status && status.id.equals(statusId)) {
                            delelteItem(status);
                        } else if (statusId.equals(status.inReplyToStatusId)
                                || (null != status.retweeted_status && statusId.equals(status.retweeted_status.id))) {
                            status.inReplyToStatusId = null;
                            status.inReplyToStatusText = EContactApplication.getInstance().getResources().getString(R.string.weibo_deleted);
                            status.retweeted_status.id = null;
                            status.retweeted_status.user.id = null;
                            status.retweeted_status.user.screenName = null;
                            status.retweeted_status.text = EContactApplication.getInstance().getResources().getString(R.string.weibo_deleted);
                            status.retweeted_status.createdAt = null;
                            status.retweetDetails = null;
                            update(status);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int update(Status status) {
        DebugTool.info("DB", "update " + status.id);
        ContentValues values = getContentValues(status);
        return update(values, "network=? AND "
                + "category=? AND "
                + "id= ?",
                new String[]{mNetwork, String.valueOf(mCategory.ordinal()), status.id});
    }

    /**
     * Writes directly through the shared database helper while holding DBLock, one UPDATE per
     * status; statuses with no stored row are skipped, because nothing is inserted.
     */
    public void updateAll(List<Status> list) {
        DebugTool.info("DB", "updateAll " + list.size());
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String category = String.valueOf(mCategory.ordinal());
            for (Status status : list) {
                ContentValues values = getContentValues(status);
                db.update(StatusDBInfo.TABLE_NAME, values, "network=? AND "
                        + "category=? AND "
                        + "id= ?",
                        new String[]{mNetwork, category, status.id});
            }
        }
    }

    @Override
    public int deleteAll() {
        DebugTool.info("DB", "deleteAll ");
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Removes only this network and category; rows of other categories in the same table
            // remain.
            int row = db.delete(StatusDBInfo.TABLE_NAME,
                    "network=? AND "
                            + "category=?",
                    new String[]{mNetwork,
                            String.valueOf(mCategory.ordinal())});
            return row;
        }
    }

    @Override
    public int deleteMore(int count) {
        DebugTool.info("DB", "deleteMore count = " + count);
        int num = 0;
        if (count >= 1) {
            String sql = "select id,network,category"
                    + " from status_timeline"
                    + " where network=? AND category=? order by ID DESC"
                    + " limit " + count;
            String top_id = null;
            synchronized (MelvenixDbBuilder.DBLock) {
                MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery(sql,
                        new String[]{mNetwork,
                                String.valueOf(mCategory.ordinal()),});
                // When fewer than count rows exist, top_id stays null and nothing is deleted, so a
                // category smaller than the limit is never trimmed.
                if (cursor != null && cursor.getCount() == count) {
                    if (cursor.moveToLast()) {
                        top_id = cursor.getString(0);
                    }
                }
                cursor.close();
                if (top_id != null) {
                    num = db.delete(StatusDBInfo.TABLE_NAME,
                            "network=? AND "
                                    + "category=? AND "
                                    + "id<?",
                            new String[]{mNetwork,
                                    String.valueOf(mCategory.ordinal()),
                                    top_id});
                }
            }
        }
        return num;
    }

    @Override
    public CursorLoader getCursorLoader() {
        DebugTool.info("DB", "getCursorLoader");
        // hotsTimeline rows come back with no sort order, while every other category is sorted by
        // id descending; getCursor follows the same rule.
        if (mCategory.equals(StatusCategory.hotsTimeline)) {
            return new CursorLoader(getContext(), getContentUri(), null,
                    "network=? AND "
                            + "category=?",
                    new String[]{mNetwork, String.valueOf(mCategory.ordinal())},
                    null);
        } else {
            return new CursorLoader(getContext(), getContentUri(), null,
                    "network=? AND "
                            + "category=?",
                    new String[]{mNetwork, String.valueOf(mCategory.ordinal())},
                    "id DESC");
        }
    }

    /**
     * Same selection and ordering as getCursorLoader, but returns a cursor at once, which the
     * caller must close.
     */
    public Cursor getCursor() {
        DebugTool.info("DB", "getCursor");
        if (mCategory.equals(StatusCategory.hotsTimeline)) {
            return query(getContentUri(), null,
                    "network=? AND "
                            + "category=?",
                    new String[]{mNetwork, String.valueOf(mCategory.ordinal())},
                    null);
        } else {
            return query(getContentUri(), null,
                    "network=? AND "
                            + "category=?",
                    new String[]{mNetwork, String.valueOf(mCategory.ordinal())},
                    "id DESC");
        }
    }

    /**
     * Reads at most pageSize statuses from the top of getCursor. Returns null, not an empty list,
     * when there are no rows. Rows that fromCursor turns into null are skipped but still use up a
     * position, so the list can be shorter than pageSize.
     */
    public List<Status> getListStatus(int pageSize) {
        DebugTool.info("DB", "getListStatus pageSize = " + pageSize);
        Cursor cursor = getCursor();
        List<Status> list = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                list = new ArrayList<Status>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast() && cursor.getPosition() < pageSize) {
                    Status status = Status.fromCursor(cursor);
                    if (null != status) {
                        list.add(status);
                    }
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the id of the first row in id-descending order, or "0" when the category is empty or
     * that row cannot be parsed.
     */
    private String getTopestStatusId() {
        String top_id = "0";
        Cursor cursor = query(null, "network=? AND "
                + "category=?", new String[]{mNetwork,
                String.valueOf(mCategory.ordinal())}, "id DESC");
        if (cursor.moveToFirst()) {
            Status status = Status.fromCursor(cursor);
            if (null != status) {
                top_id = status.id;
            }
        }
        cursor.close();
        return top_id;
    }

    public String insertStatusToGetId(Status status) {
        String id;
        if (null == status) {
            id = null;
        } else {
            // The new id is the current top id with "1" appended: top id 123 gives 1231, and an
            // empty category gives 01.
            status.id = getTopestStatusId() + "1";
            ContentValues values = getContentValues(status);
            insert(values);
            id = status.id;
        }
        return id;
    }

    /**
     * Matches on id alone, without the network and category filters used elsewhere, and writes
     * this helper's network and category into every matched row.
     */
    public int updateStatusById(String id, Status status) {
        ContentValues values = getContentValues(status);
        return update(values, "id=?", new String[]{id});
    }

    /**
     * Changes only send_status and leaves json untouched; like updateStatusById, it matches by id
     * across all networks and categories.
     */
    public int updateSendStatusById(String id, int status) {
        ContentValues values = new ContentValues();
        values.put(StatusDBInfo.SEND_STATUS, status);
        return update(values, "id=?", new String[]{id});
    }

    /**
     * Newest id among rows whose send_status is 0, or null when there are none; unlike
     * getTopestStatusId, there is no "0" fallback.
     */
    public String getNetWorkTopStatusId() {
        String top_id = null;
        Cursor cursor = query(null, "network=? AND "
                        + "category=? AND "
                        + StatusDBInfo.SEND_STATUS + "=?",
                new String[]{mNetwork, String.valueOf(mCategory.ordinal()), String.valueOf(0)},
                "id DESC");
        if (cursor.moveToFirst()) {
            Status status = Status.fromCursor(cursor);
            if (null != status) {
                top_id = status.id;
            }
        }
        cursor.close();
        return top_id;
    }

    /**
     * Removes this network and category's rows whose send_status is 2 and returns how many went;
     * bulkUpdate calls it before each merge.
     */
    public int deleteSentFailed() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int row = db.delete(StatusDBInfo.TABLE_NAME,
                    "network=? AND category"
                            + "=? AND " + StatusDBInfo.SEND_STATUS + "=?",
                    new String[]{mNetwork,
                            String.valueOf(mCategory.ordinal()),
                            String.valueOf(2)});
            return row;
        }
    }

    @Override
    public int delelteItem(Status datas) {
        return delete("id=?",
                new String[]{datas.getId()});
    }
}
