/*
 * Logout request that sends no parameters, returning Pair.EMPTY_PAIRS rather than null, with type
 * 1 and the logout action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 注销.
 */
public class LogoutRequest extends Request {

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "logout.action");
    }
	
	@Override
    public Pair[] getParams() {
	    return Pair.EMPTY_PAIRS;
    }

}
