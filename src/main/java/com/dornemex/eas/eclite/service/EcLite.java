/*
 * Static facade that turns calls into EcLiteServiceMessage objects and posts them to three lazily
 * created worker services: one fetches from the server, one writes to the cache and one sends.
 * Each message carries an integer what code and named values. The code picks the handler on that
 * service's thread, and the time argument delays delivery by that many milliseconds. Listeners for
 * fetch types are registered with GetMsgManager, while type 6 listeners go to the send service. A
 * shared flag, cleared by init and set by destroy, turns listener changes and
 * removeAllGetMsgMessage into no-ops. destroy also stops and drops each created service, so the
 * next use builds a new one.
 */
package com.dornemex.eas.eclite.service;

import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.ui.agvoice.Agora;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @ClassName: EcLite
 * @Description: EcLite服务管理类
 */

public class EcLite {

	static final String TAG = "EcLiteService";

	private static EcLiteGetMsgService getMsgService;
	private static EcLiteSendMsgService sendService;
	private static EcLiteCacheService cacheService;
	/**
	 * Reset by init and set by destroy; the null checks in those methods and in isDestroy recreate
	 * it if it is ever null.
	 */
	private static AtomicBoolean destroy = new AtomicBoolean(false);

	private static boolean isDestroy() {
		if (destroy == null) {
			destroy = new AtomicBoolean(false);
		}
		return destroy.get();
	}

	public static void init() {
		if (destroy == null) {
			destroy = new AtomicBoolean(false);
		} else {
			destroy.set(false);
		}
	}

	public static void addListener(EcLiteMessageCallback linstener) {
		if (!isDestroy()) {
			// The callback's own type picks where it is registered; a type in neither case list is
			// ignored.
			switch (linstener.getType()) {
			// 获取消息类的监听交给GetMsgManager
			case 1:
			case 2:
			case 3:
			case 7:
			case 8:
			case 10:
				GetMsgManager.getInstance().addListener(linstener);
				break;
			// 发送消息
			case 6:
				// The send service keeps a single listener: earlier ones are dropped before this
				// one is added.
				getSendService().removeAllListener();
				getSendService().addListener(linstener);
				break;
			}

		}

	}

	/**
	 * The cache service handles code 4 on its own thread, storing the groups and their
	 * participants.
	 */
	public static void cache(List<Group> groups) {
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		msg.what = 4;
		msg.put("groups", groups);
		getCacheService().sendMessage(msg, 0);
	}

	public static void cache(String publicId, List<Group> groups) {
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		msg.what = 9;
		msg.putString("publicId", publicId);
		msg.put("groups", groups);
		getCacheService().sendMessage(msg, 0);
	}

	/**
	 * 缓存消息
	 * 
	 * @param groupId
	 * @param lastUpdateTime
	 * @param recmsg
	 */
	public static void cache(String groupId, String lastUpdateTime,
			List<RecMessageItem> recmsg) {
		// An empty publicId takes the cache service's isBlank branch, so these are stored as
		// ordinary group messages.
		cache("", groupId, lastUpdateTime, recmsg);
	}

	public static void cache(String publicId, String groupId,
			String lastUpdateTime, List<RecMessageItem> recmsg) {
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		msg.what = 5;
		msg.putString("publicId", publicId);
		msg.putString("groupId", groupId);
		msg.putString("lastUpdateTime", lastUpdateTime);
		msg.put("msg", recmsg);
		getCacheService().sendMessage(msg, 0);
	}

	/**
	 * 延时获取群组列表
	 * 
	 * @param lastUpdateTime
	 * @param time
	 */
	public static void delayGetGroupList(String lastUpdateTime, int time) {
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		msg.what = 2;
		msg.putString("lastUpdateTime", lastUpdateTime);
		// Dropping any pending code 2 message first means repeated calls replace each other rather
		// than stack; two calls within the delay leave only the second.
		getMsgService().removeMessage(2);
		getMsgService().sendMessage(msg, time);
	}

	/**
	 * 获取消息
	 * 
	 * @param groupId
	 * @param userId
	 * @param lastUpdateTime
	 * @param time
	 */
	public static void delayGetMessageList(String groupId, String userId,
			String lastUpdateTime, int time) {
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		msg.what = 3;
		msg.putString("groupId", groupId);
		msg.putString("userId", userId);
		msg.putString("lastUpdateTime", lastUpdateTime);
		// Unlike the group list, message list requests are not deduplicated, so repeated calls
		// queue several fetches.
		getMsgService().sendMessage(msg, time);
	}

