/*
 * Holds invitation-related login state in one lazily created shared instance. That state is the
 * user obtained for a token, the invitation URL, a default company eid, and whether the flow came
 * from an invitation. Two static flags are kept on the class itself. The setters store values
 * without checks, so every caller reads whatever was set last.
 */
package com.melvenix.android.util;

import com.melvenix.android.domain.UserByToken;

public class InvitedParamUtil {
	
	private UserByToken mUserByToken;
	/**
	 * Static, so these flags are shared across the class and do not depend on get().
	 */
	public static boolean isOnlyOneCompany = true;
	public static boolean inOnlyOneLoginSuccess = false;
	private String invitedUrl;
	private String mDefaultCompanyEid;
	private boolean isFromInvited;
	
	
	private static InvitedParamUtil mInvitedParamUtil;

	/**
	 * The method is synchronized on the class, so concurrent first calls still create just one
	 * instance.
	 */
	public synchronized static InvitedParamUtil get() {
		if (mInvitedParamUtil == null) {
			synchronized (InvitedParamUtil.class) {
				mInvitedParamUtil = new InvitedParamUtil();
			}
		}
		return mInvitedParamUtil;
	}


	public UserByToken getUserByToken() {
		return mUserByToken;
	}

	public void setUserByToken(UserByToken mUserByToken) {
		this.mUserByToken = mUserByToken;
	}


	public boolean isFromInvited() {
		return isFromInvited;
	}

	public void setFromInvited(boolean isFromInvited) {
		this.isFromInvited = isFromInvited;
	}
	
	public String getInvitedUrl() {
		return invitedUrl;
	}

	public void setInvitedUrl(String invitedUrl) {
		this.invitedUrl = invitedUrl;
	}
	
	public String getDefaultCompanyEid() {
		return mDefaultCompanyEid;
	}

	public void setDefaultCompanyEid(String mDefaultCompanyEid) {
		this.mDefaultCompanyEid = mDefaultCompanyEid;
	}

}
