/*
 * Builds the request for the personInfo action, sending the person id and a type string as its two
 * parameters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 
 * ClassName: PersonInfoRequest
 * 
 *
 */
public class PersonInfoRequest extends Request {
	private String personId;

	/**
	 * Defaults to an empty string, so the type parameter is still sent when setTypes is never
	 * called.
	 */
	private String types = "";

	@Override
    public Pair[] getParams() {
        // Parameters are sent in the order id, then type.
        return new Pair[] { p("id", personId), p("type", types) };
    }

	@Override
    public void genMetaData() {
	    setTypeAndAction(1, "ecLite/personInfo.action");
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}
	
}
