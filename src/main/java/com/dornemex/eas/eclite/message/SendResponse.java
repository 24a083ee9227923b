/*
 * Decodes a send acknowledgement. decodeBody copies groupId, msgId, sendTime, fileId and
 * unreadUserCount out of data. When the count is positive it also records it in MsgUnreadCacheItem
 * as a side effect. sourceMsg is not read from the reply; the caller attaches it with
 * setSourceMsg.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import org.json.JSONObject;

public class SendResponse extends Response {
	private String groupId;
	private String msgId;
	private String sendTime;
	/**
	 * Never set by decodeBody; holds whatever the caller attaches.
	 */
	private SendMessageItem sourceMsg;
	private String fileId;
	private int unreadUserCount;
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		groupId = getString(data, "groupId");
		msgId = getString(data, "msgId");
		sendTime = getString(data, "sendTime");
		fileId = getString(data, "fileId");
		if(!StringUtils.isBlank(fileId)){
			setFileId(fileId);
		}
		unreadUserCount = getInt(data, "unreadUserCount");
		// For example, unreadUserCount 3 stores (groupId, msgId, 3) in the unread cache; 0 or less
		// leaves the cache untouched.
		if(unreadUserCount>0){
			MsgUnreadCacheItem.insertOrUpdate(groupId, msgId, unreadUserCount);
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public SendMessageItem getSourceMsg() {
		return sourceMsg;
	}

	public void setSourceMsg(SendMessageItem sourceMsg) {
		this.sourceMsg = sourceMsg;
	}

	/**
	 * 
	 * @return 文件发送返回的文件id
	 */
	public String getFileId() {
		return fileId;
	}

	/**
	 * 文件发送返回的文件id
	 * 
	 * @param fileId
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getUnreadUserCount() {
		return unreadUserCount;
	}

	public void setUnreadUserCount(int unreadUserCount) {
		this.unreadUserCount = unreadUserCount;
	}

}
