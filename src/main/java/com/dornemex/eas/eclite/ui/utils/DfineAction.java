/*
 * Holds app-wide constants and a few mutable static fields. The constants are broadcast action
 * strings and SharedPreferences key names, so any sender and receiver, or writer and reader, must
 * use the same value. The mutable fields are read and written directly from other classes. For
 * example, ECUtils sets insertEnable and currentOpenId during logout cleanup and resets the stored
 * login and company lists named here.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.util.HashSet;
import java.util.Set;

public class DfineAction {

    /** 用于存放正在发送中的消息ID */
    public static Set<String> sendingMsgIds = new HashSet<String>();

    /** 搜索页面是否重新创建标示 **/
    public static int one_contacts_activity = 0;

    /** 如果打开了应用搜索页面需要对其回收 **/
    public static int one_app_activity = 0;

    /** 当前登录人的openId **/
    public static String currentOpenId = "";

    public static String currentPersonId = "";

    /** 判断账号登录是否是第一次登录，安装后第一次启动程序 true 为第一次 **/
    public static final String FIRST_LOCAL = "installed_app_first_local";

    /**
     * 网络环境发生变化
     */
    public static final String eclite_net_state = "com.dornemex.xt.net_state";
    /**
     * 绑定成功
     */
    public static final String eclite_bind_reg_succeed = "com.dornemex.xt.bind_succeed";

    /**
     * 登陆成功
     */
    public static final String eclite_login_succeed = "com.dornemex.xt.login_succeed";

    public static final String eclite_tab_count = "com.dornemex.xt.tab_count_falg";
    /**
     * 通讯录界面状态变化，打开关闭消息广播发送
     */
    public static final String eclite_tab_contact_ref = "com.dornemex.xt.recent_contacts";
    /**
     * app界面，刷新轻应用列表
     */
    public static final String eclite_tab_app_ref = "com.dornemex.xt.local_app";
    /**
     * 获取回话更新群组信息
     */
    public static final String eclite_tab_group_list_ref = "com.dornemex.xt.tab_group_list_ref";
    public final static String eclite_tab_group_list_clrean = "com.dornemex.xt.group_list_clrean";
    /**
     * 消息加载完成
     */
    public final static String eclite_home_load_message_succeed = "com.dornemex.xt.load_message_suc";

    /**
     * 用户在PC客户端或网页端下线，广播，APP在背地取消推送
     */
    public static final String eclite_user_logout_inweb = "com.dornemex.xt.user.logout";

    public static final String eclite_tab_home_finish = "com.dornemex.xt.home_finish";

    /** 快速登录失败 **/
    public static final String eclite_quick_login_failed = "com.dornemex.xt.quick_login_failed";

    /**
     * A bare key, unlike the dotted action names around it.
     */
    public static final String AUTHENTICATION = "authentication";

    public static final String eclite_chatactivity_close = "com.dornemex.xt.chatactivity_close";

    public static final String DEFINE_FINISH_YOURSELF = "please_finish_yourself";

    /** 是否设置了常用地点或时间段常量 **/
    public static final String IS_SETTED_LOCATIONS_AND_TIME_KEY = "is_setted_locations_and_time_key";

    public static final String ACTION_NETWORK_CONNECTED = "com.dornemex.network.connect.success";

    /**
     * ECUtils.clreanData sets this to false as the first step of its background cleanup. Nothing
     * here sets it back to true.
     */
    public static boolean insertEnable = true;

    /**
     * Mutable, not final, so callers can change the limit at runtime. It starts at 50.
     */
    public static int SELECTMAX_COUNT = 50;

    /** 登录EID对应3Gno **/
    public static final String LOGIN_EID_3GNO = "login_eid_3gno";
    /** 登录EID **/
    public static final String LOGIN_EID_DATA = "login_eid_data";
    /** 登录EID **/
    public static final String LOGIN_EID_NAME = "login_eid_da";
    /**
     * App 登录账号
     */
    public static final String LOGIN_USER_NAME = "login_user_name";
    /**
     * 轻应用分享
     */
    public static final String LIGHT_APP_SHARE = "light_app_share";
    public static final String LIGHT_APP_SHARE_CHAT = "light_app_share_chat";

    public static final String APP_CONFIG_GROUPMANAGE_APPID = "groupManageAppID";

    public static final String APP_CONFIG_ASSISTANT_PUBACCID = "assistantPubAccID";

    public static final String APP_CONFIG_IS_UPDATE_VALUE = "app_config_is_update_value";

    public static final String APP_CONFIG_MYSIGN_ENABLE = "mySignEnable";

    public static final String APP_CONFIG_MYSIGN_APPID = "mySignAppID";

    public static final String APP_CONFIG_NOVICEMODE = "noviceMode";

    public static final String APP_CAN_ADDED_KEY = "app_can_added_key";

    // 切换公司登录用户相关得所有信息List
    public static final String SWITCH_COMPANY_LIST = "switch_company_list";

    // 切换公司重新获取当前最新未读数标签
    public static final String SWITCH_COMPANY_LIST_UNCOUNT = "switch_company_list_uncount";

    // 切换公司时的当前公司
    public static final String SWITCH_COMPANY_CURRENT = "switch_company_current";

    public static final String SWITCH_TEAM_ACCOUNT = "switch_team_account";

    // 登录过的PersonId列表
    public static final String LOGIN_PERSONID_LIST = "Login_Personid_list";

    public static final String LOGIN_MODE = "login_mode";

    // **********************************************消息推送
    public static final String MELVENIX_PUSH_TEAM_INFO = "team_push_info";
    public static final String MELVENIX_PUSH_TYPE = "melvenix_push_type";
    public static final String MELVENIX_PUSH_PORT = "melvenix_push_port";
    /**
     * Unlike its neighbours, this push entry is formatted as a dotted action name rather than a
     * plain key.
     */
    public static final String MELVENIX_PUSH_SWITCH = "com.melvenix.android.ui.push.action";
    public static final String MELVENIX_PUSH_NUMBER = "melvenix_push_number";
    public static final String MELVENIX_PUSH_DEVICETOKEN = "deviceToken";
    public static final String MELVENIX_PUSH_USE_DEVICETOKEN = "use_deviceToken";

    // 消息状态改变调用
    public static final String TODOMSG_UNREAD_STATUAS = "todomsg_unread_status_note";
    public static final String melvenix_status_mode_reply = "melvenix.status.mode.reply";

    public static final String DFINE_TODOMSG_STATUS_CHANGE = "dfine_todomsg_status_changed";
    // **********************************************消息推送

}
