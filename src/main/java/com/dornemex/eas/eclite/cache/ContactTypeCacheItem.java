/*
 * Caches each person's contact entries (text, type, value) in rows tagged with personId.
 * insertOrUpdate replaces a person's whole set by deleting the old rows and inserting the new
 * ones. loadContactsByPersonId reads them back ordered by type through cursor2contacts, which also
 * closes the cursor.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Contact;

import java.util.LinkedList;
import java.util.List;

/**
 * Description: 人员详情缓存<br>
 */
public class ContactTypeCacheItem extends Store {


	private static final long serialVersionUID = 1L;
	
	public static final ContactTypeCacheItem DUMY = new ContactTypeCacheItem();
	
	@Override
	public String getCreateSQL() {
		// id autoincrements, so nothing in the schema stops repeated contacts for one personId;
		// only the delete in insertOrUpdate clears the old set.
		return "CREATE TABLE ContactTypeCacheItem(id INTEGER PRIMARY KEY AUTOINCREMENT,personId VARCHAR NOT NULL,text VARCHAR,type INTEGER,value VARCHAR)";
	}

	@Override
	public String getPostCreatSQL() {
		// Index on personId, the column both the delete and the select filter on.
		return "CREATE INDEX ContactTypeCacheItemPID ON ContactTypeCacheItem(personId);";
	}

	private static List<Contact> cursor2contacts(Cursor c) {
		List<Contact> contacts = new LinkedList<Contact>();
		try {
			int record_res_count = c.getCount();
			c.moveToFirst();
			Contact contact;
			for (int i = 0; i < record_res_count; i++) {
				contact = new Contact();
				contact.text=c.getString(c.getColumnIndex("text"));
				contact.type=c.getInt(c.getColumnIndex("type"));
				contact.value=c.getString(c.getColumnIndex("value"));
				contacts.add(contact);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any read error this returns null rather than a partial list, so callers must
			// handle null as well as an empty list.
			return null;
		}finally{
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return contacts;
	}
	
	
	public static void insertOrUpdate(String personId,List<Contact> contacts){
		
		
		// A null or empty list returns before the delete, so an empty list leaves the person's
		// cached contacts in place instead of clearing them.
		if(contacts == null || contacts.size() == 0){
			return;
		}
		
		//先清除老数据
		StoreManager.getInstance().getDb().delete("ContactTypeCacheItem", "personId=?", new String[]{personId});
		
		for(Contact contact : contacts){
			ContentValues values = new ContentValues();
			
			values.put("personId", personId);
			
			values.put("text", contact.text);
			
			values.put("type", contact.type);
			
			values.put("value", contact.value);
			
			StoreManager.getInstance().getDb().insert("ContactTypeCacheItem", "", values);
		}

	}
	
	public static List<Contact> loadContactsByPersonId(String personId){
		
		// personId is bound as an argument; rows come back with the lowest type first.
		final Cursor c = StoreManager.db().rawQuery("SELECT * FROM ContactTypeCacheItem where personId=? ORDER BY type asc", new String[] { personId });
		
		return cursor2contacts(c);
		
	}
	
	
	
	
	
}
