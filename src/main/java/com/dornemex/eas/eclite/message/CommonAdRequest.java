/*
 * Requests ads for the current user, sending Me's open_eid as eid and openId as openid, with mode
 * 1 and type 3 set in genMetaData.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class CommonAdRequest extends Request {

	@Override
	public Pair[] getParams() {
		return Pair.p("eid", Me.get().open_eid)
				.p("openid", Me.get().openId).get();
	}

	@Override
	public void genMetaData() {
		setMode(1);
		setTypeAndAction(3, "pubacc/ad/ads");
	}

}
