/*
 * Builds request descriptions for the direct-message endpoints without sending anything. Each
 * static method creates a new GET or POST packet, fills its parameter map, sets a relative path
 * ending in .json and returns it to the caller, which runs it. The methods share no state, so they
 * can be called in any order. Many thread calls put the thread id both in the path and in the
 * parameters. One predicate tells multi-party creation packets apart from others by comparing
 * their path.
 */
package com.melvenix.android.packet.dm;

import com.melvenix.android.domain.Paging;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.util.PagingUtil;
import com.melvenix.android.util.URLEncodeUtils;
import com.melvenix.android.util.Utils;

import oauth.signpost.http.HttpParameters;

public class MessageBusinessPacket {

	/**
	 * Private so the class is never instantiated; every member is a static factory or check.
	 */
	private MessageBusinessPacket() {
		
	}
	
	/**
	 * 获取私信列表
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getDirectMessages(){
		// No query parameters are set, unlike the paging overload of the same name further down,
		// which uses the same path.
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();	
		packet.mInterfaceUrl = "/direct_messages.json";
		return packet;
	}
	
	/**
	 * 获取私信中的对话列表
	 * @param isNeedPerson 是否需要成员列表
	 * @param count  返回的条数
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getDirectMessagesLionCount(boolean isNeedPerson ,int count){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		// String.valueOf turns the flag into the text true or false and the count into decimal
		// text, so count 20 is sent as 20.
		packet.mHttpParameters.put("contain_p_list", String.valueOf(isNeedPerson));
		packet.mHttpParameters.put("count", String.valueOf(count));
		packet.mInterfaceUrl = "/direct_messages/threads.json";
		
		return packet;
	}
	
	
	/**
	 * 根据对话的ID获取对话列表
	 * @param thread_id 该dialog的ID
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getDirectMessagesLionByThreadId(String thread_id){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mHttpParameters.put("id", thread_id);
		// The id is both a parameter and part of the path: thread_id abc gives
		// /direct_messages/thread/abc.json. A null id is formatted as the text null inside the
		// path.
		packet.mInterfaceUrl = String.format("/direct_messages/thread/%s.json", thread_id);
		
		return packet;
	}
	/**
	 * 删除某一个对话列表
	 * @param thread_id 会话ID
	 * @return
	 */
	public static HttpClientKDCommonPostPacket deleteDirectMessagesLionByThreadId(String thread_id){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mHttpParameters.put("id", thread_id);
		packet.mInterfaceUrl = String.format("/direct_messages/delete_thread/%s.json", thread_id);
		
		return packet;
	}
	
	
	/**
	 * 置顶会话
	 * @param thread_id 会话ID
	 * @param user_id 用户ID
	 * @return
	 */
	public static HttpClientKDCommonPostPacket TopDirectMessagesLionByThreadId(String thread_id,String user_id){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		
		// Pinning uses the camel-case keys threadId and userId rather than id, and it also repeats
		// the thread id in the path.
		packet.mHttpParameters.put("threadId", thread_id);
		packet.mHttpParameters.put("userId", user_id);
		
		packet.mInterfaceUrl = String.format("/direct_messages/top_thread/%s.json", thread_id);
		
		return packet;
	}
	
	/**
	 * 取消置顶会话
	 * @param thread_id 会话ID
	 * @param user_id 用户ID
	 * @return
	 */
	public static HttpClientKDCommonPostPacket CancelTopDirectMessagesLionByThreadId(String thread_id,String user_id){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		
		packet.mHttpParameters.put("threadId", thread_id);
		packet.mHttpParameters.put("userId", user_id);
		
		// Same parameters as the pinning packet. Only the path segment cancel_top_thread differs.
		packet.mInterfaceUrl = String.format("/direct_messages/cancel_top_thread/%s.json", thread_id);
		
		return packet;
	}
	
