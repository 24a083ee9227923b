/*
 * Caches public-account profiles in a SQLite table named PublicAccountCacheItem, one row per
 * personId, and maps rows to and from PersonDetail. Reads and writes go straight to the database
 * from StoreManager.getInstance().getDb() using explicit column names, while getCreateSQL and
 * getPostCreatSQL define the table and its unique index. insertOrUpdate also keeps the
 * canUnsubscribe value in PersonCacheItem in step, inside one transaction. The menu column holds a
 * JSON array string that is parsed into XtMenu objects whenever a row is read.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import org.json.JSONArray;

public class PublicAccountCacheItem extends Store {
	private static final long serialVersionUID = 1L;
    public static final PublicAccountCacheItem DUMY = new PublicAccountCacheItem();
	/**
	 * Columns fetched by getPersonDetail(String); the cursor reader looks them up by name, so
	 * their order does not matter, but every column it reads must be listed.
	 */
	private static String[] selectors = new String[]{"id","personId","name","photoId","photoUrl","hasOpened","subscribe"
													,"manager","fold","reply","canUnsubscribe","menu","state","note","share"};

	/**
	 * Reads the row the cursor is currently on, so the caller must have positioned it first.
	 */
	private static PersonDetail getPersonDetail(Cursor cursor)
	{
		int k;
		PersonDetail rtn = new PersonDetail();
		rtn.id = cursor.getString(cursor.getColumnIndex("personId"));
		rtn.name = cursor.getString(cursor.getColumnIndex("name"));
		rtn.photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
		rtn.photoId = cursor.getString(cursor.getColumnIndex("photoId"));
		rtn.hasOpened = cursor.getInt(cursor.getColumnIndex("hasOpened"));
		rtn.subscribe = cursor.getInt(cursor.getColumnIndex("subscribe"));
		rtn.share = cursor.getInt(cursor.getColumnIndex("share"));
		rtn.fold = cursor.getInt(cursor.getColumnIndex("fold"));
		rtn.manager = cursor.getInt(cursor.getColumnIndex("manager"));
		rtn.reply = cursor.getInt(cursor.getColumnIndex("reply"));
		rtn.canUnsubscribe = cursor.getInt(cursor.getColumnIndex("canUnsubscribe"));
		rtn.note = cursor.getString(cursor.getColumnIndex("note"));
		rtn.menuStr = cursor.getString(cursor.getColumnIndex("menu"));
		rtn.state = cursor.getInt(cursor.getColumnIndex("state"));

		try {
			// A null or empty menu string skips parsing; malformed JSON is silently ignored,
			// leaving whatever entries were parsed before the error while menuStr keeps the raw
			// text.
			if(rtn.menuStr!=null && !"".equals(rtn.menuStr)){
				JSONArray jsonArr = new JSONArray(rtn.menuStr);
				for(k = 0 ; k<jsonArr.length();k++){
					rtn.menu.add(XtMenu.parse(jsonArr.getJSONObject(k)));
				}
			}
		}catch(Exception e) {
		}
		return rtn;
	}

	/**
	 * Returns null when no row has this personId or the query throws; the cursor is always closed
	 * in finally.
	 */
	public static PersonDetail getPersonDetail(String personid)
	{
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb().query("PublicAccountCacheItem"
					, selectors, "personId=?", new String[]{personid}, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		}catch(Exception e) {
			LogUtil.v("PublicAccountCacheItem",e.getMessage(),e);
		}finally {
			if(cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
		}
		return rtn;
	}

    /**
     * Updates by personId and inserts only when the update changed no rows; the same is done for
     * PersonCacheItem, which is updated with canUnsubscribe alone but, when missing, gets the full
     * public-account values.
     */
    public static void insertOrUpdate(PersonDetail p){
		try {
			ContentValues values = new ContentValues();
			ContentValues values_ = new ContentValues();
			values.put("personId",StringUtils.emptyIfNull(p.id));
			values.put("name",StringUtils.emptyIfNull(p.name));
			values.put("photoId",StringUtils.emptyIfNull(p.photoId));
			values.put("photoUrl",StringUtils.emptyIfNull(p.photoUrl));
			values.put("hasOpened",p.hasOpened);
			values.put("menu",StringUtils.emptyIfNull(p.menuStr));
			values.put("state",p.state);
			values.put("note",StringUtils.emptyIfNull(p.note));
			values.put("subscribe",p.subscribe);
			values.put("share",p.share);
			values.put("fold",p.fold);
			values.put("manager",p.manager);
			values.put("reply",p.reply);
			values.put("canUnsubscribe",p.canUnsubscribe);
			values_.put("canUnsubscribe",p.canUnsubscribe);
			// Both tables change together: if anything throws, setTransactionSuccessful is skipped
			// and endTransaction in finally rolls everything back.
			StoreManager.getInstance().getDb().beginTransaction();
			int updatedCount = StoreManager.getInstance().getDb().update("PublicAccountCacheItem",
				values, "personId=?", new String[]{p.id});
			int updateCount_ = StoreManager.getInstance().getDb().update("PersonCacheItem",
					values_, "personId=?", new String[]{p.id});
			if(updateCount_==0){
				StoreManager.getInstance().getDb().insert("PersonCacheItem","",values);
			}
			if(updatedCount == 0) {
				// Replaces the empty-if-null personId set above with p.id unchanged, just for the
				// PublicAccountCacheItem insert; the PersonCacheItem insert has already run with
				// the earlier value.
				values.put("personId",p.id);
				StoreManager.getInstance().getDb().insert("PublicAccountCacheItem",
					"", values);
			}
			StoreManager.getInstance().getDb().setTransactionSuccessful();
		}catch(Exception e){
			LogUtil.e("PublicAccountCacheItem-->insertOrUpdate-->PersonDetail",""+e.getMessage());
		}finally {
			StoreManager.getInstance().getDb().endTransaction();
		}
    }

    /**
     * Writes the same columns as insertOrUpdate but never inserts, so a missing personId changes
     * nothing; there is no try/catch here, so database errors reach the caller.
     */
    public static void update(PersonDetail p){
		ContentValues values = new ContentValues();
		values.put("personId",StringUtils.emptyIfNull(p.id));
		values.put("name",StringUtils.emptyIfNull(p.name));
		values.put("photoId",StringUtils.emptyIfNull(p.photoId));
		values.put("photoUrl",StringUtils.emptyIfNull(p.photoUrl));
		values.put("hasOpened",p.hasOpened);
		values.put("menu",StringUtils.emptyIfNull(p.menuStr));
		values.put("state",p.state);
		values.put("note",StringUtils.emptyIfNull(p.note));
		values.put("subscribe",p.subscribe);
		values.put("share",p.share);
		values.put("fold",p.fold);
		values.put("manager",p.manager);
		values.put("reply",p.reply);
		values.put("canUnsubscribe",p.canUnsubscribe);
		StoreManager.getInstance().getDb().update("PublicAccountCacheItem",
				values, "personId=?", new String[]{p.id});
    }

    /**
     * Changes only the subscribe column, with both values bound as SQL arguments.
     */
    public static void changeSubscribe(PersonDetail p){
		LogUtil.e("xkl",p.subscribe+"==="+p.id);
		StoreManager.getInstance().getDb().execSQL(
				"update PublicAccountCacheItem set subscribe=? where personId=?",
				new Object[]{p.subscribe,
						p.id });
    }

    public static void deleteAll(){
    	try {
			StoreManager.deleteAll(DUMY);
		}catch(Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Columns left out of an insert take these defaults: share and subscribe 1; fold, reply,
     * canUnsubscribe and manager 0.
     */
    @Override
    public String getCreateSQL() {
    	return "CREATE TABLE " + "PublicAccountCacheItem" + " ("
    	+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT , "
    	+ "personId" + " VARCHAR NOT NULL , "

    	+ "name" + " VARCHAR ,"
    	+ "share" + " INTEGER NOT NULL DEFAULT 1 ,"
    	+ "photoId" + " VARCHAR ,"
    	+ "photoUrl" + " VARCHAR ,"
    	+ "hasOpened" + " INTEGER ,"
    	+ "subscribe" + " INTEGER NOT NULL DEFAULT 1 ,"
    	+ "fold" + " INTEGER NOT NULL DEFAULT 0 ,"
    	+ "reply" + " INTEGER NOT NULL DEFAULT 0 ,"
    	+ "canUnsubscribe" + " INTEGER NOT NULL DEFAULT 0 ,"
    	+ "menu" + " VARCHAR ,"
    	+ "state" + " INTEGER,"
    	+"manager"+" INTEGER NOT NULL DEFAULT 0 ,"
    	+ "note" + " VARCHAR)";
    }
    /**
     * SQLite column names are case-insensitive, so this indexes personId; the unique constraint
     * keeps the update-then-insert pattern to one row per person.
     */
    @Override
    public String getPostCreatSQL() {
		return  "CREATE UNIQUE INDEX PublicAccountCacheItemPID on PublicAccountCacheItem (personid)";
    }
}
