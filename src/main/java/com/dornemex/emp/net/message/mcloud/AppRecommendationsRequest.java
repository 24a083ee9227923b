/*
 * Request for recommended apps, paged by begin and count and sent to the appRecommendations
 * action.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class AppRecommendationsRequest extends Request {

	/**
	 * Here 0 means recommended and 1 means all, the reverse of the constants in AppAcquireRequest.
	 */
	public static final int APP_TYPE_RECOMMEND = 0;
	public static final int APP_TYPE_ALL = 1;
	
	private int appType;
	private int begin;
	private int count;
	
	@Override
	public Pair[] getParams() {
		// The field appType goes out under the parameter name type, and begin and count are sent
		// even when left at 0.
		return Pair.p("type", appType).p("begin", begin).p("count", count).get();
	}
	
	@Override
	public void genMetaData() {
		setTypeAndAction(2, "appRecommendations.action");
	}

	public int getAppType() {
		return appType;
	}
	
	public void setAppType(int type) {
		this.appType = type;
	}
	
	public int getBegin() {
		return begin;
	}
	
	public void setBegin(int begin) {
		this.begin = begin;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
}
