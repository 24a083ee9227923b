/*
 * Sends a statistics event carrying a pubId and a menuId, as form parameters with type 5 on the
 * menusClick path. Both fields are read when getParams runs.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class ChatMenusClickRequest extends Request {

	public String pubId;
	public String menuId;


	@Override
	public Pair[] getParams() {
		return Pair.p("pubId", pubId).p("menuId", menuId).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(5, "/pubacc/statistics/menusClick");
	}
	@Override
	public boolean isPureJSONRequestMode() {
		return false;
	}
}
