/*
 * Requests the public account list from the publicAccountList action, sending no parameters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class PublicAccountListRequest extends Request {
    

    public PublicAccountListRequest() {
    	
    }

   

	@Override
    public Pair[] getParams() {
        // Sends the shared empty parameter array.
        return Pair.EMPTY_PAIRS;
    }

	@Override
    public void genMetaData() {
	    setTypeAndAction(1, "ecLite/convers/pubacct/publicAccountList.action");
    }
	
}
