/*
 * Models a chat group and turns it into a CommonMessage for list display. A group is parsed from
 * JSON text or a JSONObject, or restored with Gson from a JSON string or from a cursor's json
 * column. The two JSON constructors share constructJson, which reads the top-level keys and builds
 * the inner Detail from the nested detail object. The Gson paths instead map stored fields by name
 * and never run constructJson. equals and hashCode both rely on id alone, and convertToMessage
 * copies id, name, image, unread count and text into a message and two Bundles.
 */
package com.melvenix.android.domain;

import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group extends BaseType implements Serializable,
		CommonMessage.MessageTransform {

	private static final long serialVersionUID = -6351187536922948398L;
	private String id = "";
	private String name = "";
	private String profile_image_url = "";
	private String description = "";
	private String bulletin = "";
	private String type = "";
	/**
	 * Never null after a JSON constructor, since constructJson creates a Detail even when the
	 * detail key is absent.
	 */
	private Detail detail = null;
	/**
	 * Null after the no-arg constructor; convertToMessage uses it only when Utils.isEmptyString
	 * reports it non-empty.
	 */
	private String latestMsgContent = null;
	/**
	 * Not read from JSON; it is set through setUnread and becomes the message's mTipNum.
	 */
	private long unread = 0;

	public Group() {
	}

	/**
	 * Malformed text is wrapped in a WeiboException whose message ends with the raw input.
	 */
	public Group(String str) throws WeiboException {
		JSONObject json;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + str, e);
		}
		constructJson(json);
	}

	public Group(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setUnread(long unread) {
		this.unread = unread;
	}

	public long getUnread() {
		return unread;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public String getBulletin() {
		return bulletin;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public Detail getDetail() {
		return detail;
	}

	public String setType(String type) {
		return this.type;
	}

	private void constructJson(JSONObject json) throws WeiboException {
		id = json.optString("id");
		name = json.optString("name");
		profile_image_url = json.optString("profile_image_url");
		description = json.optString("description");
		bulletin = json.optString("bulletin");
		type = json.optString("type");
		// this.new is required because Detail is an inner, non-static class bound to this Group;
		// optJSONObject gives null for an absent or non-object detail key, and Detail then keeps
		// its defaults.
		detail = this.new Detail(json.optJSONObject("detail"));
		latestMsgContent = json.optString("latestMsgContent");
	}

	/**
	 * Builds one Group per index, in array order; list must not be null.
	 */
	public static List<Group> constructGroups(JSONArray list)
			throws WeiboException {
		int size = list.length();
		List<Group> groups = new ArrayList<Group>(size);
		for (int i = 0; i < size; i++) {
			groups.add(new Group(list.optJSONObject(i)));
		}
		return groups;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which compares only ids, so equal groups get the same hash.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Two Groups are equal when their ids are equal or both null; name, bulletin, detail and
		// every other field are ignored.
		boolean equal = true;
		if (obj == null) {
			equal = false;
		} else if (this == obj) {
			equal = true;
		} else if ((obj instanceof Group)
				&& (id == null ? ((Group) obj).id == null : id.equals(((Group) obj).id))) {
			equal = true;
		} else {
			equal = false;
		}
		return equal;
	}

	@Override
	public String toString() {
		return "";
	}

	/**
	 * Gson fills fields by their Java names, such as profile_image_url and latestMsgContent, so
	 * the input must follow that field layout rather than the server keys constructJson reads.
	 */
	public static Group fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Group.class);
	}

	public static Group fromCursor(Cursor cursor) {
		Gson gson = new Gson();
		// getColumnIndex returns -1 when there is no json column, so the cursor must include that
		// column and be positioned on a row.
		String jsonString = cursor.getString(cursor.getColumnIndex("json"));
		Group group = gson.fromJson(jsonString, Group.class);
		return group;
	}

	@Override
	public CommonMessage convertToMessage(CommonMessage convertMessage) {
		// A given convertMessage is reused and the fields below overwrite its values, which lets a
		// caller recycle one CommonMessage; otherwise a new one is created.
		CommonMessage message = null;

		if (convertMessage != null) {
			message = convertMessage;
		} else {
			message = new CommonMessage();
		}
		message.mPhotos = new String[] { profile_image_url };
		message.mMessageServiceID = id;
		message.mName = name;
		String tmpText;
        // tmpText feeds only the photo bundle, where an empty bulletin becomes the localized
        // no-announcement string.
        if(Utils.isEmptyString(bulletin)) {
            tmpText = EContactApplication.getInstance().getString(R.string.no_announcement);
        } else {
            tmpText = bulletin;
        }

        // The list text prefers the latest message and otherwise uses bulletin as is, which may be
        // empty, unlike tmpText.
        message.mText = Utils.isEmptyString(latestMsgContent)? bulletin: latestMsgContent;
		message.mTipNum = unread;
		Bundle bundle = new Bundle();
		bundle.putString("GroupId", id);
		bundle.putString("GroupName", name);
		bundle.putString("groupImgUrl", profile_image_url);
		message.mMessageBundle = bundle;
		message.mHasDetail = true; // 群消息需要显示群详情按钮
		message.defaultPhotoId = R.drawable.common_img_grouppic_normal;

		// This bundle also carries description and the placeholder-aware bulletin, and stores the
		// image under GroupAvatarUrl rather than groupImgUrl.
		Bundle extraBundle = new Bundle();
		extraBundle.putString("GroupId", id);
		extraBundle.putString("GroupName", name);
		extraBundle.putString("GroupAvatarUrl", profile_image_url);
		extraBundle.putString("GroupDescription", description);
		extraBundle.putString("GroupBulletin", tmpText);
		message.mPhotoBundle = extraBundle;
		
		return message;
	}

	class Detail implements Serializable {
		private boolean needAudit = false;
		private User creator = null;
		private long createTime;
		private long updateTime;
		private int messageCount;
		private int memberCount;
		private int docmentCount;

		/**
		 * Accepts null, in which case every field keeps its default.
		 */
		Detail(JSONObject json) throws WeiboException {
			init(json);
		}

		public void setNeedAudit(boolean needAudit) {
			this.needAudit = needAudit;
		}

		public boolean getNeedAudit() {
			return this.needAudit;
		}

		public void setCreator(User creator) {
			this.creator = creator;
		}

		public User getCreator() {
			return this.creator;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public long getCreateTime() {
			return this.createTime;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		public long getUpdateTime() {
			return this.updateTime;
		}

		public void setMessageCount(int messageCount) {
			this.messageCount = messageCount;
		}

		public int getMessageCount() {
			return this.messageCount;
		}

		public void setMemberCount(int memberCount) {
			this.memberCount = memberCount;
		}

		public int getMemberCount() {
			return this.memberCount;
		}

		public void setDocmentCount(int docmentCount) {
			this.docmentCount = docmentCount;
		}

		public int getDocmentCount() {
			return this.docmentCount;
		}

		private void init(JSONObject json) throws WeiboException {
			if (json != null) {
				needAudit = json.optBoolean("needAudit");
				// optJSONObject yields null when creator is absent or not an object, and that null
				// is handed to the User constructor as is.
				creator = new User(json.optJSONObject("creator"));
				createTime = json.optLong("createTime");
				updateTime = json.optLong("updateTime");
				messageCount = json.optInt("messageCount");
				memberCount = json.optInt("memberCount");
				docmentCount = json.optInt("docmentCount");
			}
		}
	}
}
