/*
 * Builds the groupList.action request, sending publicId and lastUpdateTime as form parameters in
 * that order. Both are strings the caller sets beforehand and are null until then.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class GroupListRequest extends Request {
    private String lastUpdateTime;

	private String publicId;

    @Override
    public Pair[] getParams() {
        return Pair.p("publicId",publicId)
		        .p("lastUpdateTime", lastUpdateTime)
                .get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/public/groupList.action");
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

	public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}
}
