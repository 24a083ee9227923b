/*
 * Holds the five form parameters for the recordHistoryTimeline.action request and sends them in a
 * fixed order: current3gNo, currentUserId, pubaccId, pageSize and lastUpdateTime. Each is set
 * through its own setter before the request runs; unset strings stay null.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * Title: PublicAccountHistoryRequest
 * Description: 历史消息请求
 */
public class PublicAccountHistoryRequest extends Request {

	private String current3gNo;

	private String currentUserId;

	private String pubaccId;

    /**
     * The only numeric parameter; it is sent as 0 if setPageSize is never called.
     */
    private int pageSize;

    private String lastUpdateTime;

    @Override
    public Pair[] getParams() {
        return Pair.p("current3gNo", current3gNo)
                .p("currentUserId", currentUserId)
                .p("pubaccId", pubaccId)
                .p("pageSize", pageSize)
		        .p("lastUpdateTime",lastUpdateTime)
                .get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/recordHistoryTimeline.action");
    }

	public String getPubaccId() {
		return pubaccId;
	}

	public void setPubaccId(String pubaccId) {
		this.pubaccId = pubaccId;
	}

	public String getCurrent3gNo() {
		return current3gNo;
	}

	public void setCurrent3gNo(String current3gNo) {
		this.current3gNo = current3gNo;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
