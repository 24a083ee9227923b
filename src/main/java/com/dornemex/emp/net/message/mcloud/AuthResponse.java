/*
 * Decodes an authentication reply into one of several public holder objects, chosen by the code
 * that getErrorCode returns. Nothing is decoded when the body's data entry is missing or JSON
 * null, and then every holder stays null. On code 0 the success holder is filled from top-level
 * keys and from the nested params object, and decoding also writes a few of those settings to
 * AppPrefs. Codes 2, 3, 5 and 7 fill their matching error holders. Codes 4 and 6 have constants
 * but no case, so, like any other code, they leave all holders null.
 */
package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.Response;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthResponse extends Response {

    /**
     * Each decodeBody call assigns at most one of these five fields, the one that matches the
     * error code; the others keep their previous value, null on a fresh instance.
     */
    public CODE_SUCCESS code_success;
    public ERROR_VERSION_LIMIT error_version_limit;
    public ERROR_DEVICE_STATUS error_device_status;
    public ERROR_LICENCE error_licence;
    public ERROR_TOS error_tos;

    public AuthResponse() {
    }

    /**
     * The three "0" initialisers below match the fallbacks decodeBody passes to optString for the
     * same keys, so the result is the same whether a key was read or not.
     */
    public static class CODE_SUCCESS {
        public String welcome;
        public String url;
        public int security;
        public String customerName;
        public String authToken;
        public JSONObject params;
        public int appId;
        public String loginUser;
        public String instanceName;
        public String openGesturePassword = "0";
        public String groupTalk = "0";//群聊精简开关
        public String waterMarkVisibal = "0";

        public String isDefaultHidePhone; // 是否默认隐藏手机号 "0"不隐藏手机号 "1"隐藏手机号
        public String isIntergrationMode; // 是否是工作家模式 "0"云之家模式 "1"工作家模式
        public String isInviteApprove; // 加群审批功能开关 "0"不开启加群审批 "1"开启加群审批
        public String supportNotMobile; // 不支持手机号登陆 "0"支持手机号登陆 "1"不支持手机号登陆
        public String chatGroupApps; // 群聊中敏感字段控制 [{"appName":"通讯录","appID":"@all@"}]
        public String contactStyle; // 人员默认显示方式 "1"部门 "2"公司
        /**
         * Read with a fallback of 1, so a missing key means expanded; decodeBody saves true to
         * AppPrefs only for exactly 1, so 0 or 2 both give false.
         */
        public int isNetworkOrgTreeInfo; // 网络状态是否展开部门信息 0.不展开 1.展开
        public String attachViewUrl; // 接口前缀
        public String invitation; // 1:显示钉钉引导,其它隐藏
        public String bosstalkshow; // 老板说显示 "0"不显示老板说 "1"显示老板说
        public String funcSwitch; // 全局功能开关
        public String wpsOpenMode; // [0,1,2,3] 1：WPS云文档，2：只读，3：只读可带出；0：使用独立应用模式
        public int canCancelMsgMin; // 可撤回的时间限制，0表示可以无限撤回，默认为-1，表示不可以撤回
        public String appAllowedDownloadFileExt; // 允许在应用内打开文件类型
        public String limitMobileShare; //是否限制手机分享 1为限制0为不限制
        public String wpsApkUrl;//选择WPS显示的apk地址
        public String longConnEnable;//是否开启长链接，0;未开启，1：开启
        public String isX5WebViewEnable;//是否开启腾讯x5webview,0未开启，1开启
        public String customButtonAppID;//自定义账号界面按钮的appId
        public String agoraVendorid; //agora视频聊天vendorid
        public String agoraSignKey; //agora视频聊天signKey
        public String importantAppID;//不能被拔掉的应用的ID
        public String fileShareEnable;//-1不显示0显示可用但不是默认项1显示可用且是默认项
        public String appStoreUrl; // apk应用商店
        /**
         * optInt without a fallback gives 0 when the key is missing or not numeric, and that 0
         * goes to AppPrefs unchanged.
         */
        public int fileUploadMaxSize; // 限制用户上传单文件大小(-1:无限制,单位M)
        public String isShowPersonCount;// 是否在主界面显示组织人数0:不显示, 1:显示
    }

    public static class ERROR_VERSION_LIMIT {
        public String newVersion;
    }

    public static class ERROR_DEVICE_STATUS implements Serializable {
        public String desc;
        /**
         * Starts empty; decodeBody appends one Instruction for each entry of the instructions
         * array, in array order.
         */
        public List<Instruction> instructions = new LinkedList<Instruction>();

    }

    /**
     * One device-status command as the server sent it; DATA_ERASE and KICK_OUT name two code
     * values, but decodeBody stores any integer without checking it against them.
     */
    public static class Instruction {
        public static final int DATA_ERASE = 1;
        public static final int KICK_OUT = 2;
        public int code;
        public String desc;

        public Instruction(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }
    }

    /**
     * A simple name such as ERROR_LICENCE in a case label resolves to this int constant rather
     * than to the nested class of the same name, because Java prefers a variable over a type where
     * an expression is expected.
     */
    public static final int ERROR_VERSION_LIMIT = 2;
    public static final int ERROR_DEVICE_STATUS = 3;
    public static final int ERROR_USER_WHITE_LIST = 4;
    public static final int ERROR_LICENCE = 5;
    public static final int ERROR_BIND = 6;
    public static final int ERROR_TOS = 7;

    /**
     * decodeBody never refers to these two constants and stores licencePolicy as received.
     */
    public static final int LICENCE_OPEN = 1;
    public static final int LICENCE_APPLY = 2;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // isNull is true both for a missing key and for JSON null, so in either case decoding is
        // skipped entirely.
        if (!bodyJSON.isNull("data")) {
            JSONObject data = bodyJSON.getJSONObject("data");
            // The switch has no default branch, so an unlisted code falls through and assigns
            // nothing.
            switch (getErrorCode()) {

                case 0: {
                    code_success = new CODE_SUCCESS();
                    // These getString, getInt and getJSONObject calls throw JSONException when a
                    // key is missing or has the wrong type. That stops decodeBody midway, with
                    // code_success already assigned but only partly filled.
                    code_success.welcome = data.getString("welcome");
                    code_success.url = data.getString("url");
                    code_success.security = data.getInt("security");
                    code_success.customerName = data.getString("customerName");
                    code_success.authToken = data.getString("authToken");
                    code_success.params = data.getJSONObject("params");
                    code_success.appId = data.getInt("appId");
                    code_success.loginUser = data.getString("loginUser");
                    code_success.instanceName = data.getString("instanceName");
                    // invitation is copied into code_success only at the very end, after the
                    // AppPrefs writes. It keeps "2" only if the params block is skipped.
                    String invitation = "2";
                    // Reads the same params object that code_success.params already holds, so both
                    // references point at one JSONObject.
                    JSONObject jsObj = data.getJSONObject("params");
                    if (jsObj != null) {
                        invitation = Response.getString(jsObj, "invitation");
                        code_success.bosstalkshow = Response.getString(jsObj, "bosstalkshow");
                        code_success.funcSwitch = Response.getString(jsObj, "funcswitch");
                        code_success.isDefaultHidePhone = jsObj.optString("isDefaultHidePhone", "0");
                        code_success.isIntergrationMode = jsObj.optString("isIntergrationMode", "0");
                        code_success.isInviteApprove = jsObj.optString("isInviteApprove", "0");
                        code_success.supportNotMobile = jsObj.optString("supportNotMobile", "0");
                        // When the key is absent, chatGroupApps stays null instead of taking
                        // optString's empty-string default, so a missing key can still be told
                        // apart.
                        if (jsObj.has("chatGroupAPP")) {
                            code_success.chatGroupApps = jsObj.optString("chatGroupAPP");
                        }
                        code_success.contactStyle = jsObj.optString("contactStyle");
                        code_success.isNetworkOrgTreeInfo = jsObj.optInt("isNetworkOrgTreeInfo", 1);
                        code_success.attachViewUrl = jsObj.optString("attachViewUrl");
                        code_success.wpsOpenMode = jsObj.optString("wpsOpenMode", "0");
                        code_success.openGesturePassword = jsObj.optString("openGesturePassword", "0");
                        // The server key openWaterMark feeds waterMarkVisibal, which is padded
                        // further below before it is saved.
                        code_success.waterMarkVisibal = jsObj.optString("openWaterMark", "0");
                        code_success.canCancelMsgMin = jsObj.optInt("canCancelMsgMin", -1);
                        code_success.appAllowedDownloadFileExt = jsObj.optString("appAllowedDownloadFileExt");
                        code_success.limitMobileShare = jsObj.optString("limitMobileShare");
                        code_success.wpsApkUrl = jsObj.optString("wpsApkUrl");
                        code_success.longConnEnable = jsObj.optString("longConnEnable", "0");
                        // Unlike the other switches read here, this one falls back to "1" when the
                        // key is missing.
                        code_success.isX5WebViewEnable = jsObj.optString("isX5WebViewEnable", "1");
                        code_success.customButtonAppID = jsObj.optString("CustomButtonAppID", "");
                        code_success.groupTalk = jsObj.optString("groupTalk", "0");
                        // The server keys vendorid and signkey feed fields with different names,
                        // and both fall back to an empty string rather than null.
                        code_success.agoraVendorid = jsObj.optString("vendorid", "");
                        code_success.agoraSignKey = jsObj.optString("signkey", "");
                        code_success.importantAppID = jsObj.optString("importantAppID");
                        code_success.fileShareEnable = jsObj.optString("fileShareEnable", "0");
                        code_success.appStoreUrl = jsObj.optString("appstoreurl");
                        code_success.fileUploadMaxSize = jsObj.optInt("fileUploadMaxSize");
                        code_success.isShowPersonCount = jsObj.optString("isShowPersonCount", "0");
                    }
                    // Any value other than exactly "0" turns the setting on, for example "1" or
                    // "2".
                    AppPrefs.setIsopenGesturePassword(!code_success.openGesturePassword.equals("0"));
                    AppPrefs.setIsNetworkOrgTreeInfo(code_success.isNetworkOrgTreeInfo == 1 ? true : false);
                    // A one-character value is padded with "00", so "1" becomes "100" and a
                    // missing key gives "000". Longer values are saved as received.
                    if (code_success.waterMarkVisibal.length() == 1) {
                        code_success.waterMarkVisibal = code_success.waterMarkVisibal + "00";
                    }
                    AppPrefs.setWaterMarkVisibal(code_success.waterMarkVisibal);
                    AppPrefs.setFileUploadMaxSize(code_success.fileUploadMaxSize);
                    code_success.invitation = invitation;
                }
                break;
                case AuthResponse.ERROR_VERSION_LIMIT: {
                    error_version_limit = new ERROR_VERSION_LIMIT();
                    error_version_limit.newVersion = data.getString("newVersion");
                }
                break;
                case AuthResponse.ERROR_DEVICE_STATUS: {
                    error_device_status = new ERROR_DEVICE_STATUS();
                    // Every entry in instructions needs both code and desc. A missing one throws
                    // and ends the loop, and the instructions read before it stay in the list.
                    error_device_status.desc = data.getString("desc");

                    JSONArray arr = data.getJSONArray("instructions");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject ins = arr.getJSONObject(i);
                        error_device_status.instructions.add(new Instruction(ins.getInt("code"), ins.getString("desc")));
                    }
                }
                break;
                case ERROR_LICENCE: {
                    error_licence = new ERROR_LICENCE();
                    error_licence.url = data.getString("url");
                    error_licence.loginUser = data.getString("loginUser");
                    // authTime and opToken are optional and stay null when absent, while url,
                    // loginUser and licencePolicy are required and throw if missing.
                    if (data.has("authTime")) {
                        error_licence.authTime = data.getString("authTime");
                    }
                    if (data.has("opToken")) {
                        error_licence.opToken = data.getString("opToken");
                    }
                    error_licence.licencePolicy = data.getInt("licencePolicy");
                }
                break;
                case ERROR_TOS: {
                    error_tos = new ERROR_TOS();
                    // signed is the only value decoded for code 7, and it must be an integer.
                    error_tos.signed = data.getInt("signed");
                }
                break;
            }
        }

    }

    public static class ERROR_LICENCE {
        public String url;
        public String loginUser;
        public String authTime;
        public String opToken;
        public int licencePolicy;
    }

    public static class ERROR_TOS {
        public int signed;
    }

}
