/*
 * Stores Topic objects as JSON rows in the "topics" table. Each row is tagged with the inherited
 * mNetwork and the category passed to the constructor. getContentValues builds the rows that
 * bulkInsert passes to the inherited table insert. query, queryAll and deleteAll all filter on the
 * same network and category pair, so an instance sees only rows it could have written. deleteAll
 * skips the inherited helpers and deletes straight on the writable database while holding
 * MelvenixDbBuilder.DBLock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题的DaoHelper
 */
public class TopicDaoHelper extends BaseDao<Topic> {

    public TopicDaoHelper(String category) {
        super(category);
    }

    /**
     * id, network and category are the columns every read and delete here filters on, and json
     * holds the whole Topic. The same topic id saved under two categories therefore becomes two
     * separate rows.
     */
    private ContentValues getContentValues(Topic topic) {
        ContentValues values = new ContentValues();
        values.put("id", topic.getId());
        values.put("network", mNetwork);
        values.put("category", mCategory);
        values.put("json", topic.toJson());
        return values;
    }

    @Override
    public Topic query(String id) {
        Topic topic = null;
        Cursor cursor = query(TopicDBInfo.TABLE_NAME, null,
                "network=? AND category=? AND id= ?",
                new String[]{mNetwork, mCategory, id},
                null);
        // Only the first matching row is mapped; null is returned when no topic has this id in the
        // current network and category.
        if (cursor.moveToFirst()) {
            topic = Topic.fromCursor(cursor);
        }
        cursor.close();
        return topic;
    }

    public List<Topic> queryAll() {
        List<Topic> topics = new ArrayList<Topic>();
        Cursor cursor = query(TopicDBInfo.TABLE_NAME,
                null,
                "network=? AND category=?",
                new String[]{mNetwork, mCategory},
                null);
        // When nothing matches, the loop is skipped and an empty list is returned, not null.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                topics.add(Topic.fromCursor(cursor));
            }
        }
        cursor.close();
        return topics;
    }

    @Override
    public void bulkInsert(List<Topic> datas) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (Topic topic : datas) {
            ContentValues values = getContentValues(topic);
            contentValues.add(values);
        }

        // The array is sized to the list, so toArray fills this array and returns it rather than
        // allocating another.
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(TopicDBInfo.TABLE_NAME, contentValues.toArray(valueArray));
    }

    @Override
    public int deleteAll() {
        // The same lock guards the direct deletes in the other helpers of this package, so these
        // deletes never run at the same time. The result is the number of rows removed.
        synchronized (MelvenixDbBuilder.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper =
                    MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            int row = db.delete(
                    TopicDBInfo.TABLE_NAME,
                    "network=? AND category=?",
                    new String[]{mNetwork, mCategory});
            return row;
        }
    }

    public static final class TopicDBInfo implements KDBaseColumns {
        public static final String TABLE_NAME = "topics";

        public static final SQLiteTable TABLE = new KDSQLiteTable(
                TABLE_NAME
        );

        private TopicDBInfo() {
        }
    }

}
