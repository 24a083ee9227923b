/*
 * Decodes one node of an organisation tree from a JSON response body. The node's own id, name and
 * parent fields are read first, then its child units, its members and the members with no assigned
 * post. Members are split by orgUserType into the head list and the regular list, and the ids of
 * both kinds are also collected in personIds. decodeBody fills every field. Until it runs, the
 * strings are null and the lists are empty. The getters hand out the same list objects the decoder
 * filled, so a caller who edits one changes the response's state.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description 获取企业通讯录返回
 */
public class NetworkOrgTreeInfoResponse extends Response {

    private String id;

    private String name;
    
    private String parentId;

    private String parentName;
    
    /**
     * Child units of this node, in response order, leaving out any whose name StringUtils.isBlank
     * rejects.
     */
    private List<OrgInfo> children = new LinkedList<OrgInfo>();
    
    /**
     * Ids from personInfos in array order, covering both head and regular members but not
     * unallotPersons.
     */
    private ArrayList<String> personIds = new ArrayList<String>();
    
    /**
     * Members whose orgUserType is anything other than 1.
     */
    private ArrayList<PersonDetail> person = new ArrayList<PersonDetail>();
    
    /**
     * Members whose orgUserType is exactly 1.
     */
    private ArrayList<PersonDetail> headPerson = new ArrayList<PersonDetail>();
    
    /**
     * Set only by the else branch of decodeBody, so it stays false whenever the data object was
     * decoded.
     */
    private boolean isOrgNull = false;
   
    /**
     * People listed under unallotPersons. They are kept apart from personIds and the two member
     * lists.
     */
    private ArrayList<PersonDetail> unallotPersons = new ArrayList<PersonDetail>();
    

