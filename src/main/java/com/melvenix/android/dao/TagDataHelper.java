/*
 * Caches tag entries (MarkInfo) in the TagCacheItem table, one category per helper, keyed by
 * category and tagId, with each entry's media fields spread over columns. bulkInsert tries an
 * update per tagId and batches inserts for entries with no stored row. The loader shows one row
 * per tagId ordered by updateTime, and deleteMore trims rows past a count of tag groups. Most
 * reads and writes go through the AbstractDataHelper methods on the XT tag content URI, but
 * deleteMore's lookup runs a raw query on StoreManager.db().
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.KDBaseColumns;
import com.melvenix.android.data.database.KDSQLiteTable;
import com.melvenix.android.data.database.SQLiteTable;
import com.melvenix.android.domain.MarkInfo;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class TagDataHelper extends AbstractDataHelper<MarkInfo> {

	public static final class TagDBInfo implements KDBaseColumns {

		public static final String TABLE_NAME = "TagCacheItem";
		
		public static final String tagId = "tagId";
		
		public static final String title = "title";
		
		public static final String titleDesc = "titleDesc";

		public static final String headUrl = "headUrl";
		
		public static final String type = "type";
		
		public static final String text = "text";
		
		public static final String imgUrl = "imgUrl";
		
		public static final String icon = "icon";
		
		public static final String header = "header";
		
		public static final String uri = "uri";
		
		public static final String sendTime = "sendTime";
		
		public static final String createTime = "createTime";
		
		public static final String updateTime = "updateTime";
		
		public static final String mediaJson = "mediaJson";
		
		public static final String calendarId = "calendarId";

		/**
		 * type is NOT NULL with default 1, so a row inserted without media gets type 1, because
		 * getContentValues then leaves the column out.
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
				.addColumn(tagId, Column.DataType.TEXT)
				.addColumn(title, Column.DataType.TEXT)
				.addColumn(titleDesc, Column.DataType.TEXT)
				.addColumn(headUrl, Column.DataType.TEXT)
				.addColumn(type, Column.DataType.INTEGER, "NOT NULL DEFAULT 1")
				.addColumn(text, Column.DataType.TEXT)
				.addColumn(imgUrl, Column.DataType.TEXT)
				.addColumn(icon, Column.DataType.TEXT)
				.addColumn(header, Column.DataType.TEXT)
				.addColumn(uri, Column.DataType.TEXT)
				.addColumn(sendTime, Column.DataType.TEXT)
				.addColumn(createTime, Column.DataType.TEXT)
				.addColumn(updateTime, Column.DataType.TEXT)
				.addColumn(mediaJson, Column.DataType.TEXT)
				.addColumn(calendarId, Column.DataType.TEXT);

	}

	public TagDataHelper(Context context,String category) {
		super(context,category);
	}

	/**
	 * There is no network column here, so rows are scoped by category only; sendTime and mediaJson
	 * are declared in the table but never written by this method.
	 */
	private ContentValues getContentValues(MarkInfo data) {
		ContentValues values = new ContentValues();
		values.put(TagDBInfo.tagId, data.tagId);
		values.put("category", mCategory);
		values.put(TagDBInfo.title, data.title);
		values.put(TagDBInfo.titleDesc, data.titleDesc);
		values.put(TagDBInfo.headUrl, data.headUrl);
		// Without media, the six media columns are left out, so an update keeps their old values
		// and an insert leaves them at their defaults.
		if(data.media != null){
			values.put(TagDBInfo.type, data.media.type);
			values.put(TagDBInfo.text, data.media.text);
			values.put(TagDBInfo.imgUrl, data.media.imgUrl);
			values.put(TagDBInfo.icon, data.media.icon);
			values.put(TagDBInfo.header, data.media.header);
			values.put(TagDBInfo.uri, data.media.uri);
		}
		values.put(TagDBInfo.createTime, data.createTime);
		values.put(TagDBInfo.updateTime, data.updateTime);
		values.put(TagDBInfo.calendarId, data.calendarId);
		return values;
	}

	@Override
	public MarkInfo query(String tagId) {
		MarkInfo item = null;
		Cursor cursor = query(null,
				"category=? AND "
				+ TagDBInfo.tagId+ "= ?",
				new String[] { mCategory, tagId }, null);
		if(cursor!=null && cursor.moveToFirst()){
			item = MarkInfo.fromCursor(cursor);
		}
		if(cursor!=null){
			cursor.close();
		}
		return item;
	}

	@Override
	public void bulkInsert(List<MarkInfo> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (MarkInfo data : datas) {
			// calendarId is looked up from TagRingCacheItem on every save, replacing whatever the
			// entry carried.
			data.calendarId = TagRingCacheItem.getCalendarIdByTagId(data.tagId);
			ContentValues values = getContentValues(data);
			// Update-first upsert: any stored row for the tagId is overwritten, and the entry is
			// queued for the batch insert only when zero rows changed.
			int updatedCount = update(data);
			// 数据库中没有该条数据,插入
			if (updatedCount == 0) {
				contentValues.add(values);
			}
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}

	@Override
	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			return delete("category=? ",
				new String[] { mCategory });
		}
	}

	@Override
	public CursorLoader getCursorLoader() {
		// The subquery keeps the lowest _id for each tagId in the category, so duplicate rows of a
		// tag show once; mCategory is bound twice, once per placeholder.
		String selecton = "category=? AND _id in (select min(_id) from " + TagDBInfo.TABLE_NAME +
				" where category=?  group by " + TagDBInfo.tagId + ")";
				
		return new CursorLoader(getContext(), getContentUri(), null,
				selecton,
				new String[] { mCategory, mCategory}, TagDBInfo.updateTime
						+ " desc ");
	}

	@Override
	public int update(MarkInfo datas) {
		ContentValues values = getContentValues(datas);

		return update(values, "category=? AND "
				+ TagDBInfo.tagId + "=?", 
				new String[] {mCategory , datas.tagId});
	}

	@Override
	protected Uri getContentUri() {
		return XTMelvenixProvider.XT_TAG_CONTENT_URI;
	}

	@Override
	public int deleteMore(int count) {
		int num = 0;
		if(count < 1)
			return num;
		// Groups by tagId in ascending _id order and takes the _id of the count-th row. For
		// example, with count 3 and group rows at _id 2, 5 and 9, every row in the category with
		// _id above 9 is deleted. Fewer than count groups leave the table untouched.
		String sql = "select _id from " + TagDBInfo.TABLE_NAME + " " +
				"where category=?"
				+ " group by " + TagDBInfo.tagId + " order by _id asc "
				+ "limit " + count;
		String _idMax = null;
		synchronized(MelvenixDbBuilder.DBLock){
			Cursor cursor = StoreManager.db().rawQuery(sql, new String[]{mCategory});
			if(cursor!=null){
				if(cursor.getCount() == count && cursor.moveToLast()){
					_idMax = cursor.getString(0);
				}
				cursor.close();
			}
			if(_idMax != null){
				num = delete("category=? AND _id>?", new String[]{mCategory, _idMax});
			}
		}
		return num;
		
	}

	@Override
	public int delelteItem(MarkInfo data) {
		// Deletes every row of the tag within this category, duplicates included.
		return delete("category=? AND "
				+ TagDBInfo.tagId + "=? ", new String[] {
				mCategory, data.tagId});
	}

}
