package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Todo implements Serializable {
	public Todo() {
	}

	/**
	 * Only a JSON syntax error is wrapped here, with the raw text appended to the message; errors
	 * from building items come straight out of constructJson.
	 */
	public Todo(String jsonString) throws WeiboException {
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}

		this.constructJson(json);
	}

	public Todo(JSONObject json) throws WeiboException {
		this.constructJson(json);
	}

	private boolean success;
	private int undoCount = 0;// 未处理待办数
	private int doneCount = 0;// 被处理待办数
	private int ignoreCount = 0;// 被忽略待办数
	private int itemstotal = 0;// 待办提醒总数，返回结果items的大小
	private String errormsg = "";
	private List<TodoMessage> items;// 结果集待办详情

	private void constructJson(JSONObject json) throws WeiboException {
		// A null object is rejected with a localized message taken from the application's string
		// resources, so the application instance must exist when this runs.
		if (json == null)
			throw new WeiboException(EContactApplication.getInstance()
					.getString(R.string.return_null));

		this.success = json.optBoolean("success");
		this.undoCount = json.optInt("undoCount");
		this.doneCount = json.optInt("doneCount");
		this.ignoreCount = json.optInt("ignoreCount");
		this.itemstotal = json.optInt("itemstotal");
		this.errormsg = json.optString("errormsg");

		// 返回消息
		JSONArray messagesJson = json.optJSONArray("items");
		// items is created only when the array exists and is non-empty; otherwise it stays null
		// rather than an empty list, so callers of getItems must check for null.
		if (messagesJson != null && messagesJson.length() > 0) {
			this.items = new ArrayList<TodoMessage>();
			for (int i = 0; i < messagesJson.length(); i++) {
				this.items.add(new TodoMessage(messagesJson.optJSONObject(i)));
			}
		}
	}

	static Boolean UpdateIsSuc(String jsonString) throws WeiboException {
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
		// The flag is read as text, so a JSON boolean true and the string "true" both pass; an
		// absent key gives empty text and returns false, as does any other value, for example
		// "yes".
		String success = json.optString("success");
		if (!StringUtils.hasText(success))
			return false;
		else if (success.equals("true"))
			return true;
		else
			return false;
	}

	public void setItems(List<TodoMessage> items) {
		this.items = items;
	}

	public int getUndoCount() {
		return undoCount;
	}

	public void setUndoCount(int undoCount) {
		this.undoCount = undoCount;
	}

	public int getDoneCount() {
		return doneCount;
	}

	public void setDoneCount(int doneCount) {
		this.doneCount = doneCount;
	}

	public int getIgnoreCount() {
		return ignoreCount;
	}

	public void setIgnoreCount(int ignoreCount) {
		this.ignoreCount = ignoreCount;
	}

	public int getItemstotal() {
		return itemstotal;
	}

	public void setItemstotal(int itemstotal) {
		this.itemstotal = itemstotal;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public List<TodoMessage> getItems() {
		return items;
	}
}
