/*
 * Decodes the manager transfer reply into the group id and a list of manager id strings taken from
 * data.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferManagerResponse extends Response {
    public List<String> managerIds;
    public String groupId;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        JSONObject data = bodyJSON.getJSONObject("data");
        if(data != null){
            // optString yields an empty string when groupId is absent.
            groupId = data.optString("groupId");
            // getJSONArray throws when managerIds is missing, which aborts decodeBody.
            JSONArray managerId = data.getJSONArray("managerIds");
            // An empty array leaves managerIds null, so callers must handle null; ["a","b"] gives
            // a two-element list.
            if(managerId != null && managerId.length() > 0){
                managerIds = new ArrayList<String>();
                for(int j=0;j<managerId.length();j++)
                    managerIds.add(managerId.getString(j));
            }
        }
    }
}
