/*
 * Request with no parameters: getParams returns an empty array, and genMetaData sets type -1 and
 * action path /fake.action.
 */
package com.dornemex.emp.net.message.mock;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class SessionTimeOutRequest extends Request {

	@Override
	public Pair[] getParams() {
		return new Pair[0];
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(-1,"/fake.action");
	}

}
