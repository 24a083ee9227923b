/*
 * Parses the group list reply into unreadTotal, updateTime and a list of Group objects built field
 * by field from each list entry. For each group it copies the core fields, the optional fold and
 * manager flags and manager IDs, and the call and notify settings from a nested param object. It
 * also adds a parsed last message and the participants. Each group's participants are written to
 * the person cache during decoding, so decodeBody has a side effect beyond filling this response.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组（会话）列表：updateTime 为本次的更新时间，list 为有变化的群组
 */
public class GroupListResponse extends Response {

    private int unreadTotal;
    private String updateTime;
    private List<Group> groups = new LinkedList<Group>();

    @Override
    protected void decodeBody(JSONObject bodyJson) throws Exception {
        JSONObject data = bodyJson.getJSONObject("data");

        unreadTotal = getInt(data, "unreadTotal");
        updateTime = getString(data, "updateTime");

        // getJSONArray throws if list is missing, so a reply without a list fails the decode.
        JSONArray list = data.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject groupo = list.getJSONObject(i);
            Group group = new Group();
            group.groupId = getString(groupo, "groupId");
            group.current3gol = getCurrent3gol();
            group.groupType = getInt(groupo, "groupType");
            group.groupName = getString(groupo, "groupName");
            group.unreadCount = getInt(groupo, "unreadCount");
            group.headerUrl = getString(groupo, "headerUrl");
            group.status = getInt(groupo, "status");
            // fold and manager default to 0 when absent, rather than going through the shared
            // getInt helper.
            group.fold = groupo.optInt("fold", 0);
            group.manager = groupo.optInt("manager", 0);
            JSONArray managerIds = groupo.optJSONArray("managerIds");
            // managerIds is kept as the array's JSON text, for example ["a","b"], and is left
            // untouched when the key is missing.
            if (managerIds != null) {
                group.managerIds = managerIds.toString();
            }

            JSONObject param = groupo.optJSONObject("param");
            if (param != null) {
                group.notifyDesc = param.optString("notifyDesc");
                group.notifyType = param.optInt("notifyType");
                group.mCallStatus = param.optInt("mcallStatus");
                group.mCallStartTime = param.optLong("mcallStartTime");
                // The single mcallCreator value fills both mCallOrganizer and mcallCreator.
                group.mCallOrganizer = param.optString("mcallCreator");
                group.mcallCreator = param.optString("mcallCreator");
                group.channelId = param.optString("channelId");
                group.micDisable = param.optInt("micDisable");
            }

            // Checking has and isNull guards against both a missing key and an explicit JSON null,
            // since getJSONObject would throw on either.
            if (groupo.has("lastMsg") && !groupo.isNull("lastMsg")) {
                RecMessageItem lastMsg = RecMessageItem.parse(groupo.getJSONObject("lastMsg"));
                group.lastMsg = lastMsg;
                group.lastMsgId = lastMsg.msgId;
                group.lastMsgContent = lastMsg.content;
                group.lastMsgSendTime = lastMsg.sendTime;
            }

            if (groupo.has("participant") && !groupo.isNull("participant")) {
                JSONArray poarr = groupo.getJSONArray("participant");
                for (int j = 0; j < poarr.length(); j++) {
                    group.paticipant.add(PersonDetail.parse(poarr.getJSONObject(j)));
                }
            }
            // Runs for every group, including groups whose participant list stayed empty.
            PersonCacheItem.insertOrUpdate(group.paticipant);
            groups.add(group);
        }
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public int getUnreadTotal() {
        return unreadTotal;
    }
}
