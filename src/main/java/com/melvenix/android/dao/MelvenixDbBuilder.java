/*
 * Owns one lazily created SQLiteOpenHelper for the melvenix.db file, together with the table lists
 * that create, upgrade and clear it. Each table is reached through the static TABLE object of its
 * helper's DBInfo class. Adding a table therefore means adding it to both createTable and
 * updateTable, and also to clearAllTable if its rows should be wiped with the rest. DBLock is a
 * shared monitor that callers such as InboxDataHelper.deleteAll hold around direct writes.
 * getCurrentDBByGroupId picks between this database and the StoreManager one by group id.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;

/**
 * 数据库基本操作
 */
public class MelvenixDbBuilder {

    private static final String TAG = "MelvenixDbBuilder";

    /**
     * Created on the first getDBHelper call and reused afterwards, so every caller shares this one
     * instance and the databases it hands out.
     */
    private static MelvenixDBHelper mDBHelper = null;

    /**
     * Package-private monitor with no behavior of its own; it only orders code that synchronizes
     * on it, and getDBHelper itself does not take it.
     */
    static final Object DBLock = new Object();

    /**
     * Builds the helper from the application context on first use; the database file is not opened
     * until getWritableDatabase or getReadableDatabase is called on the result.
     */
    public static MelvenixDBHelper getDBHelper() {
        if (mDBHelper == null) {
            mDBHelper = new MelvenixDBHelper(MelvenixApplication.getContext());
        }
        return mDBHelper;
    }

    private MelvenixDbBuilder() {
    }

    /**
     * 清空所有表
     */
    public static void clearAllTable() {
        // Opening writable triggers onCreate or onUpgrade when the file is new or older than
        // VERSION, so the tables exist before they are cleared. The list covers 24 tables. The
        // LoginUser, XTAppChoose, XTAppRecommend and Emotion tables are created but not listed, so
        // their rows are kept.
        SQLiteDatabase db = getDBHelper().getWritableDatabase();
        GroupsDataHelper.GroupsDBInfo.TABLE.clear(db);
        StatusDataHelper.StatusDBInfo.TABLE.clear(db);
        GroupStatusDataHelper.GroupStatusDBInfo.TABLE.clear(db);
        UserDataHelper.UserDBInfo.TABLE.clear(db);
        TopicDaoHelper.TopicDBInfo.TABLE.clear(db);
        StatusDraftHelper.DraftDBInfo.TABLE.clear(db);
        NetworkDaoHelper.NetworkDBInfo.TABLE.clear(db);
        SignDaoHelper.SignDBInfo.TABLE.clear(db);
        SignOfflineDaoHelper.SignOfflineDBInfo.TABLE.clear(db);
        DirectMessageLionHelper.DirectMessageLionDBInfo.TABLE.clear(db);
        WorkDataHelper.WorkDBInfo.TABLE.clear(db);
        DirectMessageHelper.DirectMessageDBInfo.TABLE.clear(db);
        LocalDocumentsDaoHelper.DocumentDBInfo.TABLE.clear(db);
        AttachmentDaoHelper.AttachmentDBInfo.TABLE.clear(db);
        TagDataHelper.TagDBInfo.TABLE.clear(db);
        VoteDaoHelper.VoteDBInfo.TABLE.clear(db);
        VoteItemDaoHelper.VoteItemDBInfo.TABLE.clear(db);
        ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.clear(db);
        ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.clear(db);
        UserInfoDaoHelper.UserInfoDB.TABLE.clear(db);
        InboxDataHelper.InboxDBInfo.TABLE.clear(db);
        AppContentDaoHelper.AppContentDBInfo.TABLE.clear(db);
        XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.clear(db);
        MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.clear(db);
    }

    /**
     * Android calls onCreate when the file does not exist yet and onUpgrade when the stored
     * version is below VERSION.
     */
    public static class MelvenixDBHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "melvenix.db";

