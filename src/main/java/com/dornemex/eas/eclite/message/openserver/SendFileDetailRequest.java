/*
 * Reports that a user previewed or downloaded a file attached to a message, identified by network,
 * thread, message and file ids. The request uses type 6, sends the body as pure JSON, and carries
 * the open token as a header rather than in the body.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class SendFileDetailRequest extends Request {
	public final static int O_TYPE_PREVIEW = 0 ;
	public final static int O_TYPE_DOWNLOAD = 1 ;
	public String networkId;
	public String threadId;
	public String messageId;
	public String fileId;
	public String userId;
	/**
	 * Expected to be O_TYPE_PREVIEW or O_TYPE_DOWNLOAD. An unset field stays 0, which sends a
	 * preview.
	 */
	public int operateType ;

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("networkId", networkId);
		jsonObject.put("threadId", threadId);
		jsonObject.put("messageId", messageId);
		jsonObject.put("fileId", fileId);
		jsonObject.put("userId", userId);
		jsonObject.put("operateType", operateType);
		return jsonObject;
	}

	@Override
	public Pair[] getParams() {
		return null;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(6, "docrest/doc/user/markdocmessgae");

	}
	
	@Override
	public boolean isPureJSONRequestMode()
	{
		return true;
	}
	@Override
	public Pair[] getHeaderParams()
	{
		// HttpRemoter.openToken is read when the headers are built, so it reflects the token
		// current at send time.
		return Pair.p("openToken",  HttpRemoter.openToken).get();
	}

}
