/*
 * Reads and writes the PersonCacheItem SQLite table that caches people, converting between its
 * rows and PersonDetail objects. Every read gets the database from StoreManager, walks a Cursor
 * from its first row, and passes each row to getPersonDetail(Cursor). That method also loads the
 * person's contacts and departments from ContactTypeCacheItem and DepartmentTypeCacheItem. Writes
 * build ContentValues from a PersonDetail and run an update keyed on personId, inserting only when
 * no row changed. The bulk writers stop early once DfineAction.insertEnable is false. Most readers
 * catch exceptions, log them, and return an empty or partial list or null rather than throwing.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * 人员缓存表
 */
public class PersonCacheItem extends Store {
	
	private static final long serialVersionUID = 1L;

	public static final PersonCacheItem DUMY = new PersonCacheItem();

	/**
	 * Columns read by every query that feeds getPersonDetail(Cursor). Any column that method reads
	 * must be listed here, or getColumnIndex returns -1 for it. lastUseTime is selected but never
	 * read back into the PersonDetail.
	 */
	private static String[] selectors = new String[] { "id", "personId", "wbUserId", "name", "pinyin", "defaultPhone", "department",
		"jobTitle", "photoId", "photoUrl", "hasOpened", "lastUseTime", "subscribe", "fold", "reply", "canUnsubscribe", "menu", "state" ,"note",
		"manager", "share", "oid", "partnerType", "orgId" };
	
	
	/**
	 * Returns the row id of every row whose name contains word, ordered by name. It skips
	 * personIds starting with XT- or EXT_, and rows whose hasOpened is negative or NULL, since
	 * NULL>=0 is not true. The pattern wraps word in %, so "an" matches both "Dan" and "Anna"; a %
	 * or _ inside word also acts as a wildcard.
	 */
	public static List<Integer> getIdByName(String word) {
		List<Integer> rtn = new LinkedList<Integer>();
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb().query("PersonCacheItem", new String[]{"id"}, "hasOpened>=0 and personId not like 'XT-%' and personId not like 'EXT_%' " +
				     "and name like ?", new String[] { "%" + word + "%" }, null, null, "name asc");

			// On an empty result moveToFirst returns false, but the loop is bounded by getCount,
			// so it simply runs zero times.
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			for (int i = 0; i < numRows; ++i) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				rtn.add(id);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			// On any failure the ids gathered so far are returned instead of an error.
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return rtn;
	}
	
	/**
	 * Same shape as getIdByName, but matches defaultPhone as a substring with no filtering or
	 * ordering. For example, "138" matches any phone containing those digits, and rows come back
	 * in whatever order SQLite returns them.
	 */
	public static List<Integer> getIdByPhonenumber(String word) {
		List<Integer> rtn = new LinkedList<Integer>();
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb().query("PersonCacheItem", new String[]{"id"}, "defaultPhone like ?", new String[] { "%" + word + "%" }, null, null, null);

			cursor.moveToFirst();
			int numRows = cursor.getCount();
			for (int i = 0; i < numRows; ++i) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				rtn.add(id);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return rtn;
	}
	
	/**
	 * Maps local row ids to personId strings through Cache.getPerson, dropping ids it cannot
	 * resolve. Null or empty input returns null rather than an empty list, so callers must
	 * null-check.
	 */
	public static List<String> getPersonIdByPids(List<Integer> ids) {
		List<String> rtn = null;
		if(ids != null && !ids.isEmpty()){
			rtn = new ArrayList<String>();
			for(int id: ids){
				PersonDetail person = Cache.getPerson(id);
				if(person != null){
					rtn.add(person.id);
				}
			}
		}
		return rtn;
	}
	
	/**
	 * word is a raw WHERE clause with one ? placeholder bound to wordValue, e.g. "department=?"
	 * with "Sales". Only the row count is used, and any exception is logged and yields 0.
	 */
	public static int getByNameSize(String word, String wordValue) {
		int numRows = 0;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb().query("PersonCacheItem", new String[]{"personId"}, word, new String[] { wordValue }, null, null, null);

			cursor.moveToFirst();
			numRows = cursor.getCount();
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return numRows;
	}
	
	
	
