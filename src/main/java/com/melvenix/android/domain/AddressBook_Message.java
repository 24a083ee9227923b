/*
 * One page of contacts: a total count plus the entries parsed from the "list" array, each one
 * through AddressBook's JSON constructor. A static helper reads a true/false result from a reply.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.StringUtils;

import java.io.Serializable;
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
public class AddressBook_Message implements Serializable{

		private static final long serialVersionUID = 1608000492860584608L;

	    public List<AddressBook> addressBook_list;  //通讯录列表

		public int sumCount = 0;                    //通讯录列表总数
		

		public AddressBook_Message() {

		}

		public AddressBook_Message(String str) throws WeiboException {
			JSONObject json = null;
			try {
				json = new JSONObject(str);
			} catch (JSONException e) {
				throw new WeiboException(e.getMessage() + ":" + str, e);
			}
			constructJson(json);
		}

		public AddressBook_Message(JSONObject json) throws WeiboException {
			constructJson(json);
		}



		private void constructJson(JSONObject json) throws WeiboException {
			// A null object leaves sumCount at 0 and addressBook_list null.
			if(json != null){
				// optInt yields 0 when "sumCount" is missing or not numeric.
				sumCount = json.optInt("sumCount");
				
				JSONArray json_list = json.optJSONArray("list");
				
				// The list stays null, not empty, when "list" is absent or has no elements, so
				// callers must null-check it.
				if (json_list != null && json_list.length() > 0) {
			
					addressBook_list = new ArrayList<AddressBook>();

					for (int i = 0; i < json_list.length(); i++) {
						
						AddressBook addressBook = new AddressBook(
								json_list.optJSONObject(i));
						addressBook_list.add(addressBook);
					}

					
				}
			
			}
		}

		

		/**
		 * Parses the text as one JSON object and builds the page from it. Malformed text becomes a
		 * WeiboException that includes the text.
		 */
		public static AddressBook_Message constructStatuses(String str)
				throws WeiboException {
			try {
				JSONObject list = new JSONObject(str);
				
				AddressBook_Message statuses = new AddressBook_Message(list);

				return statuses;

			} catch (JSONException jsone) {
				throw new WeiboException(jsone.getMessage() + ":" + str, jsone);
			}
		}
		
		/**
		 * Returns true only when the value under "reuslt" is exactly "true". For example,
		 * {"reuslt":true} gives optString "true" and so true, while {"reuslt":"yes"} gives false.
		 */
		public static Boolean fav_status(String str) throws WeiboException {
			try {
				JSONObject json = new JSONObject(str);

				String result = json.optString("reuslt");

				// When StringUtils.hasText rejects the value, for example the empty string
				// optString returns for a missing key, the result is false.
				if(!StringUtils.hasText(result)){
					return false;
				}else{
					return result.equals("true");
				}
				

			} catch (JSONException jsone) {
				throw new WeiboException(jsone.getMessage() + ":" + str, jsone);
			}
		}



		@Override
		public String toString() {
			// Returns the same fixed text for every instance.
			return "Status [createdAt=";
		}
		
	}
