/*
 * Starts or ends a group voice meeting, or changes its mic mode, by sending groupId, channelId,
 * status and micDisable together.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 开启 / 结束群组语音会议，或设置会议的禁言模式
 */
public class MCallRequest extends Request {
	private String groupId;
	private String channelId;
	/** 1 开启会议，0 结束会议 */
	private int status;
	/** 0 自由发言，2 主持人模式（其他人禁言） */
	private int micDisable;

	@Override
	public Pair[] getParams() {
		// All four values are always sent. status and micDisable default to 0 when unset, which
		// per the field notes means ending the meeting with free speaking.
		return Pair.p("groupId", groupId)
				.p("channelId", channelId)
				.p("status", status)
				.p("micDisable", micDisable)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/mcall.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMicDisable(int micDisable) {
		this.micDisable = micDisable;
	}
}
