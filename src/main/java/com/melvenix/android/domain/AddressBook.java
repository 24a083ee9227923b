/*
 * A contact entry that is either parsed from an API JSON object or rebuilt by Gson from JSON
 * stored in a cursor row. constructJson copies the scalar fields, turns the mobiles, emails and
 * phones arrays into string arrays, and parses an optional nested status. Equality and hashing
 * rest on id alone. Static factories parse a bare JSON array of contacts or an object that wraps
 * one contact.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 通讯录
 * 
 */
public class AddressBook extends BaseType implements Serializable{

	private static final long serialVersionUID = 1608000492860584608L;

	public String id = "";
	public String name = "";         //名字

	public String userid = "";

	public String department = "";   //部门

	public String email = "";        //邮箱

	public String mobile = "";
	public String phones = "";       //电话号码

	public String jobTitle = "";     //职务

	public String[] mobile_arry = null;   //电话号码集合
    public String[] email_arry = null;    //电邮号码集合

	public List<String> mobile_phone_array;

	public List<String> email_array;

	public String ProfileImageURL = "";   //头像地址

	public String network;

	public String stort = "";

	public Status status = null;

	public boolean collect;
	
	public boolean isProtected;
	

	public AddressBook() {

	}

	/**
	 * Malformed text becomes a WeiboException whose message carries the parser error and the raw
	 * input.
	 */
	public AddressBook(String str) throws WeiboException {
		JSONObject json = null;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + str, e);
		}
		constructJson(json);
	}

	public AddressBook(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	/**
	 * Yields null when ProfileImageURL cannot be parsed as a URL, for instance the empty default.
	 */
	public URL getProfileImageURL() {
		URL url = null;
		try {
			url = new URL(ProfileImageURL);
		} catch (MalformedURLException e) {

		}
		return url;
	}

	private void constructJson(JSONObject json) throws WeiboException {
		// optString returns an empty string for a missing key, so these fields come out as empty
		// text rather than null when a key is absent.
		id = json.optString("id");

		userid = json.optString("userId");

		department = json.optString("department");

		name = json.optString("name");

		jobTitle = json.optString("jobTitle");

		ProfileImageURL = json.optString("headUrl");

		// A missing "collect" key reads as false.
		collect = json.optBoolean("collect");

		JSONArray json_mobile = json.optJSONArray("mobiles");

		// Each of the three string arrays stays null when its key is absent or its array is empty,
		// so callers must null-check them. Each element is stored via toString, so a number such
		// as 13800000000 becomes its text.
		if (json_mobile != null && json_mobile.length() > 0) {
			mobile_arry = new String[json_mobile.length()];

			for (int i = 0; i < json_mobile.length(); i++) {
				try {
					mobile_arry[i] = json_mobile.get(i).toString();
				} catch (JSONException e) {
					throw new WeiboException(e.getMessage() + ":"
							+ json_mobile.toString(), e);
				}
			}

		}

		JSONArray json_email = json.optJSONArray("emails");

		if (json_email != null && json_email.length() > 0) {
			email_arry = new String[json_email.length()];

			for (int i = 0; i < json_email.length(); i++) {
				try {
					email_arry[i] = json_email.get(i).toString();
				} catch (JSONException e) {
					throw new WeiboException(e.getMessage() + ":"
							+ json_email.toString(), e);
				}
			}

		}

		JSONArray json_phone = json.optJSONArray("phones");

		if (json_phone != null && json_phone.length() > 0) {
			phone_array = new String[json_phone.length()];

			for (int i = 0; i < json_phone.length(); i++) {
				try {
					phone_array[i] = json_phone.get(i).toString();
				} catch (JSONException e) {
					throw new WeiboException(e.getMessage() + ":"
							+ json_phone.toString(), e);
				}
			}

		}

		// status is set only when a nested "status" object is present; otherwise it keeps its null
		// default.
		JSONObject json_status = json.optJSONObject("status");

		if (json_status != null) {

			status = new Status(json_status);
		}
	}

	public String getId() {
		return id;
	}

	public String getText() {

		return name;
	}


	/**
	 * Filled by constructJson from the "phones" array, in the same way as mobile_arry and
	 * email_arry.
	 */
	public String[] phone_array;           //电话号码集合

	/**
	 * Parses a top-level JSON array into one AddressBook per element, in order. If the text is not
	 * a valid array, a WeiboException is thrown that includes the text.
	 */
	public static List<AddressBook> constructStatuses(String str)
			throws WeiboException {
		try {
			JSONArray list = new JSONArray(str);

			int size = list.length();
			List<AddressBook> statuses = new ArrayList<AddressBook>(size);
			for (int i = 0; i < size; i++) {
				statuses.add(new AddressBook(list.optJSONObject(i)));
			}

			return statuses;

		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + str, jsone);
		}
	}
	
	/**
	 * Reads the contact under the "addressbook" key. It returns null, not an exception, when that
	 * key is absent or is not an object.
	 */
	public static AddressBook constructAddressBook(String str)
			throws WeiboException {
		try {
			JSONObject json = new JSONObject(str).optJSONObject("addressbook");
			return (json != null)? new AddressBook(json) : null;

		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + str, jsone);
		}
	}

	@Override
	public int hashCode() {
		// Hashes on id only, which keeps it consistent with equals.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Two entries are equal when they are the same instance or both are AddressBook with equal
		// id, whatever the other fields hold.
		return obj == null ? false : this == obj
				|| obj instanceof AddressBook && ((AddressBook) obj).id.equals(this.id);
	}

	@Override
	public String toString() {
		// Returns the same fixed text for every instance.
		return "Status [createdAt=";
	}
	
	/**
	 * Gson maps JSON keys directly to field names such as "ProfileImageURL" and "mobile_arry",
	 * unlike constructJson, which reads API keys such as "headUrl".
	 */
	public static AddressBook fromJson(String json) {
		Gson gson = new Gson();
		AddressBook addressBook = gson.fromJson(json, AddressBook.class);
		return addressBook;
	}

	/**
	 * Rebuilds the contact from the "json" column, then copies the "sort" column into stort, which
	 * the stored JSON is not relied on to carry.
	 */
	public static AddressBook fromFavCursor(Cursor cursor) {
		String json = cursor.getString(cursor.getColumnIndex("json"));
		String sort = cursor.getString(cursor.getColumnIndex("sort"));
		Gson gson = new Gson();
		AddressBook addressBook = gson.fromJson(json, AddressBook.class);
		addressBook.stort = sort;
		return addressBook;
	}

	/**
	 * Same as fromFavCursor, but without reading a sort column.
	 */
	public static AddressBook fromRecentCursor(Cursor cursor) {
		String json = cursor.getString(cursor.getColumnIndex("json"));

		Gson gson = new Gson();
		AddressBook addressBook = gson.fromJson(json, AddressBook.class);
		return addressBook;
	}
}
