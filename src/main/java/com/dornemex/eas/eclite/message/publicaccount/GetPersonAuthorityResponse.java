/*
 * Decodes the person ids listed under data.personIds into a list, keeping the server's order with
 * one entry per array element.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: GetPersonAuthorityResponse
 * @Description: 返回结果
 */
public class GetPersonAuthorityResponse extends Response{
    List<String> personIdsArr = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject bodyJson) throws Exception {
        // A missing data object makes getJSONObject throw JSONException.
        JSONArray personIds =  bodyJson.getJSONObject("data").optJSONArray("personIds");
        for(int i = 0; i < personIds.length(); i++){
            personIdsArr.add(personIds.getString(i));
        }
    }

    /**
     * Returns the internal list itself, so callers share it with this response.
     */
    public List<String> getPersonIdsArr() {
        return personIdsArr;
    }
}