	/**
	 * 下拉刷新获取获取私信中的对话列表
	 * @param isNeedPerson 是否需要成员列表
	 * @param since_time 获取的时间戳
	 * @param count  返回的条数
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getDirectMessagesLionRefresh(boolean isNeedPerson ,Long since_time,int count){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mHttpParameters.put("contain_p_list", String.valueOf(isNeedPerson));
		// since_time is a boxed Long, so this resolves to String.valueOf(Object), and a null value
		// is sent as the four-letter text null rather than being left out.
		packet.mHttpParameters.put("since_time", String.valueOf(since_time));
		packet.mHttpParameters.put("count", String.valueOf(count));
		// All three thread-list paging calls send this flag, always as true and under exactly this
		// key spelling.
		packet.mHttpParameters.put("inclued_total_unread", String.valueOf(true));
		packet.mInterfaceUrl = "/direct_messages/threads.json";
		
		return packet;
	}
	
	/**
	 * 获取置顶对话数据
	 * @param isNeedPerson
	 * @param since_time
	 * @param count
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getTopDirectMessagesLionRefresh(boolean isNeedPerson ,Long since_time,int count){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mHttpParameters.put("contain_p_list", String.valueOf(isNeedPerson));
		packet.mHttpParameters.put("since_time", String.valueOf(since_time));
		packet.mHttpParameters.put("count", String.valueOf(count));
		packet.mHttpParameters.put("inclued_total_unread", String.valueOf(true));
		// Same parameters as the refresh packet. Only the path threads_top differs.
		packet.mInterfaceUrl = "/direct_messages/threads_top.json";
		
		return packet;
	}
	
	
	/**
	 * 获取更多数据
	 * @param isNeedPerson
	 * @param max_time
	 * @param count
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getDirectMessagesLionGetMore(boolean isNeedPerson ,Long max_time,int count){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mHttpParameters.put("contain_p_list", String.valueOf(isNeedPerson));
		// Same path and flags as the refresh packet. Only the bound key changes, max_time in place
		// of since_time.
		packet.mHttpParameters.put("max_time", String.valueOf(max_time));
		packet.mHttpParameters.put("count", String.valueOf(count));
		packet.mHttpParameters.put("inclued_total_unread", String.valueOf(true));
		packet.mInterfaceUrl = "/direct_messages/threads.json";
		
		return packet;
	}
	
	/**
	 * 获取聊天列表中的新增消息
	 * @param threadId
	 * @param sinceId
	 * @param count
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getNewDierectMessageByThreadId(String threadId, String sinceId, int count) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mHttpParameters.put("id", threadId);
		// sinceId goes into the map unchanged, with no numeric conversion, while the thread id
		// again appears in both the parameters and the path.
		packet.mHttpParameters.put("since_id", sinceId);
		packet.mHttpParameters.put("count", String.valueOf(count));
		packet.mInterfaceUrl = String.format("/direct_messages/thread/%s/messages.json", threadId);
		return packet;	
	}
	
	/**
	 * 获取对话列表里的旧消息
	 * @param threadId
	 * @param maxId
	 * @param count
	 * @return
	 */
	public static HttpClientKDCommonGetPacket getOldDierectMessageByThreadId(String threadId, String maxId, int count) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mHttpParameters.put("id", threadId);
		// Mirrors the new-message request, with max_id in place of since_id on the same
		// messages.json path.
		packet.mHttpParameters.put("max_id", maxId);
		packet.mHttpParameters.put("count", String.valueOf(count));
		packet.mInterfaceUrl = String.format("/direct_messages/thread/%s/messages.json", threadId);
		return packet;
	}

	public static HttpClientKDCommonGetPacket getDirectMessages(Paging paging){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		// Every paging parameter is copied in by PagingUtil from the Paging object. Nothing else
		// is added to the query.
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		packet.mInterfaceUrl = "/direct_messages.json";
		return packet;
	}
	
	public static HttpClientKDCommonGetPacket getSentDirectMessages(Paging paging){
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		// Built like the paging inbox request, but on the sent path.
		PagingUtil.setpaging(paging, packet.mHttpParameters);
		packet.mInterfaceUrl = "/direct_messages/sent.json";
		return packet;
	}
	
	/**
	 * 创建多人私信
	 * @param participants 用‘,’间隔的用户id
	 * @param text 消息内容
	 * @param send_email 是否给id发送邮箱
	 * @return
	 */
	public static HttpClientKDCommonPostPacket sendMultiDirectMessage(String participants ,String text,boolean send_email){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// This method uses the same path as createMultiDirectMessage, so
		// isCreateMultiDirectMessagePacket returns true for packets from both.
		packet.mHttpParameters.put("participants", participants);
		packet.mHttpParameters.put("text", text);
		packet.mHttpParameters.put("send_email", String.valueOf(send_email));
		packet.mInterfaceUrl = "/direct_messages/new_multi.json";
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket addParticipantDirectMessage(String id ,String participants){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// The thread id is sent both as id and inside the add_participant path.
		packet.mHttpParameters.put("id", id);
		packet.mHttpParameters.put("participants", participants);
		packet.mInterfaceUrl = String.format("/direct_messages/thread/%s/add_participant.json", id);
		return packet;
	}
	
	/**
	 * 更新多人对话的主题
	 * @param threadId
	 * @param subject
	 * @return
	 */
	public static HttpClientKDCommonPostPacket updateDirectMessageSubject(String threadId ,String subject){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// The thread id is only a parameter here. The path is fixed and has no id segment.
		packet.mHttpParameters.put("threadId", threadId);
		packet.mHttpParameters.put("subject", subject);
		packet.mInterfaceUrl = "/direct_messages/update_subject.json";
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket uploadDrictMessage(String message,HttpParameters.FileParameter fileParameter,String direct_message_to,int status,boolean send_email){
		
		// This is the only method that uses the two-argument constructor, and the only one that
		// attaches a file.
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true,true);
		// The text is kept as it is only when isURLEncoded accepts it and it holds no percent
		// sign. In every other case encodeURL is applied before the text is put in the map.
		if(URLEncodeUtils.isURLEncoded(message) && message.indexOf("%") <= -1){
			// 已编码，保持原样
		}else{
			message = URLEncodeUtils.encodeURL(message);
		}
		// status decides which key carries direct_message_to. For example, status 1 sends it as
		// participants, while status 0 or any negative value sends it as thread.
		String what = status > 0 ? "participants" : "thread";
		packet.mHttpParameters.put("text", message);
		packet.mHttpParameters.put(what, direct_message_to);
		packet.mHttpParameters.put("send_email", String.valueOf(send_email));
        // The file goes in under the name pic, next to the text fields.
        packet.mHttpParameters.putFile("pic",fileParameter);
		packet.mInterfaceUrl = "/direct_messages/upload.json";
		return packet;
	}
	
	/**
	 * 发送一条私信
	 * @param userid
	 * @param text
	 * @return
	 */
	public static HttpClientKDCommonPostPacket sendDirectMessage(String userid ,String text){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mHttpParameters.put("user_id", userid);
		packet.mHttpParameters.put("text", text);
		packet.mInterfaceUrl = "/direct_messages/new.json";
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket sendDirectMessageByScreenName(String screenName ,String text){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// Posts to the same path as sendDirectMessage. The recipient is named by screen_name
		// instead of user_id.
		packet.mHttpParameters.put("screen_name", screenName);
		packet.mHttpParameters.put("text", text);
		packet.mInterfaceUrl = "/direct_messages/new.json";
		return packet;
	}
	
	
	public static HttpClientKDCommonPostPacket destroyDirectMessage(long id){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// The long id is formatted in decimal, so 42 gives /direct_messages/destroy/42.json. No
		// body parameters are set.
		packet.mInterfaceUrl = String.format("/direct_messages/destroy/%s.json",id);
		return packet;
	}
	
	/**
	 * 批量删除私信
	 * @param ids
	 * @return
	 */
	public static HttpClientKDCommonPostPacket destroyDirectMessages(String ids){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// ids is passed through as one string. Any joining of several ids happens in the caller.
		packet.mHttpParameters.put("ids", ids);
		packet.mInterfaceUrl = "/direct_messages/destroy_batch.json";
		return packet;
	}
	
	/**
	 * 是否是创建多人对话的packet
	 * @param packet
	 * @return
	 */
	public static boolean isCreateMultiDirectMessagePacket(HttpClientKDCommonPostPacket packet){
		// Calls equals on the packet's path, so a packet whose mInterfaceUrl is null throws
		// NullPointerException here instead of returning false.
		return packet.mInterfaceUrl.equals("/direct_messages/new_multi.json");
	}
	
	/**
	 * 创建多人对话
	 * @param participants 与会人员(id,使用‘,’间隔)
	 * @param text 消息内容
	 * @param fileids 文件id
	 * @param send_email 是否发送邮件
	 * @param latitude 地理位置是否开启时传
	 * @param longitude 地理位置是否开启时传
	 * @param address  地理位置是否开启时传
	 * @return
	 */
	public static HttpClientKDCommonPostPacket createMultiDirectMessage(String participants,String text,String fileids,
			boolean send_email,double latitude,double longitude,String address){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// A null participant list is sent as an empty string. fileids and text, by contrast, are
		// left out entirely when Utils.isEmptyString reports them empty.
		packet.mHttpParameters.put("participants", participants == null ? "" : participants);
		if(!Utils.isEmptyString(fileids)){
			packet.mHttpParameters.put("fileids", fileids);
		}
		if(!Utils.isEmptyString(text)){
			packet.mHttpParameters.put("text", text);
		}
		packet.mHttpParameters.put("send_email", String.valueOf(send_email));
		// Only the exact value -1.0 in either coordinate skips location. For example, latitude 0.0
		// with longitude 12.5 still sends both. address is added only inside the branch that sends
		// coordinates.
		if(latitude == -1.0 || longitude == -1.0){//说明未打开定位功能，或者定位失败。
		}else{
			packet.mHttpParameters.put("lat", String.valueOf(latitude));
			packet.mHttpParameters.put("long", String.valueOf(longitude));
			if(!Utils.isEmptyString(address)){
				packet.mHttpParameters.put("address", address);
			}
		}
		packet.mInterfaceUrl = "/direct_messages/new_multi.json";
		return packet;
	}
	
	/**
	 * 对多人聊天中回复消息
	 * @param id 当前对话Id
	 * @param text 回复内容
	 * @param fileids 文件id
	 * @param send_email 是否发送邮件
	 * @param latitude 定位打开时传
	 * @param longitude 定位打开时传
	 * @param address 地理位置打开时传
	 * @return
	 */
	public static HttpClientKDCommonPostPacket uploadMultiDirectMessage(String id,String text,String fileids,
			boolean send_email,double latitude,double longitude,String address){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// Unlike the creation packet, text is always put here, even when it is empty or null.
		packet.mHttpParameters.put("text", text);
		if(!Utils.isEmptyString(fileids)){
			packet.mHttpParameters.put("fileids", fileids);
		}
		packet.mHttpParameters.put("send_email", String.valueOf(send_email));
		// Here any coordinate of zero or below drops both values. For example, latitude 31.2 with
		// longitude -0.1 sends neither lat nor long.
		if(latitude <= 0 || longitude <= 0){//说明未打开定位功能，或者定位失败。
		}else{
			packet.mHttpParameters.put("lat", String.valueOf(latitude));
			packet.mHttpParameters.put("long", String.valueOf(longitude));
		}
		// address is checked outside the coordinate branch, so it can be sent even when lat and
		// long were left out.
		if(!Utils.isEmptyString(address)){
			packet.mHttpParameters.put("address", address);
		}
		// The thread id appears only in the path, not among the parameters.
		packet.mInterfaceUrl = String.format("/direct_messages/thread/%s/new_msg.json", id);
		
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket logoutThread(String threadId){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mHttpParameters.put("threadId", threadId);
		// Leaving a thread sends threadId as a parameter and also in the quit_thread path.
		packet.mInterfaceUrl = String.format("/direct_messages/quit_thread/%s.json", threadId);
		return packet;
	}
	
	public static HttpClientKDCommonPostPacket kickParticipant(String threadId,String userId){
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mHttpParameters.put("threadId", threadId);
		// userId names the member being removed. The thread id goes both in the parameters and in
		// the kick_participant path.
		packet.mHttpParameters.put("userId", userId);
		packet.mInterfaceUrl = String.format("/direct_messages/kick_participant/%s.json", threadId);
		return packet;
	}
}
