/*
 * Builds the getPersonAuthority.action request in one of two shapes, chosen by whether any user
 * ids were added. With none, groupId goes as a form parameter. With some, genMetaData sets mode 2,
 * isPureJSONRequestMode turns true, getParams returns null and the body is a JSON object of the
 * ids only, without groupId. setUserIds must therefore run before genMetaData, which fixes the
 * mode.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: GetPersonAuthorityRequest
 * @Description: 检查发送者是否具有，发送消息的权限
 */
public class GetPersonAuthorityRequest extends Request{
    private String groupId;
    private ArrayList<String> userIds = new ArrayList<>();

    @Override
    public Pair[] getParams() {
        return (userIds == null || userIds.size() <= 0) ? Pair.p("groupId", groupId).get() : null;
    }

    @Override
    public void genMetaData() {
        if(userIds != null && userIds.size() > 0)
            setMode(2);

        setTypeAndAction(1, "ecLite/convers/getPersonAuthority.action");
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate ids and keep duplicates; a null
     * list throws NullPointerException.
     */
    public void setUserIds(List<PersonDetail> personDetails) {
        for(PersonDetail personDetail : personDetails){
            userIds.add(personDetail.id);
        }
    }

    @Override
    public boolean isPureJSONRequestMode() {
        return userIds != null && userIds.size() > 0;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // For two people with ids p1 and p2 the body is {"userIds":["p1","p2"]}.
        data.put("userIds", new JSONArray(userIds));
        JSONObject rtn = new JSONObject(data);
        return rtn;
    }
}
