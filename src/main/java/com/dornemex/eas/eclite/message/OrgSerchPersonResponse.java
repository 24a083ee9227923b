/*
 * Decodes a colleague search result into PersonDetail objects. Entries are filtered by partner
 * type against the current configuration, and the kept entries are written to the person cache.
 * The kept list is then exposed through getPersonDetails.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: OrgSerchPersonResponse
 * @Description: 搜索同事
 * 
 *
 */
public class OrgSerchPersonResponse extends Response
{
    /**
     * Holds PersonDetail instances under the Object type so the list can be passed to
     * PersonCacheItem.insertOrUpdate_.
     */
    private List<Object> personDetails = new ArrayList<Object>();

    /**
     * Both data and its list array are required; a missing or wrong-typed key throws and nothing
     * is cached.
     */
    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        JSONObject data = bodyJSON.getJSONObject("data");
        JSONArray json_list = data.getJSONArray("list");
        for(int i = 0; i < json_list.length(); i++)
        {
            JSONObject json_detail = json_list.optJSONObject(i);
            PersonDetail personDetail = new PersonDetail();
            personDetail.pinyin = json_detail.optString("fullPinyin");
            personDetail.status = json_detail.optInt("status");
            personDetail.department = json_detail.optString("department");
            personDetail.defaultPhone = json_detail.optString("defaultPhone");
            personDetail.defaultEmail = json_detail.optString("defaultEmail");
            personDetail.id = json_detail.optString("id");
            // A missing or non-true hasOpened gives 0, and true gives 1. Status is not applied
            // here, unlike in the org tree responses.
            personDetail.hasOpened = (json_detail.optBoolean("hasOpened")==true?1:0);
            personDetail.photoId = json_detail.optString("photoId");
            personDetail.oid = json_detail.optString("oid");
            personDetail.name = json_detail.optString("name");
            personDetail.wbUserId = json_detail.optString("wbUserId");
            personDetail.manager = json_detail.optInt("isAdmin");
    
            personDetail.firstPinyin = json_detail.optString("firstPinyin");
            personDetail.photoUrl = json_detail.optString("photoUrl");
            personDetail.jobTitle = json_detail.optString("jobTitle");
            personDetail.partnerType = json_detail.optInt("partnerType");
            
            // The filter uses the configured partner type. When it is 1, entries with partnerType
            // 0 are dropped. When it is 0, entries with partnerType 1 are dropped. Any other
            // setting keeps everything. For example, with setting 1, an entry of type 2 is kept
            // and one of type 0 is not.
            if(ShellSPConfigModule.getInstance().getPartnerType() == 1) {
                if(personDetail.partnerType != 0)
                    personDetails.add(personDetail);
             } else if (ShellSPConfigModule.getInstance().getPartnerType() == 0){
                if(personDetail.partnerType != 1)
                	personDetails.add(personDetail);
             } else {
             	personDetails.add(personDetail);
             }
            
        }
        
        // The cache is written once, after the loop, so an exception inside the loop leaves the
        // cache untouched.
        PersonCacheItem.insertOrUpdate_(personDetails);
    }

    public List<Object> getPersonDetails() {
        return personDetails;
    }
   
}