	/**
     * decodeBody
     * 
     * @see com.dornemex.eas.eclite.support.net.Response#decodeBody(org.json.JSONObject)
     * @param bodyJSON
     * @throws Exception
     */
    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // getJSONObject throws if the body has no data key or the value is not an object, and that
        // ends the decode before any field is set.
        JSONObject data = bodyJSON.getJSONObject("data");
        if(data != null && !"null".equals(data.toString())){
            id = data.optString("id");
            name = data.optString("name");
            parentId = data.optString("parentId");
            parentName = data.optString("parentName");
            // With org.json, optString returns the text "null" for a JSON null. That text is
            // turned into a Java null so callers can test parentId against null.
            if("null".equals(parentId)) {
            	parentId = null;
            }
            
            // Both checks are needed. has alone is true for an explicit JSON null, and
            // getJSONArray would then throw.
            if(data.has("children") && !data.isNull("children")){
                JSONArray child = data.getJSONArray("children");
                for (int i = 0; i < child.length(); i++) {
                    JSONObject o = child.getJSONObject(i);
                    OrgInfo info = new OrgInfo();
                    info.id = o.optString("id");
                    info.name = o.optString("name");
                    info.personCount = o.optString("personCount");
                    info.parentId = parentId;
                    info.partnerType = o.optInt("partnerType");
                    // Children with a blank name are read but never added, so children can be
                    // shorter than the JSON array.
                    if(!StringUtils.isBlank(info.name))
                        children.add(info);
                }
            }
            
            // Unlike children, this array is not checked for JSON null. Each entry gets its own
            // try block, so one bad entry is skipped without stopping the rest.
            if(data.has("personInfos"))
            {
                JSONArray personObj = data.getJSONArray("personInfos");
                for (int i = 0; i < personObj.length(); i++) {
                    try
                    {
                        JSONObject obj = personObj.getJSONObject(i);
                        // The id is added before the detail is built. A failure later in this
                        // block would therefore leave the id in personIds with no matching
                        // PersonDetail.
                        personIds.add(obj.optString("id"));
                        PersonDetail personDetail = new PersonDetail();
                        personDetail.id = obj.optString("id");
                        
                        // hasOpened starts from the boolean flag as 1 or 0 and is overwritten when
                        // a status key exists. Status 0 gives -1, and any other status is shifted
                        // right one bit: status 3 gives 1, status 2 gives 1, status 1 gives 0.
                        personDetail.hasOpened = (getBoolean(obj, "hasOpened")?1:0);
                        if(obj.has("status")) {
                            int status = Response.getInt(obj, "status");
                            if(status == 0) {
                                personDetail.hasOpened = -1;
                            } else {
                                personDetail.hasOpened = (status >> 1);
                            }
                        }
                        // The raw status is stored as well, defaulting to 0 when the key is
                        // absent.
                        personDetail.status = obj.optInt("status");
                        
                        personDetail.photoId = obj.optString("photoId");
                        personDetail.orgUserType = obj.optInt("orgUserType");
                        personDetail.name = obj.optString("name");
                        personDetail.photoUrl = obj.optString("photoUrl");
                        personDetail.oid = obj.optString("oid");
            
                        personDetail.jobTitle = obj.optString("jobTitle");
                        personDetail.partnerType = obj.optInt("partnerType");
                        personDetail.manager = obj.optInt("isAdmin");
                        String isPartTimeJob = obj.optString("isPartJob");
                        // Only the exact text "1" marks a part-time post. Any other value leaves
                        // isPartTimeJob at its default.
                        if(isPartTimeJob.equals("1")){
                            personDetail.isPartTimeJob = true;
                        }
            
                        // An orgUserType of 1 routes the person to headPerson, and every other
                        // value, including a missing key read as 0, routes them to person.
                        if(personDetail.orgUserType == 1){
                            headPerson.add(personDetail);
                        }else{
                            person.add(personDetail);
                        }
                    }
                    catch(Exception e)
                    {
                        // The error is printed and the loop moves on to the next entry.
                        e.printStackTrace();
                    }
                }
            }
            
            //未安排职务的人员
            if(data.has("unallotPersons") && data.optJSONArray("unallotPersons") != null
                    )
            {
                // These entries fill fewer fields than personInfos: orgUserType, oid and
                // partnerType are not read.
                JSONArray personObj = data.optJSONArray("unallotPersons");
                for (int i = 0; i < personObj.length(); i++) {
                    try
                    {
                        JSONObject obj = personObj.getJSONObject(i);
                        PersonDetail personDetail = new PersonDetail();
                        personDetail.id = obj.optString("id");
                        
                        personDetail.hasOpened = (getBoolean(obj, "hasOpened")?1:0);
                        if(obj.has("status")) {
                            int status = Response.getInt(obj, "status");
                            if(status == 0) {
                                personDetail.hasOpened = -1;
                            } else {
                                personDetail.hasOpened = (status >> 1);
                            }
                        }
                        personDetail.status = obj.optInt("status");
                        
                        personDetail.photoId = obj.optString("photoId");
                        personDetail.name = obj.optString("name");
                        personDetail.photoUrl = obj.optString("photoUrl");
                        personDetail.jobTitle = obj.optString("jobTitle");
                        personDetail.manager = obj.optInt("isAdmin");
                        String isPartTimeJob = obj.optString("isPartJob");
                        if(isPartTimeJob.equals("1")){
                            personDetail.isPartTimeJob = true;
                        }
                        // Each unallotted person is added whole, with no head/regular split.
                        unallotPersons.add(personDetail);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            // Marks that no organisation data was decoded. Id, name and the lists keep their
            // initial values.
            isOrgNull = true;
        }
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<PersonDetail> getPerson() {
    	return person;
    }
    
    public ArrayList<PersonDetail> getheadPerson() {
    	return headPerson;
    }

	public List<OrgInfo> getChildren() {
		return children;
	}

	public ArrayList<String> getPersonIds() {
		return personIds;
	}

	public String getName() {
		return name;
	}

	public ArrayList<PersonDetail> getUnallotPersons() {
		return unallotPersons;
	}


    public boolean isOrgNull() {
        return isOrgNull;
    }

	public String getId() {
		return id;
	}

}
