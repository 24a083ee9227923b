package com.melvenix.android.util;

import android.text.TextUtils;

import com.melvenix.android.domain.NewsPaddingDomain;
import com.melvenix.android.event.GetUnreadMsgChangedEvent;
import com.melvenix.android.event.NewsPaddingEvent;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.message.MessageListRequest;
import com.dornemex.eas.eclite.message.MessageListResponse;
import com.dornemex.eas.eclite.message.publicaccount.PublicMessageListRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 处理msgList缓存getMessageList()的工具类
 * 
 */
public class ChatActivityPaddingUtil {

	private boolean isRealNetWorkVisible = true;
	// 消息现在已经加载的数量
	private int msgHasLoadSize = 0;
	//服务器是否还有更多消息
	private boolean isNoHasMore = false;

	public boolean isRealNetWorkVisible() {
		return isRealNetWorkVisible;
	}

	public void setIsRealNetWorkVisible(boolean isRealNetWorkVisible) {
		this.isRealNetWorkVisible = isRealNetWorkVisible;
	}

	public int getMsgHasLoadSize() {
		return msgHasLoadSize;
	}

	public void setMsgHasLoadSize(int msgHasLoadSize) {
		this.msgHasLoadSize = msgHasLoadSize;
	}
	
	
	public boolean isNoHasMore() {
		return isNoHasMore;
	}

	public void setIsNoHasMore(boolean isNoHasMore) {
		this.isNoHasMore = isNoHasMore;
	}

	/**
	 * 处理后台任务
	 * 
	 * @param npe
	 */
	@Subscribe
	public void onNeedNewsPadding(NewsPaddingEvent npe) {
		if (npe != null) {
			NewsPaddingDomain domain = npe.getNewsPaddingDomain();
			remoteGetMessageListPadding(domain.getGroupId(), domain.getUserId(), domain.getMsgId(), domain.getType(), domain.getCount(),
						domain.getLastUpdateTime(), domain.getGroup(), domain.getGetType(), null, null);
		}
	}

	public static final String PADDING_TYPE = "FRONT";

	/**
	 * 后台驱动，获取消息
	 * 
	 * @param groupId
	 * @param msgId
	 * @param type
	 * @param userId
	 * @param getType
	 */
	public void remoteGetMessageListPadding(String groupId, String userId, String msgId, String type, int count,
			String lastUpdateTime, Group group, String getType, RecMessageItem lastMessage, Map<String, Integer> msgUnread) {
		boolean isNeedRefreshUnread = false;
		if (lastMessage != null && Me.get().id.equals(lastMessage.fromUserId)) {
			if (group != null && group.groupType == 1) {
				if (msgUnread != null && msgUnread.get(lastMessage.msgId) != null
						&& msgUnread.get(lastMessage.msgId) > 0) {
					isNeedRefreshUnread = true;
				}
			}
		}
		MessageListRequest req = new MessageListRequest();
		req.setGroupId(groupId);
		req.setUserId(userId);
		req.setCount(count);
		req.setmType(type);
		req.setMsgId(msgId);

		MessageListResponse resp = new MessageListResponse();
		HttpRemoter.doRemote(req, resp);

		String respGroupId = resp.getGroupId();
		if (resp.isSuccess()) {
			LogUtil.i("ChatActivity startFetcher()====>getMessagelistPadding loadmsg success...");
		} else {
			LogUtil.i("ChatActivity startFetcher()====>getMessagelistPadding loadmsg fail..."
					+ resp.getError());
		}
		if (resp.getError().equals("网络请求失败，请检查你的网络")) {
			isRealNetWorkVisible = false;
		} else {
			isRealNetWorkVisible = true;
		}
		List<RecMessageItem> msgs = resp.getMessageList();
		String newesgMsgid;
		if (msgs != null && msgs.size() > 0) {
			RecMessageItem lastMsg = msgs.get(msgs.size() - 1);

			if (getType.equals("back")) {
				newesgMsgid = lastMsg.msgId;
				cacheMessageList(respGroupId, newesgMsgid, resp.getMessageList());
				msgHasLoadSize += resp.getCount();
				//刷新含有我未读状态的消息
				if (isNeedRefreshUnread) {
					List<String> msgIds = getUnReadMsgId(msgs);
					if (msgIds.size() <= 0) {
						return;
					}
					resetUnReadCache(respGroupId, msgIds);
					BusProvider.postOnMain(new GetUnreadMsgChangedEvent(false, null));
				}

				if (resp.isHasMore()) {
					remoteGetMessageListPadding(respGroupId, lastMsg.fromUserId, lastMsg.msgId, "new", count,
							lastMsg.sendTime, group, "back", lastMessage, msgUnread);
				}
			} else {
				if(type.equals("new"))
					newesgMsgid = lastMsg.msgId;
				else
				{
					newesgMsgid = Cache.getNewestMsgIdInGroup(respGroupId);
					if(!resp.isHasMore()){
						isNoHasMore = true;
					}
				}
				cacheMessageList(respGroupId, newesgMsgid, resp.getMessageList());
			}
		}
	}

