/*
 * Holds app-wide constants: result and error codes, message-type flags, regular expressions for
 * bracketed tokens, Chinese labels, intent extra keys and Activity request codes. Several codes
 * share a value, so code comparing against them cannot tell those meanings apart.
 */
package com.melvenix.android.util;

/**
 * 
 * @Title: Properties.java
 *
 * @Package com.melvenix.android.util
 *
 * @Description:系统配置项
 *
 * 
 */

public class Properties {

	public static final int FAIL = 0;
	public static final int SUCCESS = 1;
	public static final int COMPLETE = 2;
	public static final int STOP = 3;
	public static final int OUTOFMEMORY = 4;
	/**
	 * Same value as STOP, and UNAUTH_TOKEN below equals OUTOFMEMORY; such pairs cannot sit as
	 * separate case labels in one switch.
	 */
	public static final int NOCONNECTION = 3;
	public static final int NOT_COMMUNTITY_MEMBER = 5;
	public static final int DEL_STATUS_SUC = 7;
	public static final int DEL_STATUS_FAL = 8;
	public static final int NO_MANDATE = 9;

	public static final int WRONG_PASSWORD = -1;//密码错误
	public static final int DISCONNECT = -2;//无网络连接
	public static final int UN_JOIN = -4;//未加入该组织
	/**
	 * Equals WRONG_PASSWORD, so a -1 result reads as either.
	 */
	public static final int SERVER_ERROR = -1;//登录返回

	/**
	 * Token and access errors use a separate -10x range, so they do not collide with the small
	 * codes above.
	 */
	public static final int WRONG_TOKEN_EXPIRED = -101;
	public static final int WRONG_FORBIDDEN_VISIT_NETWORK = -102;
	public static final int WRONG_FORBIDDEN_OTHER = -103;
	public static final int WRONG_BASESSO = -104;

	public static final int UNAUTH_TOKEN = 4;

	// 用于标记是否是更新还是进入
	public static final int UPDATE = 2;
	/**
	 * Equals DEL_STATUS_FAL, just as UPDATE equals COMPLETE.
	 */
	public static final int AGAIN = 8; // 再试一次
	public static final String TAG = "kingdee_weibo";
	public static final String TAG_OTHER = "kingdee_weibo_other";
	public static final String TAG_HasShowNewFunAddressBook = "hasShowNewFunAddressBook";

	/*
	 * 私信状态标识 type为1时表示文本 type为2时表示音频 type为4时表示文件 type为8时表示视频 type为16时表示图片 type为32时为地理位置
	 */
	public static final int TYPE_DIRECTMESSAGE_TEXT = 1;
	/**
	 * Each type is a distinct power of two, so values can be combined or tested with bitwise
	 * operators.
	 */
	public static final int TYPE_DIRECTMESSAGE_AMR = 2;
	public static final int TYPE_DIRECTMESSAGE_FILE = 4;
	public static final int TYPE_DIRECTMESSAGE_VIDEO = 8;
	public static final int TYPE_DIRECTMESSAGE_PHOTO = 16;
	public static final int TYPE_DIRECTMESSAGE_LOCATION = 32;

	/**
	 * Matches the shortest bracketed run without whitespace, so "[a] [b]" yields two matches, not
	 * one spanning both.
	 */
	public static final String regex = "\\[\\S*?\\]";
	/**
	 * Group 1 captures the name after xl:, so "[xl:abc]" gives "abc".
	 */
	public static final String emojiXiaoLuoRegex = "\\[xl:(.*?)\\]";
	public static final String versionCode = "versionCode";//版本号
	/**
	 * These labels and keys are not final, so any code can reassign them at runtime and every
	 * later reader sees the change.
	 */
	public static String reflesh = "刷新";
	public static String comments = "评论";
	public static String replymessages = "回复私信";
	public static String forward = "转发";
	public static String favorites = "收藏";
	public static String cancelFavorites = "取消收藏";
	public static String more = "更多";
	public static String lookupPerson = "个人资料";
	public static String ifCreateBlocks = "是否将此人加入黑名单？";
	public static String ifDestoryBlocks = "是否将此人从黑名单中删除？";
	public static String createBlocks = "加入黑名单";
	public static String destoryBlocks = "解除黑名单";
	public static String createBlocks_success = "加入黑名单成功";
	public static String createBlocks_fail = "加入黑名单失败";
	public static String destoryBlocks_success = "解除黑名单成功";
	public static String destoryBlocks_fail = "解除黑名单失败";
	public static String createFriendship = "立即关注";
	public static String destoryFriendship = "取消关注";
	public static String userID = "userid";
	public static String userName = "userName";
	public static String userStatus = "user_status";
	public static String statusID = "id";
	public static String trendName = "trendName";
	public static String trendID = "trendID";
	public static String groupName = "groupName";
	public static String groupID = "groupID";
	public static String voteID = "voteid";
	public static String userPage = "userPage";
	public static String isGroupId = ",,,,,,";
	/**
	 * Codes 1 and 2 here coincide with requestcode_takePhoto and requestcode_filterPhoto below.
	 */
	public static int requestCode_comment = 1;
	public static int requestCode_forward = 2;
	public static int requestCode_showTimeLineView = 3;
	public static int requestCode_lookupPerson = 4;
	public static int requestCode_draft = 5;

