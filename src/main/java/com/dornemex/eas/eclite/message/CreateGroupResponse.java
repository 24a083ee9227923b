/*
 * Decodes a create-group reply into a Group: copies id, type, name and status, fills participants
 * while skipping the current user, and caches the result through Cache.cacheGroup. When the reply
 * has no participant array, members are rebuilt from the ids given to addUserId, so those must be
 * added before decoding.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建返回
 */
public class CreateGroupResponse extends Response {

	private Group group;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		//创建成功返回群对象数据
		JSONObject data = bodyJSON.getJSONObject("data");
		group = new Group();

		group.groupId = data.optString("groupId");
		group.groupType = data.optInt("groupType");
		group.groupName = data.optString("groupName");
		
		if (data.has("status")) {
			// A present status is read through getInt; replies without the key get status 3.
			group.status = getInt(data, "status");
		} else {
			group.status = 3;
		}

		// 参与者
		if (data.has("participant") && !data.isNull("participant")) {
			JSONArray poarr = data.getJSONArray("participant");
			for (int j = 0; j < poarr.length(); j++) {
				PersonDetail person = PersonDetail.parse(poarr
						.getJSONObject(j));
				if(Me.get().id.equals(person.id)) {  //过滤自己
					continue;
				}
				group.paticipant.add(person);
			}
		} else {
			// Fallback path: each id other than the current user's is looked up through
			// Cache.getPersonDetail, e.g. ids [me, a, b] give participants a and b.
			for(String userid : userIds) {
				if(Me.get().id.equals(userid)) {  //过滤自己
					continue;
				}
				PersonDetail person = Cache.getPersonDetail(userid);
				group.paticipant.add(person);
			}
		}

		// 留空
		group.lastMsg = null;

		// 管理员
		JSONArray managerIds = data.optJSONArray("managerIds");
		if (managerIds != null) {
			group.managerIds = managerIds.toString();
		}
		group.groupType = data.optInt("groupType");
		group.setCurrent3gol(getCurrent3gol());

		Cache.cacheGroup(group);
	}

	public Group getGroup() {
		return group;
	}
	
	private List<String> userIds = new LinkedList<String>();
	public void addUserId(String userid) {
		if(userIds == null) {
			userIds = new LinkedList<String>();
		}
		userIds.add(userid);
	}

}
