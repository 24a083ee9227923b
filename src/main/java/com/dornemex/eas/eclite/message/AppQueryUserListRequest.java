/*
 * Asks for the current user's app list, sending personId from Me.get().id and mID from
 * Me.get().open_eid.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class AppQueryUserListRequest extends Request {
	private String personId;

	@Override
	public Pair[] getParams() {
		return Pair.p("personId", Me.get().id)
				.p("mID", Me.get().open_eid)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "/queryUserAppList.action");
	}

}
