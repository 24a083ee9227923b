/*
 * Requests the details of one public account from the publicAccountInfo action, sending its id as
 * the only parameter.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class PublicAccountRequest extends Request {

	private String id;

	public PublicAccountRequest(String id) {
		this.id = id;
	}

	@Override
    public Pair[] getParams() {
		// Uses the id held at call time, so a setId made before sending changes the request.
		return Pair.p("id", id).get();
    }

	@Override
    public void genMetaData() {
	    setTypeAndAction(1, "ecLite/convers/pubacct/publicAccountInfo.action");
    }
	
	public String getId() {
		return id;
	}



	public void setId(String id) {
		this.id = id;
	}


}
