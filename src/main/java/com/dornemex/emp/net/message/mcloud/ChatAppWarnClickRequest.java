/*
 * Sends a statistics event carrying a pubId and a msgId, as form parameters with type 5 on the
 * appWarnClick path. Both fields are read when getParams runs.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class ChatAppWarnClickRequest extends Request {

	public String pubId;
	public String msgId;

	@Override
	public Pair[] getParams() {
		return Pair.p("pubId", pubId).p("msgId", msgId).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(5, "/pubacc/statistics/appWarnClick");
	}
	@Override
	public boolean isPureJSONRequestMode() {
		return false;
	}
}