	private List<String> getUnReadMsgId(List<RecMessageItem> msgs) {
		List<String> msgIds = new ArrayList<String>();

		int lastIndex = -1;
		for (int index = msgs.size() - 1; index >= 0; index--) {
			if (!msgs.get(index).fromUserId.equals(Me.get().id)) {
				lastIndex = index;
				break;
			}
		}

		if (lastIndex >= 0) {
			for (; lastIndex < msgs.size(); lastIndex++) {
				msgIds.add(msgs.get(lastIndex).msgId);
			}
		}

		return msgIds;
	}

	private void resetUnReadCache(String groupId, List<String> msgIds) {
		MsgUnreadCacheItem.resetUnReadCount(groupId, msgIds);
		MsgUnreadCacheItem.cleanExpired();
	}

	public static void cacheMessageList(String groupId, String lastUpdateTime, List<RecMessageItem> recMsg) {
		if (!TextUtils.isEmpty(groupId)) {
			long beginTime = System.currentTimeMillis();
			if(DfineAction.insertEnable)
			{
				Cache.cacheMessages(groupId, lastUpdateTime, recMsg);
				LogUtil.i("EcLiteCache", "CACHE_MESSAGE_LIST use:" + (System.currentTimeMillis() - beginTime));
			}
		}
	}

	public void remotePublicAccountPadding(String publicId, String groupId, String userId, String msgId, String type,
			int count, String lastUpdateTime, Group group, String getType) {

		PublicMessageListRequest req = new PublicMessageListRequest();
		req.setPublicId(publicId);
		req.setGroupId(groupId);
		req.setUserId(userId);
		req.setCount(count);
		req.setmType(type);
		req.setMsgId(msgId);

		MessageListResponse resp = new MessageListResponse();
		HttpRemoter.doRemote(req, resp);

		String respGroupId = resp.getGroupId();
		if (resp.isSuccess()) {
			LogUtil.i("ChatActivity startFetcher()====>getMessagelistPadding loadmsg success...");
		} else {
			LogUtil.i("ChatActivity startFetcher()====>getMessagelistPadding loadmsg fail..."
					+ resp.getError());
		}
		if (resp.getError().equals("网络请求失败，请检查你的网络")) {
			isRealNetWorkVisible = false;
		} else {
			isRealNetWorkVisible = true;
		}
		List<RecMessageItem> msgs = resp.getMessageList();
		String newesgMsgid;
		if (msgs != null && msgs.size() > 0) {
			RecMessageItem lastMsg = msgs.get(msgs.size() - 1);

			if (getType.equals("back")) {
				newesgMsgid = lastMsg.msgId;
				Cache.cacheMessages(publicId, respGroupId, newesgMsgid, resp.getMessageList());
				msgHasLoadSize += resp.getCount();

				if (resp.isHasMore()) {
					remotePublicAccountPadding(publicId, resp.getGroupId(), lastMsg.fromUserId, lastMsg.msgId, "new",
							count, lastMsg.sendTime, group, "back");
				}
			} else {
				if(type.equals("new"))
					newesgMsgid = lastMsg.msgId;
				else
				{
					newesgMsgid = Cache.getNewestMsgIdInGroup(respGroupId);
					if(!resp.isHasMore()){
						isNoHasMore = true;
					}
				}
				Cache.cacheMessages(publicId, respGroupId, newesgMsgid, resp.getMessageList());
			}
		}
	}
}
