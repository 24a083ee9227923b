/*
 * Caches a mapping from a tag id to a calendar id in its own SQLite table, indexed by tagId. It
 * offers an upsert, a lookup, a delete by tag, and a trim of rows past a given count.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;

public class TagRingCacheItem extends Store {
	
	
	
	private static final long serialVersionUID = 1L;

	public static final TagRingCacheItem DUMY = new TagRingCacheItem();

	@Override
    public String getCreateSQL() {
        String sql = "CREATE TABLE TagRingCacheItem (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "tagId VARCHAR ," +
                "calendarId VARCHAR " +
                ")";
        return sql;
    }

    public String getPostCreatSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE INDEX TagRingCacheItemGI ON TagRingCacheItem (tagId);");
        return sql.toString();
    }
    
    /**
     * Updates the rows with this tagId and inserts one when none matched. The result is either the
     * number of updated rows or, after an insert, the new row id cast to int, which is -1 if the
     * insert fails.
     */
    public static int update(String tagId, String calendarId) {

    	int row;
        ContentValues values = new ContentValues();
        values.put("tagId", tagId);
        values.put("calendarId", calendarId);
        row = StoreManager.db().update(TagRingCacheItem.class.getSimpleName(), values, "tagId=?", new String[]{tagId});
        if (row <= 0) {
        	row = (int) StoreManager.db().insert(TagRingCacheItem.class.getSimpleName(), "", values);
        }
        return row;
    }
    
    /**
     * Returns the calendarId of the first row with this tagId, or null when there is none.
     */
    public static String getCalendarIdByTagId(String tagId) {
    	String result = null;
    	Cursor cur = StoreManager.db().query(TagRingCacheItem.class.getSimpleName()
    				, null, "tagId=?", new String[]{tagId}, null, null, null);
    	if (cur != null) {
    		if (cur.moveToFirst()) {
    			result = cur.getString(cur.getColumnIndex("calendarId"));
    		}
    		cur.close();
    	}
    	return result;
    }
    
    public static void deleteByTagId(String tagId) {
    	StoreManager.db().delete(TagRingCacheItem.class.getSimpleName(), "tagId=?", new String[]{tagId});
    }
    
    /**
     * Takes the first count _id values from the query grouped by tagId. Only if exactly count
     * values came back does it delete every row whose _id is greater than the last of them. It
     * returns the number of deleted rows, or 0 otherwise. For example, count 3 with ids 1, 2 and 5
     * deletes all rows after _id 5.
     */
    public static int deleteMore(int count) {
    	if (count < 1) {
    		return 0;
    	}
    	int result = 0;
    	String _idMax = null;
    	String sql = "select _id from TagRingCacheItem " +
    			"group by tagId " +
    			"order by _id asc " +
    			"limit " + count;
    	Cursor cursor = StoreManager.db().rawQuery(sql, null);
   		if (cursor != null) {
   			if (cursor.getCount() == count) {
   	   			if (cursor.moveToLast()) {
   	   				_idMax = cursor.getString(0);
   	   			}
   	   		}
   			cursor.close();
   		}
   		if (_idMax != null) {
   			result = StoreManager.db().delete(TagRingCacheItem.class.getSimpleName(), "_id>?", new String[]{_idMax});
   		}
   		return result;
    }
    
}
