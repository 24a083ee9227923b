/*
 * Parses a page of messages. groupId, count and hasMore come from data, and each list entry is
 * parsed together with that groupId.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页消息列表：groupId、count、hasMore（服务器是否还有更多）、list
 */
public class MessageListResponse extends Response {
	private String groupId;
	private int count;
	private boolean hasMore;
	private List<RecMessageItem> messageList = new LinkedList<RecMessageItem>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		groupId = getString(data, "groupId");
		count = getInt(data, "count");
		hasMore = getBoolean(data, "hasMore");

		// list is optional: when getJSONArray yields null, the message list stays empty instead of
		// failing the decode.
		JSONArray list = getJSONArray(data, "list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				// groupId is read before the loop because every message parse receives it.
				messageList.add(RecMessageItem.parse(list.getJSONObject(i), groupId));
			}
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public int getCount() {
		return count;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public List<RecMessageItem> getMessageList() {
		return messageList;
	}
}
