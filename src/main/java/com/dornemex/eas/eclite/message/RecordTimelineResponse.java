/*
 * Decodes a conversation timeline reply. decodeBody copies the summary fields out of data, then
 * walks data.list in order and skips messages whose lifetime has run out. Each remaining entry
 * becomes a RecMessageItem: type 9 items can become favorMsgItem instead of joining messageList,
 * and type 4 items get status 1 before being appended.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类 不光负责数据的的解析 筛选器也写了
 */

public class RecordTimelineResponse extends Response {

	/**
	 * Filled by decodeBody in server order; setMessageList can replace it.
	 */
	public List<RecMessageItem> messageList = new LinkedList<RecMessageItem>();
	private int count ;
	private String groupId ;
	private int unreadCount ;
	private String updateTime ;

	/**
	 * Stays null unless a type 9 item passes ifFavoriteMsg; a later match overwrites an earlier
	 * one.
	 */
	public RecMessageItem favorMsgItem = null ;//当前用户 收藏的 消息




	public int getUnreadCount() {
		return unreadCount;
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {

		JSONObject data = bodyJSON.getJSONObject("data");
		count 		 = getInt(data,"count");
		unreadCount = getInt(data,"unreadCount");
		groupId 	 = getString(data, "groupId");
		updateTime	 =	getString(data,"updateTime");

		if (data.has("list")){
			JSONArray msgArray =data.getJSONArray("list");
			for(int i=0;i<msgArray.length();i++){
				JSONObject msgObj = msgArray.getJSONObject(i);
				if(msgObj.has("param") && !msgObj.isNull("param")){
                    //群消息过期处理
					if(msgObj.getJSONObject("param").has("clientTime") && msgObj.getJSONObject("param").has("effectiveDuration")){
						// The expiry check runs only when clientTime and effectiveDuration are
						// both present and non-null; otherwise the message is kept.
						if(!msgObj.getJSONObject("param").isNull("effectiveDuration") && !msgObj.getJSONObject("param").isNull("clientTime")){
							try{
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								long effectDuration = Integer.parseInt(msgObj.getJSONObject("param").getString("effectiveDuration"));
								Date longDate = formatter.parse(msgObj.getJSONObject("param").getString("clientTime")); //时间比较
								long diff = new Date().getTime() - longDate.getTime();
								// effectiveDuration is in seconds and is compared with whole
								// elapsed seconds minus one. With a duration of 60 and 61 s
								// elapsed, 60 > 60 is false and the message is skipped; at 60.5 s,
								// 60 > 59 keeps it.
								if((effectDuration) > (diff/1000-1)){
								}else{
									continue ;
								}
							}catch (NumberFormatException  e){
								e.printStackTrace();
							}
						}
					}
				}

				RecMessageItem recMsg = RecMessageItem.parse(msgObj,groupId);
				// After the cache deletion, a type 13 item still falls through and is appended to
				// messageList.
				if (recMsg.msgType==13) {
					MsgCacheItem.deleteCancelMsg(recMsg);
				}
				if(recMsg.msgType==9){
					if(recMsg.ifFavoriteMsg()){
						favorMsgItem = recMsg ;
					}
				}else{
                    if (recMsg.msgType==4) {
                        recMsg.status = 1;
                    }
					messageList.add(recMsg) ;
				}
			}
		}
	}

	public List<RecMessageItem> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<RecMessageItem> messageList) {
		this.messageList = messageList;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
