/*
 * Deserializes a single group from the data object with Gson, using custom deserializers for Group
 * and RecMessageItem. It then stamps the group with the response's current3gol value.
 */
package com.dornemex.eas.eclite.message;

import com.google.gson.GsonBuilder;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.desrializer.GroupDeserializerFromJson;
import com.dornemex.eas.eclite.model.desrializer.RecMessageItemDeserializerFromJson;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 单个群组的信息，data 为群组对象（格式同群组列表中的一项）
 */
public class GroupInfoResponse extends Response {
	private Group group;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		GsonBuilder gsonBldr = new GsonBuilder();
		gsonBldr.registerTypeAdapter(Group.class, new GroupDeserializerFromJson());
		gsonBldr.registerTypeAdapter(RecMessageItem.class, new RecMessageItemDeserializerFromJson());
		// data is turned back into a string and reparsed by Gson, so the registered adapters
		// decide how the Group and any RecMessageItem values are built.
		group = gsonBldr.create().fromJson(data.toString(), Group.class);
		group.current3gol = getCurrent3gol();
	}

	public Group getGroup() {
		return group;
	}
}