	/**
	 * Same single-placeholder clause contract as getByNameSize, but every matching row becomes a
	 * full PersonDetail. That costs two extra lookups per row, for contacts and departments.
	 */
	public static List<PersonDetail> getByPerson(String word, String wordValue) {
		 
		List<PersonDetail> rtn = new LinkedList<PersonDetail>();
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb().query("PersonCacheItem", selectors, word, new String[] { wordValue }, null, null, null);

			cursor.moveToFirst();
			int numRows = cursor.getCount();
			for (int i = 0; i < numRows; ++i) {
				PersonDetail pd = getPersonDetail(cursor);
				rtn.add(pd);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	/**
	 * Returns the first row that matches the clause. It returns null when nothing matches or the
	 * query fails; further matches are ignored once the cursor is closed.
	 */
	public static PersonDetail getPersonDetail(String word, String wordValue) {
		 
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb().query("PersonCacheItem", selectors, word, new String[] { wordValue }, null, null, null);

			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if(numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	
	/**
	 * Builds a PersonDetail from the cursor's current row; the caller positions the cursor and
	 * closes it. The cursor must carry every column in selectors, which a select * over this table
	 * also does. It performs two more reads, for contacts and departments.
	 */
	public static PersonDetail getPersonDetail(Cursor cursor) {
		PersonDetail rtn = new PersonDetail();

		// 没有personId时回退到pid列
		rtn.id = cursor.getString(cursor.getColumnIndex("personId"));
		// pid is read only when the cursor really has that column. Without the >=0 check,
		// getColumnIndex's -1 would be used as a column index.
		if(rtn.id==null&&cursor.getColumnIndex("pid")>=0) {
			rtn.id= cursor.getString(cursor.getColumnIndex("pid"));
		}
		rtn.wbUserId=cursor.getString(cursor.getColumnIndex("wbUserId"));
		// name is never null in the result and has its outer whitespace removed, so a stored " Ann
		// " comes back as "Ann".
		rtn.name = StringUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("name"))).trim();
		rtn.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
		rtn.defaultPhone = cursor.getString(cursor.getColumnIndex("defaultPhone"));
		rtn.department = cursor.getString(cursor.getColumnIndex("department"));
		rtn.jobTitle = cursor.getString(cursor.getColumnIndex("jobTitle"));

		rtn.photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
		rtn.photoId = cursor.getString(cursor.getColumnIndex("photoId"));

		// getInt yields 0 for a NULL column, so nullable integers such as hasOpened and state read
		// back as 0 when unset.
		rtn.hasOpened = cursor.getInt(cursor.getColumnIndex("hasOpened"));
		rtn.subscribe = cursor.getInt(cursor.getColumnIndex("subscribe"));
		rtn.share = cursor.getInt(cursor.getColumnIndex("share"));
		rtn.fold = cursor.getInt(cursor.getColumnIndex("fold"));
		rtn.manager = cursor.getInt(cursor.getColumnIndex("manager"));
		rtn.reply = cursor.getInt(cursor.getColumnIndex("reply"));
		rtn.canUnsubscribe = cursor.getInt(cursor.getColumnIndex("canUnsubscribe"));
		rtn.note=cursor.getString(cursor.getColumnIndex("note"));
		rtn.menuStr = cursor.getString(cursor.getColumnIndex("menu"));
		// These lookups use rtn.id, which may come from the pid fallback or be null.
		rtn.contacts = ContactTypeCacheItem.loadContactsByPersonId(rtn.id);
		rtn.depts = DepartmentTypeCacheItem.loadDepartmentsByPersonId(rtn.id);
		
		rtn.oid = cursor.getString(cursor.getColumnIndex("oid"));
		
		rtn.orgId = cursor.getString(cursor.getColumnIndex("orgId"));
		rtn.partnerType = cursor.getInt(cursor.getColumnIndex("partnerType"));
		rtn.state = cursor.getInt(cursor.getColumnIndex("state"));
		
		// menuStr is kept raw, and menu is filled by parsing it as a JSON array of objects. Any
		// exception is swallowed, so menu keeps only the entries added before the failing one.
		try {
			if(rtn.menuStr != null && !"".equals(rtn.menuStr)){
				JSONArray jsonArr = new JSONArray(rtn.menuStr);
				for(int k=0; k<jsonArr.length(); k++){
					rtn.menu.add(XtMenu.parse(jsonArr.getJSONObject(k)));
				}
			}
		} catch(Exception e) {
			
		}

		return rtn;
	}

	/**
	 * 得到PersonDetail
	 * 
	 * @param id
	 */
	public static PersonDetail getPersonDetail(int id) {

		// Looks up by the autoincrement primary key. The int is turned into a string because
		// selection arguments are strings, e.g. 42 becomes "42".
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem", selectors, "id=?", new String[] { "" + id }, null, null, null);

			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}
	
	/**
	 * 通过wbUserId得到PersonDetail
	 */
	public static PersonDetail getPersonByWbUserId(String wbUserId){
		// A null wbUserId makes the argument bind throw; that is caught and logged, and null is
		// returned.
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance()
					.getDb()
					.query("PersonCacheItem", selectors, "wbUserId=?", new String[] { wbUserId },
							null, null, null);

			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	/**
	 * 根据personid获取到PersonDetail
	 * 
	 * @param personid
	 */
	public static PersonDetail getPersonDetail(String personid) {
		// A null personid returns at once, before it could be bound as a selection argument.
		if (personid == null)
			return null;

		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem", selectors, "personId=?", new String[] { personid }, null, null, null);

			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				// Contacts and departments are loaded again, keyed on the caller's personid. This
				// replaces the lists loaded from the id read out of the row.
				rtn.contacts = ContactTypeCacheItem.loadContactsByPersonId(personid);
				rtn.depts = DepartmentTypeCacheItem.loadDepartmentsByPersonId(personid);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return rtn;
	}

	
	/**
	 * 导入初始化数据
	 * 
	 * @param all
	 */
	public static void init(List<ContentValues> all) {
		// Null or empty input returns before any transaction is opened.
		if (all == null || all.size() == 0)
			return;
		// All rows are written in one transaction, so the batch commits only when
		// setTransactionSuccessful is reached. Otherwise endTransaction rolls back every row.
		StoreManager.getInstance().getDb().beginTransaction(); // 开始事务
		try {

		for (ContentValues v : all) {
			// If insertEnable turns false mid-batch, the return skips setTransactionSuccessful.
			// The finally block then rolls back every row written so far.
			if(DfineAction.insertEnable){
				// Each ContentValues must carry personId; without it startsWith throws, which
				// aborts and rolls back the whole batch.
				String personid = v.getAsString("personId");
				// XT-、EXT_开头的人员直接替换
				if (personid.startsWith("XT-") || personid.startsWith("EXT_")) {
					// replace deletes any row that clashes on the unique personId index and then
					// inserts. The old row's id is therefore not kept unless v supplies one,
					// whereas the update path below keeps the id.
					StoreManager.getInstance().getDb().replace("PersonCacheItem", null, v);
				} else {
					int updatedCount = StoreManager.getInstance()
							.getDb()
							.update("PersonCacheItem", v, "personId=?",
									new String[] { v.getAsString("personId") });
					// update returns the number of rows changed. 0 means no row had this personId,
					// so the values are inserted as a new row.
					if (updatedCount == 0)
						StoreManager.getInstance().getDb().insert("PersonCacheItem", "", v);
				}
			}else{
				return;
			}
		}

		
		StoreManager.getInstance().getDb().setTransactionSuccessful(); // 设置事务成功
		} finally {
		StoreManager.getInstance().getDb().endTransaction(); // 结束事务
		}
	}

	/**
	 * 插入或者更新
	 * 
	 * @param all
	 */
	public static void insertOrUpdate(List<PersonDetail> all) {
		// Writes each person through insertOrUpdate(PersonDetail) with no shared transaction, so
		// rows written before a stop stay written. An empty list writes and logs nothing.
		if (all==null)
			return;
		long begin = System.currentTimeMillis();

		int len = all.size();
		
		for (PersonDetail p : all) {
			// insertEnable is checked before every element. Clearing it ends the loop and also
			// skips the timing log.
			if(DfineAction.insertEnable){
				insertOrUpdate(p);
			}else{
				return;
			}
		}
		if (len > 0)
			LogUtil.i("CACHE", "cache person("+len+") use:"+(System.currentTimeMillis()-begin));

	}

	/**
	 * Like insertOrUpdate(List) but takes untyped elements and catches exceptions from each write,
	 * so one failing person does not stop the rest. The cast sits before the try, so a
	 * non-PersonDetail element still throws out of the method.
	 */
	public static void insertOrUpdate1(List<Object> all) {
		if (all == null || all.size() == 0)
			return;
		long begin = System.currentTimeMillis();
		int len = all.size();
		for (Object o : all) {
			if(DfineAction.insertEnable){
				PersonDetail p = (PersonDetail) o;
				try {
					insertOrUpdate(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				return;
			}
		}
		if (len > 0)
			LogUtil.i("CACHE", "cache person("+len+") use:"+(System.currentTimeMillis()-begin));
	}
	
	/**
	 * The list must be non-null and hold only PersonDetail objects. This variant ignores
	 * insertEnable and passes exceptions from the cast to the caller.
	 */
	public static void insertOrUpdate_(List<Object> all) {
		for (Object o : all) {
			insertOrUpdate((PersonDetail) o);
		}
	}

	/**
	 * Upserts one person keyed on personId: update first, insert when no row changed. Null strings
	 * are stored as empty strings. pinyin, jobTitle and lastUseTime are omitted when blank, so an
	 * update keeps their stored values instead of clearing them.
	 */
	public static void insertOrUpdate(PersonDetail p) {
		try {
			ContentValues values = new ContentValues();
			values.put("personId", StringUtils.emptyIfNull(p.id));
			values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
			values.put("name", StringUtils.emptyIfNull(p.name));
			if (!StringUtils.isBlank(p.pinyin))
				values.put("pinyin", StringUtils.emptyIfNull(p.pinyin));
			values.put("defaultPhone", StringUtils.emptyIfNull(p.defaultPhone));
			values.put("department", StringUtils.emptyIfNull(p.department));
			if (!StringUtils.isBlank(p.jobTitle))
				values.put("jobTitle", StringUtils.emptyIfNull(p.jobTitle));

			values.put("photoId", StringUtils.emptyIfNull(p.photoId));
			values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));

			values.put("hasOpened", p.hasOpened);
			values.put("menu", StringUtils.emptyIfNull(p.menuStr));
			values.put("state", p.state);
			values.put("note", StringUtils.emptyIfNull(p.note));

			values.put("subscribe", p.subscribe);
            values.put("share", p.share);
			values.put("fold", p.fold);
			values.put("manager", p.manager);
			values.put("reply", p.reply);
			values.put("canUnsubscribe", p.canUnsubscribe);
			// oid and orgId are written as given, so a null value stores NULL over any earlier
			// value.
			values.put("oid", p.oid);
			values.put("partnerType", p.partnerType);
			values.put("orgId", p.orgId);

			if (!StringUtils.isBlank(p.lastUseTime))
				values.put("lastUseTime", p.lastUseTime);

			// p.id is bound as given; if it is null the bind throws, and, like any error here,
			// this is only logged.
			int updatedCount = StoreManager.getInstance().getDb().update("PersonCacheItem", values, "personId=?",
					new String[] { p.id });
			if (updatedCount == 0) {
				// Re-puts personId with the raw p.id, replacing the emptyIfNull value set above;
				// for a non-null id the two are equal.
				values.put("personId", p.id);
				StoreManager.getInstance().getDb().insert("PersonCacheItem", "", values);
			}
			
		} catch (Exception e) {
			LogUtil.e("insertOrUpdate-->PersonDetail", "" + e.getMessage());
		} finally {
			// Runs even if the person row could not be written, so contacts and departments are
			// still synced for p.id.
			ContactTypeCacheItem.insertOrUpdate(p.id, p.contacts);
			DepartmentTypeCacheItem.insertOrUpdate(p.id, p.depts);
		}
	}

	/**
	 * The same upsert as insertOrUpdate(PersonDetail), with two differences. lastUseTime is always
	 * written, so a null clears it, and contacts and departments are not touched.
	 */
	public static void insertOrUpdate2(PersonDetail p) {
		try {
			ContentValues values = new ContentValues();
			values.put("personId", StringUtils.emptyIfNull(p.id));
			values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
			values.put("name", StringUtils.emptyIfNull(p.name));
			if (!StringUtils.isBlank(p.pinyin))
				values.put("pinyin", StringUtils.emptyIfNull(p.pinyin));
			values.put("defaultPhone", StringUtils.emptyIfNull(p.defaultPhone));
			values.put("department", StringUtils.emptyIfNull(p.department));
			if (!StringUtils.isBlank(p.jobTitle))
				values.put("jobTitle", StringUtils.emptyIfNull(p.jobTitle));

			values.put("photoId", StringUtils.emptyIfNull(p.photoId));
			values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));

			values.put("hasOpened", p.hasOpened);
			values.put("menu", StringUtils.emptyIfNull(p.menuStr));
			values.put("state", p.state);
			values.put("note", StringUtils.emptyIfNull(p.note));

			values.put("subscribe", p.subscribe);
			values.put("share", p.share);
			values.put("fold", p.fold);
			values.put("manager", p.manager);
			values.put("reply", p.reply);
			values.put("canUnsubscribe", p.canUnsubscribe);
			values.put("oid", p.oid);
			values.put("orgId", p.orgId);
			values.put("partnerType", p.partnerType);

			values.put("lastUseTime", p.lastUseTime);

			int updatedCount = StoreManager.getInstance().getDb().update("PersonCacheItem", values, "personId=?",
					new String[] { p.id });
			if (updatedCount == 0) {
				values.put("personId", p.id);
				StoreManager.getInstance().getDb().insert("PersonCacheItem", "", values);
			}
		} catch (Exception e) {
			LogUtil.e("insertOrUpdate-->PersonDetail", "" + e.getMessage());
		}
	}
	
	/**
	 * 更新
	 * 
	 * @param p
	 */
	public static void update(PersonDetail p) {
		// Update-only variant with the same field rules as insertOrUpdate(PersonDetail). Nothing
		// is inserted when no row has p.id, and exceptions reach the caller.
		ContentValues values = new ContentValues();
		values.put("personId", StringUtils.emptyIfNull(p.id));
		values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
		values.put("name", StringUtils.emptyIfNull(p.name));
		if (!StringUtils.isBlank(p.pinyin))
			values.put("pinyin", StringUtils.emptyIfNull(p.pinyin));
		values.put("defaultPhone", StringUtils.emptyIfNull(p.defaultPhone));
		values.put("department", StringUtils.emptyIfNull(p.department));
		if (!StringUtils.isBlank(p.jobTitle))
			values.put("jobTitle", StringUtils.emptyIfNull(p.jobTitle));

		values.put("photoId", StringUtils.emptyIfNull(p.photoId));
		values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));

