/*
 * Stores unsent message drafts per chat session. insert adds a row, delMessage removes all rows
 * for a session, getByDrafts loads every draft into a map keyed by sessionId, and
 * getByDraftsBySessionId loads one session's draft. insert does not remove older rows, so a
 * session has a single draft only if delMessage runs before insert.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.DraftBean;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class DraftCacheItem extends Store  {
	private static final long serialVersionUID = 1L;

	public static final DraftCacheItem DUMY = new DraftCacheItem();

	@Override
	public String getCreateSQL() {
		// storeTime is kept as text exactly as DraftBean holds it.
		return "CREATE TABLE DraftCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , sessionId VARCHAR NOT NULL , content VARCHAR , storeTime VARCHAR)";
	}

	public static void insert(DraftBean draftBean) {
		final ContentValues values = new ContentValues();
		values.put("sessionId", draftBean.sessionId);
		values.put("content", draftBean.content);
		values.put("storeTime", draftBean.storeTime);
		StoreManager.getInstance().getDb().insert("DraftCacheItem", "", values);
	}
	
	public static void delMessage(String sessionId) {
		// Bound argument deletes every row of the session; execSQL reports no row count.
		StoreManager.db().execSQL("DELETE FROM DraftCacheItem WHERE sessionId=?", new Object[] { sessionId });
	}
	
	
	public static Map<String, DraftBean> getByDrafts(){
		Cursor cursor = null;
		Map<String, DraftBean> rtn=new HashMap<String, DraftBean>();
		try {
			cursor = StoreManager.getInstance().getDb().query("DraftCacheItem", null, null, null, null, null, null);
			cursor.moveToFirst();
			final int numRows = cursor.getCount();
			for (int i = 0; i < numRows; i++) {
				DraftBean bean=new DraftBean();
				bean.sessionId=cursor.getString(cursor.getColumnIndexOrThrow("sessionId"));
				bean.content=cursor.getString(cursor.getColumnIndexOrThrow("content"));
				bean.storeTime=cursor.getString(cursor.getColumnIndexOrThrow("storeTime"));
				// A later row with the same sessionId overwrites the earlier one in the map; the
				// query has no ORDER BY, so the SQL does not fix which row wins.
				rtn.put(bean.sessionId, bean);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			
			LogUtil.v("DraftCacheItem","getByDrafts:" + e.getMessage(), e);
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Never null; a query or read error is logged and the map holds the drafts read up to that
		// point.
		return rtn;
	}
	
	public static DraftBean getByDraftsBySessionId(final String sessionId){
		Cursor cursor = null;
		// A new DraftBean is returned even when no row matches or the read fails, so callers get a
		// bean with its default fields instead of null.
		DraftBean bean=new DraftBean();	
		try {
			cursor = StoreManager.getInstance().getDb().query("DraftCacheItem", null, "sessionId=?", new String[]{sessionId}, null, null, null);
			cursor.moveToFirst();
			// Only the first matching row is read when several exist.
			if(cursor!=null&&cursor.getCount()>0){
				bean.sessionId=cursor.getString(cursor.getColumnIndexOrThrow("sessionId"));
				bean.content=cursor.getString(cursor.getColumnIndexOrThrow("content"));
				bean.storeTime=cursor.getString(cursor.getColumnIndexOrThrow("storeTime"));	
			}
		} catch (Exception e) {
			LogUtil.v("DraftCacheItem","getByDrafts:" + e.getMessage(), e);
		}finally{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return bean;
	}
}
