/*
 * Persists company entries keyed by networkId, and list screens read them through a CursorLoader
 * on MelvenixProvider.MYCOMPANY_CONTENT_URI. Writes turn a CompanyContact into ContentValues with
 * getContentValues, and reads turn a row back with fromCursor, so both must stay in step with the
 * column names in MyCompanyDBInfo. bulkUpdate and insertOrUpdate try an update by networkId first
 * and insert only what matched no row. deleteAll instead clears the table directly under
 * MelvenixDbBuilder.DBLock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.CompanyContactUser;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCompanyDataHelper extends AbstractDataHelper<CompanyContact> {
    public MyCompanyDataHelper(Context context) {
        super(context);
    }

    @Override
    public CompanyContact query(String id) {
        return null;
    }

    @Override
    public void bulkInsert(List<CompanyContact> datas) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (CompanyContact comCon : datas) {
            ContentValues values = getContentValues(comCon);
            contentValues.add(values);
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        // All rows go out in a single bulkInsert call, with no check for an existing networkId,
        // unlike bulkUpdate.
        this.bulkInsert(contentValues.toArray(valueArray));
    }

    /**
     * Updates each contact by networkId, collects only those that matched no row, then inserts
     * them in one batch. For example, three contacts of which two already exist cause three
     * updates and a bulk insert of one row. An empty list still reaches bulkInsert, with an empty
     * array.
     */
    public void bulkUpdate(List<CompanyContact> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (CompanyContact comCon : datas) {
            int updatedCount = this.update(comCon);
            if (updatedCount == 0) {
                ContentValues values = getContentValues(comCon);
                contentValues.add(values);
            }
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		this.bulkInsert(contentValues.toArray(valueArray));
	}

    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int row = db.delete(MyCompanyDBInfo.TABLE_NAME, null, null);
            return row;
        }
    }

    @Override
    public CursorLoader getCursorLoader() {
        // Sorts by unstatus descending, then by selected descending. unstatus is a TEXT column, so
        // it compares as text, while selected is an INTEGER.
        return new CursorLoader(getContext(), getContentUri(), null, null, null, MyCompanyDBInfo.unstatus + " DESC, " + MyCompanyDBInfo.selected + " DESC");
    }

    @Override
    public int update(CompanyContact comCon) {
        ContentValues values = getContentValues(comCon);
        // Matches on networkId and overwrites every column getContentValues sets. It returns the
        // number of rows changed, which bulkUpdate uses to decide whether to insert.
        return this.update(values, MyCompanyDBInfo.networkId + "=?", new String[] { comCon.networkId });
    }

    public void insertOrUpdate(CompanyContact comCon) {
        ContentValues values = getContentValues(comCon);
        int row = this.update(values, MyCompanyDBInfo.networkId + "=?", new String[] { comCon.networkId });
        // A result of 0 means no row has this networkId, so the same values are inserted as a new
        // row.
        if (row <= 0) {
            this.insert(values);
        }
    }

    @Override
    public int deleteMore(int count) {
        return 0;
    }

    @Override
    public int delelteItem(CompanyContact comCon) {
        // Removes every row carrying the contact's networkId.
        return this.delete(MyCompanyDBInfo.networkId + "=?", new String[] { comCon.networkId });
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.MYCOMPANY_CONTENT_URI;
    }

    public static CompanyContact fromCursor(Cursor cursor) {

        // A null cursor gives null. Otherwise the caller must already have moved the cursor onto a
        // row, since only the current row is read.
        if (cursor == null) return null;

        CompanyContact comCon = new CompanyContact();
        comCon.networkId = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.networkId));
        comCon.networkPhotoUrl = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.networkPhotoUrl));
        comCon.networkName = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.networkName));
        // The membersCount column is read into the usercount field, mirroring how getContentValues
        // writes it.
        comCon.usercount = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.membersCount));
        comCon.applydata = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.applydata));
        comCon.sendmsguserids = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.sendmsguserids));
        comCon.hitcount = cursor.getInt(cursor.getColumnIndex(MyCompanyDBInfo.hitcount));
        // Only a stored 1 counts as joinable; 0, NULL or any other number reads as false.
        comCon.joinable = cursor.getInt(cursor.getColumnIndex(MyCompanyDBInfo.joinable)) == 1;
        String usersJsonString = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.usersJson));
        // The stored JSON array is parsed into the users list; a null or empty column leaves users
        // at whatever CompanyContact sets by default.
        if (!TextUtils.isEmpty(usersJsonString)) {
            try {
                comCon.users = CompanyContactUser.getUsers(new JSONArray(usersJsonString));
            } catch (JSONException e) {
                // malformed JSON is ignored
            }
        }
        String managersJsonString = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.managersJson));
        if (!TextUtils.isEmpty(managersJsonString)) {
            try {
                comCon.managers = CompanyContactUser.getUsers(new JSONArray(managersJsonString));
            } catch (JSONException e) {
                // malformed JSON is ignored
            }
        }
        comCon.regdate = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.regdate));
        comCon.unstatus = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.unstatus));
        comCon.applyExtraContent = cursor.getString(cursor.getColumnIndex(MyCompanyDBInfo.applyExtraContent));
        comCon.selected = cursor.getInt(cursor.getColumnIndex(MyCompanyDBInfo.selected));
        return comCon;
    }

    /**
     * Each column comes from one field of the contact. The JSON columns are filled from usersJson
     * and managersJson, while fromCursor reads them back into users and managers.
     */
    private ContentValues getContentValues(CompanyContact comCon) {
        ContentValues values = new ContentValues();
        values.put(MyCompanyDBInfo.networkId, comCon.networkId);
        values.put(MyCompanyDBInfo.networkPhotoUrl, comCon.networkPhotoUrl);
        values.put(MyCompanyDBInfo.networkName, comCon.networkName);
        values.put(MyCompanyDBInfo.membersCount, comCon.usercount);
        values.put(MyCompanyDBInfo.applydata, comCon.applydata);
        values.put(MyCompanyDBInfo.sendmsguserids, comCon.sendmsguserids);
        values.put(MyCompanyDBInfo.hitcount, comCon.hitcount);
        // ContentValues keeps the boolean, and SQLite stores it as 1 or 0, which fromCursor turns
        // back into a boolean with == 1.
        values.put(MyCompanyDBInfo.joinable, comCon.joinable);
        // The JSON columns are put only when non-null. An update then leaves any stored JSON in
        // place when the contact has none, and an insert stores no value for that column.
        if (comCon.usersJson != null) values.put(MyCompanyDBInfo.usersJson,
                comCon.usersJson.toString());
        if (comCon.managersJson != null) values.put(MyCompanyDBInfo.managersJson,
                comCon.managersJson.toString());
        values.put(MyCompanyDBInfo.regdate, comCon.regdate);
        values.put(MyCompanyDBInfo.unstatus, comCon.unstatus);
        values.put(MyCompanyDBInfo.applyExtraContent, comCon.applyExtraContent);
        values.put(MyCompanyDBInfo.selected, comCon.selected);
        return values;
    }

    public static final class MyCompanyDBInfo implements KDBaseColumns {
        private MyCompanyDBInfo() {
        }
        
        public static final String TABLE_NAME = "MyCompany";

        public static final String networkId = "networkId";

        public static final String networkPhotoUrl = "networkPhotoUrl";

        /**
         * 网络name
         */
        public static final String networkName = "networkName";

        /**
         * 公司成员数量
         */
        public static final String membersCount = "membersCount";

        public static final String applydata = "applydata";

        public static final String sendmsguserids = "sendmsguserids";

        /**
         * 热度
         */
        public static final String hitcount = "hitcount";

        /**
         * 是否申请模式（0,非允许所有人加入,1允许所有人加入）
         */
        public static final String joinable = "joinable";

        public static final String usersJson = "usersJson";

        public static final String managersJson = "managersJson";


        public static final String regdate = "regdate";

        public static final String unstatus = "unstatus";

        public static final String applyExtraContent = "applyExtraContent";

        public static final String selected = "selected";

        /**
         * Declares every column getContentValues writes. hitcount, joinable and selected are
         * INTEGER and the rest are TEXT, including membersCount and regdate.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(networkId, Column.DataType.TEXT).addColumn(networkPhotoUrl, Column.DataType.TEXT)
                .addColumn(networkName, Column.DataType.TEXT).addColumn(membersCount, Column.DataType.TEXT)
                .addColumn(applydata, Column.DataType.TEXT).addColumn(sendmsguserids, Column.DataType.TEXT)
                .addColumn(hitcount, Column.DataType.INTEGER).addColumn(joinable, Column.DataType.INTEGER)
                .addColumn(usersJson, Column.DataType.TEXT).addColumn(managersJson, Column.DataType.TEXT)
                .addColumn(regdate, Column.DataType.TEXT).addColumn(unstatus, Column.DataType.TEXT)
                .addColumn(applyExtraContent, Column.DataType.TEXT)
                .addColumn(selected, Column.DataType.INTEGER);
    }
}
