/*
 * Decodes a group list reply into Group objects plus totals, and as a side effect of decoding
 * writes each group's participants into PersonCacheItem. The data object and its list array are
 * required, while param, lastMsg and participant are optional per group. publicId is not filled by
 * decodeBody; it keeps its empty-string default until setPublicId is called.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListResponse extends Response {

	private int unreadTotal;
    private int count;
    private String updateTime;
    private List<Group> groups = new LinkedList<Group>();
	private String publicId = "";
    
	
    
    public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	@Override
    protected void decodeBody(JSONObject bodyJson) throws Exception {
        JSONObject data = bodyJson.getJSONObject("data");
        
        // getInt and getString are inherited helpers; fold and manager below use optInt with an
        // explicit default of 0 instead.
        unreadTotal = getInt(data, "unreadTotal");
        count = getInt(data, "count");
        updateTime = getString(data, "updateTime");

        JSONArray list = data.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject groupo = list.getJSONObject(i);
            Group group = new Group();
            group.groupId = getString(groupo, "groupId");
            // The same getCurrent3gol() value is copied onto every group in the list.
            group.current3gol = getCurrent3gol();
            group.groupType = getInt(groupo, "groupType");
            group.groupName = getString(groupo, "groupName");
            group.unreadCount = getInt(groupo, "unreadCount");
            group.headerUrl = getString(groupo, "headerUrl");
            JSONObject param = groupo.optJSONObject("param");
            
            // notifyDesc and notifyType are assigned only when param is present; otherwise they
            // keep whatever a new Group starts with.
            if(param != null){
            	group.notifyDesc = param.optString("notifyDesc");
            	group.notifyType = param.optInt("notifyType");
            }
            group.status = getInt(groupo, "status");
            group.fold = groupo.optInt("fold", 0);
            group.manager = groupo.optInt("manager", 0);
            
            // has alone is not enough: a key holding JSON null passes has but would make
            // getJSONObject throw, so isNull guards it too.
            if (groupo.has("lastMsg") && !groupo.isNull("lastMsg")) {
                RecMessageItem lastMsg = RecMessageItem.parse(groupo.getJSONObject("lastMsg"));
                group.lastMsg = lastMsg;
            }

            if (groupo.has("participant") && !groupo.isNull("participant")) {
                JSONArray poarr = groupo.getJSONArray("participant");
                for (int j = 0; j < poarr.length(); j++) {
                    PersonDetail p = PersonDetail.parse(poarr.getJSONObject(j));
                    group.paticipant.add(p);
                }
            }
            // Runs once per group, even when the reply had no participant array for it.
            PersonCacheItem.insertOrUpdate(group.paticipant);
            this.groups.add(group);
        }
    }

    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<Group> getGroups() {
        return this.groups;
    }

    /**
     * Replaces the list object, so a list obtained earlier from getGroups no longer reflects this
     * response.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

	public int getUnreadTotal() {
		return unreadTotal;
	}
    
}
