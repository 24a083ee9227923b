/*
 * Decodes account details from data.list into PersonDetail objects.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicAccountsInfoResponse extends Response {

    /**
     * Stays null, not empty, when data or list is missing or the list is empty, so callers must
     * check for null before use.
     */
    public List<PersonDetail> persons;

    @Override
    protected void decodeBody(JSONObject bodyJson) throws Exception {
        JSONObject data = bodyJson.optJSONObject("data");

        if(data != null){
            JSONArray listArray = data.optJSONArray("list");
            if (listArray != null && listArray.length() > 0) {
                persons = new ArrayList<PersonDetail>();
                for (int i = 0; i < listArray.length(); i++) {
                    // optJSONObject yields null for an element that is not an object, and that
                    // null is passed on to PersonDetail.parse.
                    PersonDetail person = PersonDetail.parse(listArray.optJSONObject(i));
                    persons.add(person);
                }
            }
        }
    }
}
