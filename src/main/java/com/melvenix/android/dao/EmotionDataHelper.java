/*
 * Stores emotion entries for users in the Emotion table through the provider at
 * MelvenixProvider.EMOTION_CONTENT_URI. It converts EmotionDBEntity objects to ContentValues for
 * writes and rebuilds them from cursor rows on reads. Most reads are scoped to the signed-in user
 * from Me, the emotion pack and sometimes the emoji id, while getEmotionPackList runs raw SQL for
 * a user id the caller passes. Update and delete identify a row by the triple of user id, emoji id
 * and pack. Public writes, except deleteAll, call notifyChange on the content URI when rows
 * changed so observers reload.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.EmotionDBEntity;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EmotionDataHelper extends AbstractDataHelper<EmotionDBEntity> {

    /**
     * Taken from the constructor's context and used only to send notifyChange after writes that
     * changed rows.
     */
    private ContentResolver mContentResolver;

    /**
     * Column names and schema for the Emotion table; the Java constants type and time map to the
     * stored column names emotionType and lastTime.
     */
    public static final class EmotionDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "Emotion";

        public static final String emotionPack = "emotionPack";
        public static final String userId = "userId";
        public static final String type = "emotionType";
        public static final String emojiId = "emojiId";
        public static final String time = "lastTime";
        public static final String sThumbnailId = "sThumbnailId";
        public static final String dThumbnailId = "dThumbnailId";

        public static final String TYPE_EMOTION_STATIC = "1";
        public static final String TYPE_EMOTION_DYNAMIC = "2";

        /**
         * Columns are declared in this order; type is the only INTEGER column, which matches
         * convertContentValue putting type as an int.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(emotionPack, Column.DataType.TEXT)
                .addColumn(userId, Column.DataType.TEXT)
                .addColumn(type, Column.DataType.INTEGER)
                .addColumn(emojiId, Column.DataType.TEXT)
                .addColumn(time, Column.DataType.TEXT)
                .addColumn(sThumbnailId, Column.DataType.TEXT)
                .addColumn(dThumbnailId, Column.DataType.TEXT);

        private EmotionDBInfo() {
        }
    }

    public EmotionDataHelper(Context context) {
        super(context);
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.EMOTION_CONTENT_URI;
    }

    /**
     * Returns null, so this helper offers no loader.
     */
    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    /**
     * Returns null for any id; reads go through queryAllByEmotionPack and the other pack queries.
     */
    @Override
    public EmotionDBEntity query(String userid) {
        return null;
    }

    /**
     * The user id comes from Me.get() rather than a parameter, so results are always those of the
     * signed-in user. A null cursor yields an empty list, and orderBy passes straight to the
     * provider query. Each column is located by name with getColumnIndex, so the table's column
     * order does not matter.
     */
    public List<EmotionDBEntity> queryAllByEmotionPack(String emotionPack, String orderBy) {
        List<EmotionDBEntity> emotionDBEntityList = new ArrayList<EmotionDBEntity>();
        String[] selectionArgs = null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(EmotionDBInfo.userId).append(" = ? ");
        stringBuilder.append(" and ").append(EmotionDBInfo.emotionPack).append(
                " = ? ");
        selectionArgs = new String[] { Me.get().getUserId(), emotionPack };
        Cursor cursor = super.query(null, stringBuilder.toString(),
                selectionArgs, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                EmotionDBEntity entity = new EmotionDBEntity();
                entity.setEmotionPack(cursor.getString(cursor
                        .getColumnIndex(EmotionDBInfo.emotionPack)));
                entity.setUserId(cursor.getString(cursor
                        .getColumnIndex(EmotionDBInfo.userId)));
                entity.setType(cursor.getInt(cursor
                        .getColumnIndex(EmotionDBInfo.type)));
                entity.setEmotionId(cursor.getString(cursor
                        .getColumnIndex(EmotionDBInfo.emojiId)));
                entity.setTime(cursor.getString(cursor
                        .getColumnIndex(EmotionDBInfo.time)));
                entity.setStaticThumbnailId(cursor.getString(cursor
                        .getColumnIndex(EmotionDBInfo.sThumbnailId)));
                entity.setDynmicThumbnailId(cursor.getString(cursor
                        .getColumnIndex(EmotionDBInfo.dThumbnailId)));
                emotionDBEntityList.add(entity);
            }
            cursor.close();
        }
        return emotionDBEntityList;
    }

    /**
     * Runs the same selection as queryAllByEmotionPack but reads only the cursor's row count, so
     * orderBy has no effect on the result; a null cursor gives 0.
     */
    public int queryCountByEmotionPack(String emotionPack, String orderBy) {
        List<EmotionDBEntity> emotionDBEntityList = new ArrayList<EmotionDBEntity>();
        String[] selectionArgs = null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(EmotionDBInfo.userId).append(" = ? ");
        stringBuilder.append(" and ").append(EmotionDBInfo.emotionPack).append(
                " = ? ");
        selectionArgs = new String[] { Me.get().getUserId(), emotionPack };
        Cursor cursor = super.query(null, stringBuilder.toString(),
                selectionArgs, orderBy);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Adds emojiId to the user and pack selection, so it answers whether this exact emoji is
     * stored in the pack for the signed-in user; a null cursor counts as absent.
     */
    public boolean queryEmotionExistByPack(String emotionId, String emotionPack, String orderBy) {
        List<EmotionDBEntity> emotionDBEntityList = new ArrayList<EmotionDBEntity>();
        String[] selectionArgs = null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(EmotionDBInfo.userId).append(" = ? ");
        stringBuilder.append(" and ").append(EmotionDBInfo.emotionPack).append(
                " = ? ");
        stringBuilder.append(" and ").append(EmotionDBInfo.emojiId).append(
                " = ? ");
        selectionArgs = new String[] { Me.get().getUserId(), emotionPack, emotionId };
        Cursor cursor = super.query(null, stringBuilder.toString(),
                selectionArgs, orderBy);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Unlike the other reads this goes straight to the readable database with rawQuery, bypassing
     * the provider, and takes the user id as a parameter. DISTINCT returns each pack name once,
     * e.g. rows for packs A, A and B give [A, B].
     */
    public List<String> getEmotionPackList(String userId) {
        List<String> emotionPackList = new ArrayList<String>();
        SQLiteDatabase db = MelvenixDbBuilder.getDBHelper()
                .getReadableDatabase();
        String sql = "SELECT DISTINCT " + EmotionDBInfo.emotionPack + " FROM "
                + EmotionDBInfo.TABLE + " WHERE " + EmotionDBInfo.userId + " = ?";
        // a null user id matches no rows
        Cursor cursor = userId == null ? null : db.rawQuery(sql, new String[] { userId });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String pack = cursor.getString(cursor.getColumnIndex(EmotionDBInfo.emotionPack));
                emotionPackList.add(pack);
            }
            cursor.close();
        }
        return emotionPackList;
    }

    /**
     * A null or empty list does nothing. Entities are converted in list order, and notifyChange
     * fires once, only when the provider reports at least one inserted row.
     */
    @Override
    public void bulkInsert(List<EmotionDBEntity> contactList) {
        if (contactList != null && contactList.size() > 0) {
            ContentValues[] contentValues = new ContentValues[contactList.size()];
            for (int i = 0; i < contactList.size(); i++) {
                ContentValues value = convertContentValue(contactList.get(i));
                contentValues[i] = value;
            }
            int count = super.bulkInsert(contentValues);
            if (count > 0) {
                mContentResolver.notifyChange(getContentUri(), null);
            }
        }
    }

    /**
     * A null returned URI is treated as a failed insert and skips the notification.
     */
    public Uri insert(EmotionDBEntity entity) {
        ContentValues contentValue = convertContentValue(entity);
        Uri newUri = super.insert(contentValue);
        if (newUri != null) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return newUri;
    }

    /**
     * Tries update for every entity first, collects those that matched no row, then inserts them
     * in one bulkInsert; the result is rows updated plus rows inserted. For example, 3 entities of
     * which 2 are stored with one row each give 1 + 1 from updates and 1 from the insert, total 3.
     * Because every update runs before any insert, a new key listed twice is inserted twice.
     * update already notifies on each success, so observers may see several changes before the
     * final one.
     */
    public int insertOrUpdate(List<EmotionDBEntity> entityList) {
        int count = 0;
        List<EmotionDBEntity> needInsertedEntityList = new ArrayList<EmotionDBEntity>();
        for (EmotionDBEntity entity : entityList) {
            int updateResult = update(entity);
            if (updateResult > 0) {
                count += updateResult;
            } else {
                needInsertedEntityList.add(entity);
            }
        }
        if (needInsertedEntityList.size() > 0) {
            ContentValues[] contentValues = new ContentValues[needInsertedEntityList
                    .size()];
            for (int i = 0; i < needInsertedEntityList.size(); i++) {
                ContentValues value = convertContentValue(needInsertedEntityList
                        .get(i));
                contentValues[i] = value;
            }
            int bulkInsertResult = super.bulkInsert(contentValues);
            count += bulkInsertResult;
        }
        if (count > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return count;
    }

    /**
     * Removes every row of the table for all users directly on the writable database under
     * MelvenixDbBuilder.DBLock, bypassing the provider, and sends no notifyChange.
     */
    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            int result = MelvenixDbBuilder.getDBHelper().getWritableDatabase()
                    .delete(EmotionDBInfo.TABLE_NAME, null, null);
            return result;
        }
    }

    /**
     * Returns 0 and deletes nothing.
     */
    @Override
    public int deleteMore(int number) {
        return 0;
    }

    /**
     * Matches the row by the entity's own user id, emoji id and pack rather than by Me, and
     * rewrites all seven columns from convertContentValue.
     */
    @Override
    public int update(EmotionDBEntity data) {
        ContentValues contentValue = convertContentValue(data);
        String whereArgs = new StringBuilder().append(EmotionDBInfo.userId)
                .append(" = ? ").append(" and ").append(EmotionDBInfo.emojiId)
                .append(" = ? ").append(" and ")
                .append(EmotionDBInfo.emotionPack).append(" = ? ").toString();
        String[] selectionArgs = new String[] { data.getUserId(), data.getEmotionId(), data.getEmotionPack() };
        int result = super.update(contentValue, whereArgs, selectionArgs);
        if (result > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return result;
    }

    private String appendWhere(String... where) {
        if (where == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < where.length; i++) {
            stringBuilder.append(where[i]).append(" = ?");
            if (i < where.length - 1) {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Deletes by the user, emoji and pack triple and notifies only when at least one row was
     * removed.
     */
    @Override
    public int delelteItem(EmotionDBEntity entity) {
        int result = delete(entity);
        if (result > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return result;
    }

    /**
     * Sums the rows each entity's delete removed and notifies once at the end, e.g. three entities
     * removing 1, 0 and 1 rows give 2 and a single notification.
     */
    public int deleteItem(List<EmotionDBEntity> emotionDBEntities) {
        int result = 0;
        for (int i = 0; i < emotionDBEntities.size(); i++) {
            result += delete(emotionDBEntities.get(i));
        }
        if (result > 0) {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return result;
    }

    /**
     * Shared by both delete entry points and never notifies, leaving that to the callers so a list
     * delete sends one notification.
     */
    private int delete(EmotionDBEntity entity) {
        String whereArgs = new StringBuilder().append(EmotionDBInfo.userId)
                .append(" = ? ").append(" and ").append(EmotionDBInfo.emojiId)
                .append(" = ? ").append(" and ")
                .append(EmotionDBInfo.emotionPack).append(" = ? ").toString();
        String[] selectionArgs = new String[] { entity.getUserId(), entity.getEmotionId(), entity.getEmotionPack() };
        int result = super.delete(whereArgs, selectionArgs);
        return result;
    }

    /**
     * Fills all seven columns: the entity's emotion id goes into emojiId, its time into lastTime
     * and the two thumbnail ids into sThumbnailId and dThumbnailId. Every text field passes
     * through StringUtils.emptyIfNull before it is put.
     */
    public ContentValues convertContentValue(EmotionDBEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put(EmotionDBInfo.emotionPack, StringUtils.emptyIfNull(entity.getEmotionPack()));
        cv.put(EmotionDBInfo.userId, StringUtils.emptyIfNull(entity.getUserId()));
        cv.put(EmotionDBInfo.type, entity.getType());
        cv.put(EmotionDBInfo.emojiId, StringUtils.emptyIfNull(entity.getEmotionId()));
        cv.put(EmotionDBInfo.time, StringUtils.emptyIfNull(entity.getTime()));
        cv.put(EmotionDBInfo.sThumbnailId, StringUtils.emptyIfNull(entity.getStaticThumbnailId()));
        cv.put(EmotionDBInfo.dThumbnailId, StringUtils.emptyIfNull(entity.getDynmicThumbnailId()));
        return cv;
    }
}
