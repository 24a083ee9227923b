/*
 * Wraps one inbox response: success flag, total, error text and a list of InboxMessage items
 * parsed from the items array.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inbox implements Serializable {

	private int total = 0;
	private boolean success;
	private String error;
	private List<InboxMessage> items;
	
	public Inbox() {
		super();
	}

	public Inbox(String json) throws WeiboException{
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + json, e);
		}

		constructJson(jsonObject);
	}

	public Inbox(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	public int getTotal() {
		return total;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public List<InboxMessage> getItems() {
		return items;
	}
	

	public void setItems(List<InboxMessage> items) {
		this.items = items;
	}

	private void constructJson(JSONObject json) throws WeiboException{
		// A null object leaves total 0, success false, and error and items null; otherwise items
		// is always a list, empty when the array is missing or empty.
		if(json != null){
			success = json.optBoolean("success");
			total = json.optInt("total");
			error = json.optString("error");
			items = new ArrayList<InboxMessage>();
			JSONArray json_message = json.optJSONArray("items");
			if(json_message != null && json_message.length() > 0){
				for (int i = 0; i < json_message.length(); i++) {
					// A non-object element is passed as null, and InboxMessage then keeps its
					// defaults, so the list holds one entry per array element.
					items.add(new InboxMessage(json_message.optJSONObject(i)));
				}
			}
			
		}
	}
}
