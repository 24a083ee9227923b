/*
 * Logs an app operation by sending the current user's id from Me, Me's open_eid as "mid", and the
 * given appid to "/operateAppLog.action" under type 2. The Me values are read when getParams runs,
 * not when the request is built.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class OperateAppLogRequest extends Request {
	
	public String appid;
	
	@Override
	public Pair[] getParams() {
		
		return Pair.p("personid", Me.get().id)
			       .p("mid", Me.get().open_eid)
			       .p("appid", appid).get();
	}

	@Override
	public void genMetaData() {
		
		setTypeAndAction(2, "/operateAppLog.action");
	}

}
