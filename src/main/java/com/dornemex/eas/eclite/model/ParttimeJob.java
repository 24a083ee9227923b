/*
 * Parses part-time job entries, either from a JSON array or from the JSON string kept in
 * UserPrefs. Read failures are swallowed rather than thrown.
 */
package com.dornemex.eas.eclite.model;

import com.melvenix.android.data.BaseType;
import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.support.net.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParttimeJob extends BaseType implements Serializable{
	private static final long serialVersionUID = 1L;
	public String companyName;
	public String orgId;
	public String department;
	public String jobTitle;
	public int orgUserType;//（0，1）（普通人员 ，主管）
	
	/**
	 * companyName is never filled here. If a field read throws, the rest keep their defaults and
	 * the object is still returned.
	 */
	public static ParttimeJob parse(JSONObject json) {

		ParttimeJob contact = null;
		try {
			contact = new ParttimeJob();
			contact.orgId = Response.getString(json, "orgId");
			contact.department = Response.getString(json, "department");
			contact.jobTitle = Response.getString(json, "jobTitle");
			contact.orgUserType = Response.getInt(json, "orgUserType");
		} catch (Exception e) {
		}
		return contact;
	}

	public static List<ParttimeJob> getParttimejobFromJson(JSONArray json){
        List<ParttimeJob> cons = new ArrayList<ParttimeJob>();
        JSONObject o;

        ParttimeJob c;
        // An element that is not a JSON object is skipped, so the list can be shorter than the
        // array.
        for (int i = 0; i < json.length(); i++) {
            try {
                o = json.getJSONObject(i);
                c = ParttimeJob.parse(o);
                cons.add(c);
            } catch (JSONException e) {
            }
        }
        return cons;
    }
    
    /**
     * Returns null, not an empty list, when the stored string cannot be parsed as a JSON array.
     */
    public static List<ParttimeJob> getMyParttimeJobsFromJson(){
    	String str = UserPrefs.getParttimeJobJson();
		List<ParttimeJob> value = null;
		try {
			JSONArray json = new JSONArray(str);
			value = getParttimejobFromJson(json);
		} catch (Exception e) {
		}
		return value;
    }
}
