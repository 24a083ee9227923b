/*
 * Sends a follow or unfollow for one public account as two form parameters, id and data.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 关注 / 取消关注公众号
 */
public class SubscribePublicAccountRequest extends Request {
	private String id;
	private int data;//1 关注  0 取消关注

	@Override
	public Pair[] getParams() {
		// data is 0 when setData is never called, so a request with no call to setData asks to
		// unfollow.
		return Pair.p("id", id).p("data", data).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/pubacct/subscribe.action");
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setData(int data) {
		this.data = data;
	}
}
