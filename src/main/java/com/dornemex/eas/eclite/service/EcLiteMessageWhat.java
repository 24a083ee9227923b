/*
 * Holds the int codes, 1 to 10, that go in a service message's what field to name each service
 * event, such as sending a message or loading and caching group and message lists.
 */
package com.dornemex.eas.eclite.service;

public class EcLiteMessageWhat {
	/** 在群组接收到新消息的时候 */
	public static final int NEED_UPDATE = 1;

	/** 获取群组列表 */
	public static final int GET_GROUP_LIST = 2;

	/** 获取群聊天列表 */
	public static final int GET_MESSAGE_LIST = 3;

	/** 缓存群组 */
	public static final int CACHE_GROUP_LIST = 4;

	/** 缓存群聊天列表 */
	public static final int CACHE_MESSAGE_LIST = 5;

	/** 发送消息 */
	public static final int SEND_MESSAGE = 6;

	/** 获取公共号群组列表 */
	public static final int GET_PUBLIC_ACCOUNT_GROUP_LIST = 7;

	/** 获取公共号聊天列表 */
	public static final int GET_PUBLIC_ACCOUNT_MESSAGE_LIST = 8;

	/** 缓存公共号Group */
	public static final int CACHE_PUBLIC_ACCOUNT_GROUP_LIST = 9;

	/** 删除群组回调 */
	public static final int DELETE_GROUP_CALLBACK = 10;
}