	// 签到状态标识
	public static final int SENDDATA_PROCESSING = 1;// 发送中
	public static final int SENDDATA_PROCESSSUCESS = 2;// 发送成功
	public static final int SENDDATA_PROCESSFAIL = 3;// 发送失败
	/**
	 * In value order the send states run queued 0, sending 1, then success 2 or failure 3; the
	 * default 4 sits outside that sequence.
	 */
	public static final int SENDDATA_PROCESSWAIT = 0;// 排队发送中
	public static final int SENDDATA_DEFAULT = 4;// 默认：成功

	public static final int VOTE_END = 4;// 投票结束
	
	public static final int VOTE_DEL = 5; //投票删除

	public static final int requestCode_picsign_selectmajor = 52;
	/**
	 * Same value as requestCode_picsign_selectmajor, so one activity cannot tell their results
	 * apart.
	 */
	public static final int requestCode_boundInfo = 52;//RequestCode_picsign_selectmajor
	public static final int requestCode_remarkInfo = 53;
	/**
	 * The checkpoint codes 35 to 38 equal the hex video codes 0x23 to 0x26 below; for example,
	 * 0x23 is 35.
	 */
	public static final int requestCode_setcheckpoint_location = 35;
	public static final int requestCode_setcheckpoint_deleteoperation = 36;
	public static final int requestCode_setcheckpoint_operation = 38;
	public static final int requestCode_setcheckpoint_saveoperation = 37;
    public static final int requestCode_add_remark = 31;
	public static final int requestCode_pic = 48;
	public static final int requestCode_wifiInfo = 49;
	public static final int requestCode_wifiInfo_enable = 56;  // 启用wifi

	public static final int requestCode_location = 30;
    /**
     * 0x17 is 23 and 0x18 is 24 in decimal.
     */
    public static final int requestCode_AtPersons = 0x17;// @联系人的requestcode
    public static final int requestCode_Topic_Status = 0x18;

	/** 请求照相 */
	public static final int requestcode_takePhoto = 0x1;
	/** 请求本地图库 */
	public static final int requestcode_getPhoto = 0x0;
	/** 请求滤镜 */
	public static final int requestcode_filterPhoto = 0x2;
	/** 请求合并所有元素滤镜 */
	public static final int requestcode_filterPhoto_in = 0x29;
	/** 请求合并所有元素滤镜 */
	public static final int requstcode_filter = 0x2a;
	/** 请求合并所有元素滤镜 */
	public static final int requestcode_takePhoto_in = 0x27;
	/** 请求理多图网格中心 */
	public static final int requestcode_multiImgs = 0x26;
	/** 请求理播放视频中心 */
	public static final int requestcode_playvideo = 0x25;
	/** 请求理拍摄视频中心 */
	public static final int requestcode_makevideo = 0x23;
	/** 请求理拍摄完成视屏中心 */
	public static final int requestcode_completevideo = 0x24;
	
	public static final int requestcode_mobileSign_Setup = 1122;  //初始化设定手机号码
	
	/**
	 * Differs from the fixed ids in NotificationUtils (87654321 and 88654321), so it does not
	 * replace those notifications.
	 */
	public static final int mobileSign_notificationID = 4403;
}
