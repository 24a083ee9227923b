/*
 * Sends the enable flag with the from and to strings as form parameters to the do-not-disturb
 * update action. If the setters are not called, enable goes out as 0 and from/to as null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class UpdateDisturbRequest extends Request {
	private int enable;
	private String from,to;
	public UpdateDisturbRequest(){}
	
	
	public void setEnable(int enable) {
		this.enable = enable;
	}


	public void setFrom(String from) {
		this.from = from;
	}


	public void setTo(String to) {
		this.to = to;
	}


	@Override
	public Pair[] getParams() {
		return Pair.p("enable",enable)
				.p("from",from)
				.p("to",to).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "xuntong/ecLite/convers/updateDoNotDisturb");// 免打扰 
	}

}
