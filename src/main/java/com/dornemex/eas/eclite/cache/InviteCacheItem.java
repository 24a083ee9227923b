/*
 * Remembers, per personId, whether that person has been invited. insertOrUpdate writes the flag
 * with an update first and an insert only when no row was updated. isInvited reads it back and
 * returns false for a missing row, a null cursor or a read error.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

/**
 * Description: 邀请列表缓存<br>
 */
public class InviteCacheItem extends Store {


	private static final long serialVersionUID = 1L;
	
	public static final InviteCacheItem DUMY = new InviteCacheItem();
	
	@Override
	public String getCreateSQL() {
		// personId is the primary key, so there is at most one row per person.
		return "CREATE TABLE InviteCacheItem (personId VARCHAR PRIMARY KEY  NOT NULL , hasInvited BOOL)";
	}

	private static String[] selectors = new String[]{"personId","hasInvited"};
	
	public static void insertOrUpdate(String personID,boolean hasInvited){
		
		ContentValues values = new ContentValues();
		values.put("personId", personID);
		// Android binds the boolean as an integer, 1 for true and 0 for false, which isInvited
		// compares against 1.
		values.put("hasInvited", hasInvited);
		
		// update returns the number of rows changed; 0 means no row exists for this personId yet,
		// so the row is inserted instead.
		int updatedCount = StoreManager.getInstance().getDb().update("InviteCacheItem", values, "personId=?", new String[] { personID });
		if (updatedCount == 0) {
			values.put("personId", personID);
			StoreManager.getInstance().getDb().insert("InviteCacheItem", "", values);
		}

	}
	
	/**
	 * 检查缓存中personID是否已被邀请
	 */
	public static boolean isInvited(String personID) {
		Cursor cursor = null ;
		boolean isInvited = false;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("InviteCacheItem",selectors , "personId=?", new String[] { personID }, null, null, null);

		if(cursor==null){
			return isInvited;
		}
		cursor.moveToFirst();
		final int numRows = cursor.getCount();
		if(numRows == 0){
			return isInvited;
		}
		// Only a stored value of exactly 1 counts as invited; 0 or any other number gives false.
		int hasInvited = cursor.getInt(cursor.getColumnIndex("hasInvited"));
		
		if(hasInvited == 1){
			isInvited = true;
		}else{
			isInvited = false;
		}
			
		} catch (Exception e) {
			LogUtil.v("MsgCacheItem", e.getMessage(), e);
		}finally{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return isInvited;
	}
	
	
	
}
