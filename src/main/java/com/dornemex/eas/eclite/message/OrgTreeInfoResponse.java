/*
 * Decodes one organisation tree node into its id, name, parent fields, child units and members.
 * Members come from the person array and are parsed by PersonDetail.parseOrgPerson. Those with
 * orgUserType 1 go to headPerson and the rest go to person, and every member id is gathered in
 * personIds. The getters return the same lists the decoder fills.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description 获取企业通讯录返回
 */
public class OrgTreeInfoResponse extends Response {

    private String id;

    private String name;
    
    private String parentId;

    private String parentName;
    
    private List<OrgInfo> children = new LinkedList<OrgInfo>();
    
    private ArrayList<String> personIds = new ArrayList<String>();
    
    private ArrayList<PersonDetail> person = new ArrayList<PersonDetail>();
    
    private ArrayList<PersonDetail> headPerson = new ArrayList<PersonDetail>();
    
    private boolean isOrgNull = false;
   
    

	/**
     * decodeBody
     * 
     * @see com.dornemex.eas.eclite.support.net.Response#decodeBody(org.json.JSONObject)
     * @param bodyJSON
     * @throws Exception
     */
    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // A missing or non-object data key throws here, before any field is assigned.
        JSONObject data = bodyJSON.getJSONObject("data");
        if(data != null && !"null".equals(data.toString())){
            id = data.optString("id");
            name = data.optString("name");
            parentId = data.optString("parentId");
            parentName = data.optString("parentName");
            // org.json's optString renders a JSON null as the text "null", which is replaced with
            // a real null.
            if("null".equals(parentId)) {
            	parentId = null;
            }
            
            // Every child is added, even one with an empty name. This differs from the network
            // variant of this response.
            if(data.has("children") && !data.isNull("children")){
                JSONArray child = data.getJSONArray("children");
                for (int i = 0; i < child.length(); i++) {
                    JSONObject o = child.getJSONObject(i);
                    OrgInfo info = new OrgInfo();
                    info.id = o.optString("id");
                    info.name = o.optString("name");
                    info.personCount = o.optString("personCount");
                    info.parentId = parentId;
                    children.add(info);
                }
            }
            
            // There is no JSON-null check here, so a null person value makes getJSONArray throw
            // and ends the decode.
            if(data.has("person")) {
                JSONArray personObj = data.getJSONArray("person");
                for (int i = 0; i < personObj.length(); i++) {
                    try {
                        JSONObject obj = personObj.getJSONObject(i);
                        // The id is read from personId and recorded before parsing. If
                        // parseOrgPerson throws, the id stays in personIds while the person is
                        // skipped silently by the empty catch.
                        personIds.add(obj.optString("personId"));
                        PersonDetail personDetail = PersonDetail.parseOrgPerson(obj);
                        personDetail.orgUserType = obj.optInt("orgUserType");
                        // Overrides any orgUserType set by the parser with the raw value, which
                        // defaults to 0 when absent, so only the value 1 lands in headPerson.
                        if(personDetail.orgUserType == 1){
                            headPerson.add(personDetail);
                        }else{
                            person.add(personDetail);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            // Reached only when the data object is present but prints as "null"; id, name and the
            // lists stay at their initial values.
            isOrgNull = true;
        }

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    
    public String getParentId() {
        return parentId;
    }
    
    public List<OrgInfo> getChildren() {
        return children;
    }
    
    public ArrayList<PersonDetail> getPerson() {
    	return person;
    }

    public boolean isOrgNull() {
        return isOrgNull;
    }
    
    public ArrayList<PersonDetail> getheadPerson() {
    	return headPerson;
    }
    public ArrayList<String> getPersonIds() {
    	return personIds;
    }

    public String getParentName() {
        return parentName;
    }

}
