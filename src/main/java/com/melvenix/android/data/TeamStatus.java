/*
 * String constants for team invitation states, compared as plain strings rather than as an enum.
 */
package com.melvenix.android.data;

public class TeamStatus {
	public static final String ACTIVED ="ACTIVED";//发出的邀请，网站激活后的状态
	public static final String UN_ACTIVED ="UN_ACTIVED";//发出的邀请，未被激活
	public static final String PENDING ="PENDING";//收到的邀请
	public static final String HAS_JOINED ="HAS_JOINED";//已加入此团队
}
