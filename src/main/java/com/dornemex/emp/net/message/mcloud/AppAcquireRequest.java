package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Request for the app list. It sends type, mID and userName as form parameters to the
 * appRecommendXT2 action.
 */
public class AppAcquireRequest extends Request {
	public static final int APP_TYPE_ALL = 0;
	public static final int APP_TYPE_RECOMMEND = 1;

	/**
	 * Defaults to 0, which is APP_TYPE_ALL in this class.
	 */
	private int type;
	private String mID;
	private String userName;

	@Override
	public Pair[] getParams() {
		// All three pairs are always sent, even when mID or userName is still unset.
		return Pair.p("type", type).p("mID", mID).p("userName", userName).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "/appRecommendXT2.action");
	}

	public int getAppType() {
		return type;
	}

	public void setAppType(int type) {
		this.type = type;
	}

	public String getMID() {
		return mID;
	}

	public void setMID(String mID) {
		this.mID = mID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