	public static void delayGetPublicAccountGroupList(String publicId,
			String lastUpdateTime, int time) {
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		msg.what = 7;
		msg.putString("publicId", publicId);
		msg.putString("lastUpdateTime", lastUpdateTime);
		getMsgService().sendMessage(msg, time);
	}

	public static void delayGetPublicAccountMessageList(String groupId,
			String puiblicId, String lastUpdateTime, int time) {
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		msg.what = 8;
		msg.putString("groupId", groupId);
		msg.putString("publicId", puiblicId);
		msg.putString("lastUpdateTime", lastUpdateTime);
		getMsgService().sendMessage(msg, time);
	}

	/**
	 * 延时检查是否需要更新
	 * 
	 * @param time
	 */
	public static void delayNeedUpdate(int time) {
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		msg.what = 1;

		// Same replace-not-stack rule as delayGetGroupList; the fetch service posts this again
		// after each check, which forms the polling loop.
		getMsgService().removeMessage(1);
		getMsgService().sendMessage(msg, time);
	}

	public static void destroy() {
		if (destroy == null) {
			destroy = new AtomicBoolean(true);
		} else {
			destroy.set(true);
		}

		// Each created service gets a stop message through destroyService and its field is
		// cleared, so a later getter call creates and starts a fresh thread.
		if (getMsgService != null) {
			getMsgService.removeAllListener();
			getMsgService.destroyService();
			getMsgService = null;
		}

		if (cacheService != null) {
			cacheService.removeAllListener();
			cacheService.destroyService();
			cacheService = null;
		}

		if (sendService != null) {
			sendService.removeAllListener();
			sendService.destroyService();
			sendService = null;
		}
		GetMsgManager.getInstance().removeAllListener();
	}

	private static EcLiteCacheService getCacheService() {
		// Constructing a service starts its thread (see the EcLiteBaseService constructor).
		if (cacheService == null) {
			cacheService = new EcLiteCacheService();
		}
		return cacheService;
	}

	private static EcLiteGetMsgService getMsgService() {
		if (getMsgService == null) {
			getMsgService = new EcLiteGetMsgService();
		}
		return getMsgService;
	}

	private static EcLiteSendMsgService getSendService() {
		if (sendService == null) {
			sendService = new EcLiteSendMsgService();
		}
		return sendService;
	}

	public static boolean isPause() {
		// Returns false without creating the fetch service when none exists yet.
		return getMsgService == null ? false : getMsgService.isPause();
	}

	public static void removeAllGetMsgMessage() {
		if (!isDestroy()) {
			// Cancels queued message-list fetches for normal and public account groups, leaving
			// the poll and group list fetches in place.
			getMsgService().removeMessage(3);
			getMsgService().removeMessage(8);
		}

	}

	public static void removeNeed() {
		Agora.logout("");
		// Removing the pending code 1 message halts the polling loop until delayNeedUpdate is
		// called again.
		getMsgService().removeMessage(1);
	}

	public static void removeListener(EcLiteMessageCallback linstener) {
		if(!isDestroy()){
			switch (linstener.getType()) {
			case 1:
			case 2:
			case 3:
			case 7:
			case 8:
			case 10:
				GetMsgManager.getInstance().removeListener(linstener);
				break;
			case 6:
				getSendService().removeListener(linstener);
			}
		}

	}

	public static void sendMsg(SendMessageItem msgItem) {
		EcLiteServiceMessage msg = new EcLiteServiceMessage();
		msg.what = 6;
		msg.put("SendMsg", msgItem);
		getSendService().sendMessage(msg, 0);
	}

	/**
	 * 设置当前聊天组
	 * 
	 * */
	public static void setCurrentGroupId(String groupid) {
		GetMsgManager.getInstance().setCurGroupId(groupid);
	}
	
	/**
	 * 设置当前消息服务是否在发送消息
	 * 
	 * */
	public static void setSending(boolean b){	
		// While true, the fetch service holds back message-list fetches for its current group,
		// re-posting them 100 ms later.
		getMsgService().setIsSending(b);
	}

}