        /**
         * Raising this number is what makes existing installs run onUpgrade on their next open; no
         * code branches on the value itself.
         */
        private static final int VERSION = 49;

        private MelvenixDBHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the 28 tables listed in createTable; SQLiteOpenHelper runs this inside a
            // transaction, so a failure in any create rolls the whole set back.
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // oldVersion and newVersion are not consulted. Every upgrade, whatever the gap (for
            // example 40 to 49), runs the same createOrUpdate pass over all tables. A schema
            // change must therefore be something each TABLE's createOrUpdate can apply.
            updateTable(db);
        }

        private void dropTable(SQLiteDatabase db) {
            StatusDataHelper.StatusDBInfo.TABLE.delete(db);
            GroupsDataHelper.GroupsDBInfo.TABLE.delete(db);
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE.delete(db);
            UserDataHelper.UserDBInfo.TABLE.delete(db);
            TopicDaoHelper.TopicDBInfo.TABLE.delete(db);
            StatusDraftHelper.DraftDBInfo.TABLE.delete(db);
            NetworkDaoHelper.NetworkDBInfo.TABLE.delete(db);
            SignDaoHelper.SignDBInfo.TABLE.delete(db);
            SignOfflineDaoHelper.SignOfflineDBInfo.TABLE.delete(db);
            DirectMessageLionHelper.DirectMessageLionDBInfo.TABLE.delete(db);
            WorkDataHelper.WorkDBInfo.TABLE.delete(db);
            DirectMessageHelper.DirectMessageDBInfo.TABLE.delete(db);
            AttachmentDaoHelper.AttachmentDBInfo.TABLE.delete(db);
            TagDataHelper.TagDBInfo.TABLE.delete(db);
            VoteDaoHelper.VoteDBInfo.TABLE.delete(db);
            VoteItemDaoHelper.VoteItemDBInfo.TABLE.delete(db);
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.delete(db);
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.delete(db);
            UserInfoDaoHelper.UserInfoDB.TABLE.delete(db);
            InboxDataHelper.InboxDBInfo.TABLE.delete(db);
            AppContentDaoHelper.AppContentDBInfo.TABLE.delete(db);
            XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.delete(db);
            MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.delete(db);
        }

        private void createTable(SQLiteDatabase db) {
            GroupsDataHelper.GroupsDBInfo.TABLE.create(db);
            StatusDataHelper.StatusDBInfo.TABLE.create(db);
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE.create(db);
            UserDataHelper.UserDBInfo.TABLE.create(db);
            TopicDaoHelper.TopicDBInfo.TABLE.create(db);
            StatusDraftHelper.DraftDBInfo.TABLE.create(db);
            NetworkDaoHelper.NetworkDBInfo.TABLE.create(db);
            SignDaoHelper.SignDBInfo.TABLE.create(db);
            SignOfflineDaoHelper.SignOfflineDBInfo.TABLE.create(db);
            LoginUserDaoHelper.LoginUserDBInfo.TABLE.create(db);
            DirectMessageLionHelper.DirectMessageLionDBInfo.TABLE.create(db);
            WorkDataHelper.WorkDBInfo.TABLE.create(db);
            DirectMessageHelper.DirectMessageDBInfo.TABLE.create(db);
            LocalDocumentsDaoHelper.DocumentDBInfo.TABLE.create(db);
            AttachmentDaoHelper.AttachmentDBInfo.TABLE.create(db);
            TagDataHelper.TagDBInfo.TABLE.create(db);
            VoteDaoHelper.VoteDBInfo.TABLE.create(db);
            VoteItemDaoHelper.VoteItemDBInfo.TABLE.create(db);
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.create(db);
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.create(db);
            UserInfoDaoHelper.UserInfoDB.TABLE.create(db);
            InboxDataHelper.InboxDBInfo.TABLE.create(db);
            AppContentDaoHelper.AppContentDBInfo.TABLE.create(db);
            XTAppChooseDaoHelper.PortalModelDBInfo.TABLE.create(db);
            XTAppRecommendDaoHelper.RecommendPortalModelDBInfo.TABLE.create(db);
            XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.create(db);
            MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.create(db);
            EmotionDataHelper.EmotionDBInfo.TABLE.create(db);
        }

        /**
         * Lists the same 28 tables as createTable so that an upgraded install ends with the same
         * table set as a fresh one. A table added only to createTable would never appear on
         * devices that already have the file.
         */
        private void updateTable(SQLiteDatabase db) {
            GroupsDataHelper.GroupsDBInfo.TABLE.createOrUpdate(db);
            StatusDataHelper.StatusDBInfo.TABLE.createOrUpdate(db);
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE.createOrUpdate(db);
            UserDataHelper.UserDBInfo.TABLE.createOrUpdate(db);
            TopicDaoHelper.TopicDBInfo.TABLE.createOrUpdate(db);
            StatusDraftHelper.DraftDBInfo.TABLE.createOrUpdate(db);
            NetworkDaoHelper.NetworkDBInfo.TABLE.createOrUpdate(db);
            SignDaoHelper.SignDBInfo.TABLE.createOrUpdate(db);
            SignOfflineDaoHelper.SignOfflineDBInfo.TABLE.createOrUpdate(db);
            LoginUserDaoHelper.LoginUserDBInfo.TABLE.createOrUpdate(db);
            DirectMessageLionHelper.DirectMessageLionDBInfo.TABLE.createOrUpdate(db);
            WorkDataHelper.WorkDBInfo.TABLE.createOrUpdate(db);
            DirectMessageHelper.DirectMessageDBInfo.TABLE.createOrUpdate(db);
            LocalDocumentsDaoHelper.DocumentDBInfo.TABLE.createOrUpdate(db);
            AttachmentDaoHelper.AttachmentDBInfo.TABLE.createOrUpdate(db);
            TagDataHelper.TagDBInfo.TABLE.createOrUpdate(db);
            VoteDaoHelper.VoteDBInfo.TABLE.createOrUpdate(db);
            VoteItemDaoHelper.VoteItemDBInfo.TABLE.createOrUpdate(db);
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE.createOrUpdate(db);
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE.createOrUpdate(db);
            UserInfoDaoHelper.UserInfoDB.TABLE.createOrUpdate(db);
            InboxDataHelper.InboxDBInfo.TABLE.createOrUpdate(db);
            AppContentDaoHelper.AppContentDBInfo.TABLE.createOrUpdate(db);
            XTAppChooseDaoHelper.PortalModelDBInfo.TABLE.createOrUpdate(db);
            XTAppRecommendDaoHelper.RecommendPortalModelDBInfo.TABLE.createOrUpdate(db);
            XTDepartmentDaoHelper.DepartmentModelDBInfo.TABLE.createOrUpdate(db);
            MyFileRecentDaoHelper.MyFileRecentDBInfo.TABLE.createOrUpdate(db);
            EmotionDataHelper.EmotionDBInfo.TABLE.createOrUpdate(db);
        }
    }

    /**
     * Returns this helper's database when Group.isExtGroupByGroupId is true for the id, otherwise
     * the StoreManager database. ifWrite picks the writable or the read-only handle in either
     * branch. For example, ifWrite false with an id that is not an ext group yields
     * StoreManager.getInstance().getReadOnlyDb().
     */
    public static SQLiteDatabase getCurrentDBByGroupId(String groupId,
            boolean ifWrite) {
        SQLiteDatabase db;
        if (Group.isExtGroupByGroupId(groupId)) {
            db = ifWrite ? getDBHelper().getWritableDatabase()
                    : getDBHelper().getReadableDatabase();
        } else {
            db = ifWrite ? StoreManager.db() : StoreManager.getInstance()
                    .getReadOnlyDb();
        }
        return db;
    }

}
