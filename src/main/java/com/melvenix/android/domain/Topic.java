/*
 * Builds topic records from feed JSON, either a single object or an array, and restores them from
 * stored Gson JSON or a cursor row. Both parsing constructors read the id, hot, new, tagId and
 * name keys, then flatten the nested status object into its text and its user's screen name. They
 * take the creation date from different places. Gson restores by field name, so its JSON follows
 * this class's fields, not the feed's key names.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题类
 */
public class Topic extends BaseType implements Serializable {

	private static final long serialVersionUID = 1925956704460743946L;
	private String id;										// 话题ID
	private boolean hot;									// 是否热门话题
	/**
	 * Filled from the feed's "new" key, while Gson reads and writes it under the name Nnew.
	 */
	private boolean Nnew;									// 是否是最新的话题
	public Date createdDAt;									// 创建时间
	private String tagId = null;
	private String name = null;
	private String status = null;
	private String status_username = null;
	private String internalAd;
	public Topic() {

	}

	/**
	 * The opt readers turn missing keys into empty strings or false, so only malformed text
	 * throws, and the raw input is added to the message. The date comes from the top-level
	 * createTime key, and internalAd is not read here.
	 */
	public Topic(String jsonStr) throws WeiboException {
		try {
			JSONObject json = new JSONObject(jsonStr);
			id = json.optString("id");
			hot = json.optBoolean("hot");
			Nnew = json.optBoolean("new");
			tagId = json.optString("tagId");
			name = json.optString("name");
			JSONObject object = json.optJSONObject("status");
			if (object != null) {
				status = object.optString("text");
				if (object.optJSONObject("user") != null) {
					status_username = object.optJSONObject("user").optString("screen_name");
				}
			}
			createdDAt = JSONUtil.parseDate(json.optString("createTime"), "EEE MMM dd HH:mm:ss z yyyy");
			id=json.optString("id");
		} catch (JSONException je) {
			throw new WeiboException(je.getMessage() + ":" + jsonStr, je);
		}
	}

	/**
	 * Unlike the string constructor, this one reads internalAd and takes the date from the nested
	 * status's created_at, so the date stays null when there is no status object. Nothing is
	 * caught here, and json must be non-null.
	 */
	public Topic(JSONObject json) throws WeiboException {
			id = json.optString("id");
			hot = json.optBoolean("hot");
			Nnew = json.optBoolean("new");
			tagId = json.optString("tagId");
			name = json.optString("name");
			internalAd = json.optString("internalAd");
			JSONObject object=json.optJSONObject("status");
			if(object!=null){
				status = object.optString("text");
				createdDAt = JSONUtil.parseDate(object.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");
				if(object.optJSONObject("user")!=null){
					status_username = object.optJSONObject("user").optString("screen_name");
				}
			}
	}
	
	/**
	 * Gson matches keys to Java field names, so the input needs keys such as Nnew and createdDAt
	 * rather than the feed's new and createTime.
	 */
	public static Topic fromJson(String json) {
		Topic topic = new Gson().fromJson(json, Topic.class);
		return topic;
	}
	
	public static Topic fromCursor(Cursor cursor) {
		// The row must have a column named json that holds this class's Gson form.
		Topic topic = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), Topic.class);
		return topic;
	}

	public static List<Topic> constructTopicList(String jsonStr)
			throws WeiboException {
		try {
			JSONArray list = new JSONArray(jsonStr);
			return constructTopicList(list);
		} catch (JSONException jsone) {
			throw new WeiboException(jsone.getMessage() + ":" + jsonStr, jsone);
		}
	}
	/**
	 * getInt throws when followed_topic_num is missing or not numeric, and that error is rethrown
	 * with the whole object's text.
	 */
	public static int constructTopicCount(JSONObject obj) throws WeiboException{
		try {
			return obj.getInt("followed_topic_num");
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage()+":"+obj.toString(),e);
		}
	}

	public static List<Topic> constructTopicList(JSONArray list)
			throws WeiboException {
		int size = list.length();
		List<Topic> topics = new ArrayList<Topic>(size);
		for (int i = 0; i < size; i++) {
			// Each element must be a JSON object because the constructor reads it directly.
			topics.add(new Topic(list.optJSONObject(i)));

		}

		return topics;
	}
	@Override
	public String toString() {
		// Leaves out the date and internalAd.
		return "Topic [id=" + id + ", hot=" + hot + ", new=" + Nnew
				+ ", tagId=" + tagId + ", name=" + name + ", status=" + status
				+ ", status_username=" + status_username + "]";
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInternalAd(String internalAd){
		this.internalAd=internalAd;
	}
	
	public String getinternalAd(){
		return internalAd;
	}
	
	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public boolean isNnew() {
		return Nnew;
	}

	public void setNnew(boolean nnew) {
		Nnew = nnew;
	}

	public Date getCreatedAt() {
		return createdDAt;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_username() {
		return status_username;
	}

}