		values.put("hasOpened", p.hasOpened);
		values.put("menu", StringUtils.emptyIfNull(p.menuStr));
		values.put("state", p.state);
		values.put("note", StringUtils.emptyIfNull(p.note));

		values.put("subscribe", p.subscribe);
		values.put("share", p.share);
		values.put("fold", p.fold);
		values.put("manager", p.manager);
		values.put("reply", p.reply);
		values.put("canUnsubscribe", p.canUnsubscribe);
		values.put("oid", p.oid);
		values.put("orgId", p.orgId);
		values.put("partnerType", p.partnerType);
		
		if (!StringUtils.isBlank(p.lastUseTime))
			values.put("lastUseTime", p.lastUseTime);

		StoreManager.getInstance().getDb().update("PersonCacheItem", values, "personId=?", new String[] { p.id });
	}
	
	/**
	 * Loads people for many personIds in pages of 50, each page one IN query with bound
	 * parameters. Rows come back in database order, not input order. Ids with no cached row are
	 * dropped.
	 */
	public static List<PersonDetail> getPersonsByIds2(List<String> Ids) {
		List<PersonDetail> rtn = new ArrayList<PersonDetail> ();
		int all = Ids.size();// 分页查询，避免一次拼接过多id
		int pageSize = 50;
		// pageCount is size/50 + 1. For example, 120 ids give pages 0-49, 50-99 and 100-119.
		// Exactly 100 ids also give 3 pages, the last empty, whose "in ()" SQLite matches against
		// nothing.
		int pageCount = Ids.size() / pageSize + 1;
		for (int pageCurrent = 0; pageCurrent < pageCount; pageCurrent++) {
			List<String> pageList = new ArrayList<String>();
			// The last page is cut at all, so subList never reads past the end of the list.
			if ((pageCurrent + 1) * pageSize >= all) {
				pageList.addAll(Ids.subList(pageCurrent * pageSize, all));
			} else {
				pageList.addAll(Ids.subList(pageCurrent * pageSize, (pageCurrent + 1) * pageSize));
			}

			StringBuilder strIds = new StringBuilder();
			List<String> args = new ArrayList<String>();
			boolean isFirst = true;
			if (pageList != null) {
				for (String id : pageList) {
					// The current user's own personId is filtered out here, so it never appears in
					// the result even when listed.
					if (!id.equals(Me.get().id)) {
						if (isFirst) {
							isFirst = false;
						} else {
							strIds.append(",");
						}
						strIds.append("?");
						args.add(id);
					}
				}
			}
			
			Cursor cursor = null;
			try {
				// Only ? placeholders are formatted into the SQL. The ids go in as bind arguments,
				// one per placeholder and in the same order.
				String sql = String.format("select * from PersonCacheItem where personId in (%s)", strIds.toString());
				cursor = StoreManager.getInstance().getDb().rawQuery(sql, args.toArray(new String[args.size()]));
				cursor.moveToFirst();
				int numRows = cursor.getCount();
				for (int i = 0; i < numRows; ++i) {
					PersonDetail pd = getPersonDetail(cursor);
					rtn.add(pd);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				LogUtil.v("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return rtn;
	}
	
	/**
	 * 将personid数据库的lastusetime设置为null
	 * @param personId
	 */
	public static void updateLastUseTimeById(String personId) {
		// The null in the argument array is bound as SQL NULL.
		StoreManager.getInstance().getDb().execSQL("update PersonCacheItem set lastUseTime=? where personId=?", new Object[] { null, personId });
	}
	/**
	 * 更改关注
	 * 
	 * @param p
	 */
	public static void changeFavorite(PersonDetail p) {

		// Writes only hasOpened and leaves the rest of the row as is; nothing changes when p.id
		// has no cached row.
		StoreManager.getInstance().getDb()
				.execSQL("update PersonCacheItem set hasOpened=? where personId=?", new Object[] { p.hasOpened, p.id });
	}
	
	public static void changeSubscribe(PersonDetail p) {

		// Like changeFavorite, but for the subscribe column only.
		StoreManager.getInstance().getDb()
				.execSQL("update PersonCacheItem set subscribe=? where personId=?", new Object[] { p.subscribe, p.id });
	}

	@Override
	public String getCreateSQL() {
		// Defaults apply only when an insert omits a column. insertOrUpdate, insertOrUpdate2 and
		// update always supply share, subscribe, fold, reply, canUnsubscribe and manager, so these
		// defaults matter mainly for values passed to init.
		return "CREATE TABLE PersonCacheItem (id INTEGER PRIMARY KEY AUTOINCREMENT , personId VARCHAR NOT NULL , wbUserId VARCHAR , " + "name VARCHAR "
				+ ",pinyin VARCHAR "
				+ ",share INTEGER NOT NULL DEFAULT 1 "
				+ ",defaultPhone VARCHAR " + ",department VARCHAR "
				+ ",jobTitle VARCHAR "
				+ ",photoId VARCHAR "
				+ ",photoUrl VARCHAR "
				+ ",lastUseTime VARCHAR"
				+ ", hasOpened INTEGER "
				+ ",subscribe INTEGER NOT NULL DEFAULT 1 "
				+ ",fold INTEGER NOT NULL DEFAULT 0 "
				+ ",reply INTEGER NOT NULL DEFAULT 0 "
				+ ",canUnsubscribe INTEGER NOT NULL DEFAULT 0 "
				+ ",menu VARCHAR "
				+ ",state INTEGER"
				+ ",manager INTEGER NOT NULL DEFAULT 0 "
				+ ",note VARCHAR"
				+ ",oid VARCHAR"
				+ ", partnerType INTEGER DEFAULT 0"
				+ ", orgId VARCHAR"
				+ ")";
	}

	@Override
	public String getPostCreatSQL() {
		// SQLite column names are case-insensitive, so personid here is the personId column. The
		// unique index allows one row per personId and is the conflict that replace in init
		// resolves.
		return "CREATE UNIQUE INDEX " + "PersonCacheItem" + "PID on " + "PersonCacheItem" + " (personid)";
	}

	/**
	 * 通过id,获得所有人员,顺序
	 * 
	 * @param Ids
	 */
	public static LinkedList<PersonDetail> getPersonsByIds(List<String> Ids) {
		// Keeps input order and one entry per id, including null entries for ids with no cached
		// row or a null id. Each id runs its own query.
		LinkedList<PersonDetail> rtn = new LinkedList<PersonDetail>();
		for (String id : Ids) {
			rtn.add(PersonCacheItem.getPersonDetail(id));
		}
		return rtn;
	}

	/**
	 * 通过人名搜personid
	 * 
	 * @param name
	 */
	public static String getPersonIdByName(String name) {

		// Exact name match. When several people share the name, the first row SQLite returns wins.
		// A null or empty name returns null without querying.
		String rtn = null;
		if (TextUtils.isEmpty(name))
			return rtn;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb().query("PersonCacheItem", new String[] {"personId"}, "name=?", new String[]{name}, null, null, null);

			// moveToFirst is false on an empty result, which leaves rtn null.
			if (cursor != null && cursor.moveToFirst()){
				rtn = cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return rtn;
	}
	
	/*
	 * 清除个人联系人缓存
	 * */
	public static void clearAllPersonCach() {
		// Only this table is cleared; contacts and departments kept through ContactTypeCacheItem
		// and DepartmentTypeCacheItem are not deleted here.
		String sql = "DELETE FROM PersonCacheItem";
		StoreManager.getInstance().getDb().execSQL(sql);
	}

	/**
	 * 通过oid搜人员
	 * 
	 * @param oids
	 */
	public static HashMap getPersonsByOids(List<String> oids) {
		// Runs one query per oid. The map's "success" entry is a List<PersonDetail> holding the
		// first match for each oid found. "fail" is a List<String> of oids with no row or whose
		// query threw. Both keep input order, and a null list returns null.
		if(oids==null)
			return null;
		HashMap<String,Object> rtnMap=new HashMap();
		List<PersonDetail> successRtn = new LinkedList<PersonDetail>();
		List<String> failRtn=new ArrayList<String>();
		// One cursor variable is reused; the finally block closes it before the next iteration
		// queries again.
		Cursor cursor = null;
		for(int i=0;i<oids.size();i++){
			try {
				cursor = StoreManager.getInstance().getDb()
						.query("PersonCacheItem", selectors, "oid=?", new String[] { oids.get(i) }, null, null, null);

				cursor.moveToFirst();
				int numRows = cursor.getCount();
				if (numRows > 0) {
					PersonDetail pd = getPersonDetail(cursor);
					successRtn.add(pd);
					cursor.moveToNext();
				}else{
					failRtn.add(oids.get(i));
				}
			} catch (Exception e) {
				LogUtil.v("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
				failRtn.add(oids.get(i));
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		rtnMap.put("success",successRtn);
		rtnMap.put("fail",failRtn);
		return rtnMap;
	}
	
	/**
	 * Same success and fail split as getPersonsByOids, but matches defaultPhone by exact equality,
	 * not as a substring. A stored number with extra spaces or a prefix will not match.
	 */
	public static HashMap getPersonsByPhones(List<String> phones){
		if(phones==null)
			return null;
		HashMap<String,Object> rtnMap=new HashMap<String,Object>();
		List<PersonDetail> successRtn = new LinkedList<PersonDetail>();
		List<String> failRtn=new ArrayList<String>();
		Cursor cursor = null;
		for(int i=0;i<phones.size();i++){
			try {
				cursor = StoreManager.getInstance().getDb()
						.query("PersonCacheItem", selectors, "defaultPhone=?", new String[] { phones.get(i) }, null, null, null);

				cursor.moveToFirst();
				int numRows = cursor.getCount();
				if (numRows > 0) {
					PersonDetail pd = getPersonDetail(cursor);
					successRtn.add(pd);
					cursor.moveToNext();
				}else{
					failRtn.add(phones.get(i));
				}
			} catch (Exception e) {
				LogUtil.v("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
				failRtn.add(phones.get(i));
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		rtnMap.put("success",successRtn);
		rtnMap.put("fail",failRtn);
		return rtnMap;
	}
}
