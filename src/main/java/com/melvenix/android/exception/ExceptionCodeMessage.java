/*
 * Maps numeric server error codes to user-facing text. The int constants name the codes, and the
 * static block copies the mapped ones into CODE_TO_MESSAGE, reading most texts from string
 * resources once, when the class is first loaded, so a later language change is not picked up.
 * getCodeMsg looks a code up and gives null for any code the block did not put, while
 * isCreateExtGroup tests for one code kept outside the map.
 */
package com.melvenix.android.exception;

import android.util.SparseArray;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

/**
 * 异常code到信息的映照
 */
public class ExceptionCodeMessage {

    /**
     * Codes 40001 to 40012 get messages below; 40000 and 40013 to 40023 are declared but never put
     * into the map, so they look up as null. These fields are not final, and the block reads their
     * values only once, so reassigning one later leaves its message under the old number.
     */
    public static int CODE_400_01 = 40001;// 微博不存在（被删除）
    public static int CODE_400_02 = 40002;// 评论不存在（被删除）
    public static int CODE_400_03 = 40003;// 文件是空的
    public static int CODE_400_04 = 40004;// 用户发送太多微博
    public static int CODE_400_05 = 40005;// 不要发送重复的内容
    public static int CODE_400_06 = 40006;// 验证邮箱的邮件已经发过了
    public static int CODE_400_07 = 40007;// 网络不存在（域名不存在）
    public static int CODE_400_08 = 40008;// 用户不存在
    public static int CODE_400_09 = 40009;// 社区不存在
    public static int CODE_400_10 = 40010;// 当前用户不是圈管理员
    public static int CODE_400_11 = 40011;// 该用户未注册微博
    public static int CODE_400_12 = 40012;// 手机号已被注册
    public static int CODE_400_00 = 40000;// 未定义...
    public static int CODE_400_13 = 40013;// 错误码
    public static int CODE_400_14 = 40014;// 错误码
    public static int CODE_400_15 = 40015;// 错误码
    public static int CODE_400_16 = 40016;// 错误码
    public static int CODE_400_17 = 40017;// 错误码
    public static int CODE_400_18 = 40018;// 错误码
    public static int CODE_400_19 = 40019;// 错误码
    public static int CODE_400_20 = 40020;// 错误码
    public static int CODE_400_21 = 40021;// 错误码
    public static int CODE_400_22 = 40022;// 错误码
    public static int CODE_400_23 = 40023;// 错误码

    /**
     * All eighteen 401 codes, 40101 to 40118, are put into the map, each with its own string
     * resource.
     */
    public static int CODE_401_01 = 40101;// 版本错误
    public static int CODE_401_02 = 40102;// 缺少参数
    public static int CODE_401_03 = 40103;// 参数拒绝访问
    public static int CODE_401_04 = 40104;// 时间错误
    public static int CODE_401_05 = 40105;// Nonce已经使用
    public static int CODE_401_06 = 40106;// 签名方式异常
    public static int CODE_401_07 = 40107;// signature_method illegal（指定的签名方式非法）
    public static int CODE_401_08 = 40108;// app_key not exist (指定的app_key不存在)
    public static int CODE_401_09 = 40109;// app_key not illegal（指定的app_key非法）
    public static int CODE_401_10 = 40110;// token已经使用
    public static int CODE_401_11 = 40111;// token过期
    public static int CODE_401_12 = 40112;// token非法
    public static int CODE_401_13 = 40113;// 验证码不正确
    public static int CODE_401_14 = 40114;// 非法的method
    public static int CODE_401_15 = 40115;// 用户名并密码错误
    public static int CODE_401_16 = 40116;// logintoken错误
    public static int CODE_401_17 = 40117;// 错误码
    public static int CODE_401_18 = 40118;// 错误码

    /**
     * All three 403 codes are mapped; CODE_403_601 has six digits, so lookups must pass 403601
     * exactly.
     */
    public static int CODE_403_01 = 40301;// 当前用户没有权限
    public static int CODE_403_601 = 403601;// 用户已经存在过多未读候选的工作圈
    public static int CODE_403_62 = 40362;// 该用户已经申请过加入该圈子
    /**
     * Only 50001 and 50002 are mapped; 50003, 50004 and 50005 have no entry and look up as null.
     */
    public static int CODE_500_01 = 50001;// 服务器遇到问题
    public static int CODE_500_02 = 50002;// 服务器遇到问题

    public static int CODE_500_03 = 50003;// 服务器未知错误

    public static int CODE_500_04 = 50004;// 未知
    public static int CODE_500_05 = 50005;// 后台签名异常


    /**
     * SparseArray keeps int keys unboxed and returns null from get for a missing key; a second put
     * on the same key replaces the earlier text.
     */
    public static SparseArray<String> CODE_TO_MESSAGE = new SparseArray<String>();

    static {
        // Each getString call dereferences EContactApplication.getInstance() while the class
        // initializes; if that returned null here, initialization would fail and every later use
        // of this class would throw.
        CODE_TO_MESSAGE.put(CODE_400_01, EContactApplication.getInstance().getString(R.string.weibo_deleted_no_exsit)); // 微博已经被删除
        CODE_TO_MESSAGE.put(CODE_400_02, EContactApplication.getInstance().getString(R.string.reply_deleted_no_exsit)); // 评论已经被删除
        // This message alone is a fixed English literal rather than a resource, so it does not
        // follow the app's language.
        CODE_TO_MESSAGE.put(CODE_400_03, "file size is zero");// 文件为空
        CODE_TO_MESSAGE.put(CODE_400_04, EContactApplication.getInstance().getString(R.string.too_much_weibo)); // 发送微博太多
        CODE_TO_MESSAGE.put(CODE_400_05, EContactApplication.getInstance().getString(R.string.not_send_repeated_weibo));
        CODE_TO_MESSAGE.put(CODE_400_06, EContactApplication.getInstance().getString(R.string.not_send_repeated_emial));
        CODE_TO_MESSAGE.put(CODE_400_07, EContactApplication.getInstance().getString(R.string.network_not_exist));
        CODE_TO_MESSAGE.put(CODE_400_08, EContactApplication.getInstance().getString(R.string.user_not_exist));
        CODE_TO_MESSAGE.put(CODE_400_09, EContactApplication.getInstance().getString(R.string.community_not_exist));
        CODE_TO_MESSAGE.put(CODE_400_10, EContactApplication.getInstance().getString(R.string.not_community_manager));
        CODE_TO_MESSAGE.put(CODE_400_11, EContactApplication.getInstance().getString(R.string.not_weibo_user)); // 该用户未注册微博
        CODE_TO_MESSAGE.put(CODE_400_12, EContactApplication.getInstance().getString(R.string.num_aready_register));


        CODE_TO_MESSAGE.put(CODE_401_01, EContactApplication.getInstance().getString(R.string.version_error));
        CODE_TO_MESSAGE.put(CODE_401_02, EContactApplication.getInstance().getString(R.string.miss_parameters));
        CODE_TO_MESSAGE.put(CODE_401_03, EContactApplication.getInstance().getString(R.string.parameters_reject));
        CODE_TO_MESSAGE.put(CODE_401_04, EContactApplication.getInstance().getString(R.string.time_error));
        CODE_TO_MESSAGE.put(CODE_401_05, EContactApplication.getInstance().getString(R.string.nonce_already_used));
        CODE_TO_MESSAGE.put(CODE_401_06, EContactApplication.getInstance().getString(R.string.signature_not_support));
        CODE_TO_MESSAGE.put(CODE_401_07, EContactApplication.getInstance().getString(R.string.signature_illegal));
        CODE_TO_MESSAGE.put(CODE_401_08, EContactApplication.getInstance().getString(R.string.app_key_not_exist));
        CODE_TO_MESSAGE.put(CODE_401_09, EContactApplication.getInstance().getString(R.string.app_key_not_illegal));
        CODE_TO_MESSAGE.put(CODE_401_10, EContactApplication.getInstance().getString(R.string.token_used));
        CODE_TO_MESSAGE.put(CODE_401_11, EContactApplication.getInstance().getString(R.string.token_expired));
        CODE_TO_MESSAGE.put(CODE_401_12, EContactApplication.getInstance().getString(R.string.token_illegal));
        CODE_TO_MESSAGE.put(CODE_401_13, EContactApplication.getInstance().getString(R.string.pin_fail));
        CODE_TO_MESSAGE.put(CODE_401_14, EContactApplication.getInstance().getString(R.string.method_illegal));
        CODE_TO_MESSAGE.put(CODE_401_15, EContactApplication.getInstance().getString(R.string.name_pwd_error));
        CODE_TO_MESSAGE.put(CODE_401_16, EContactApplication.getInstance().getString(R.string.logintoken_error));
        CODE_TO_MESSAGE.put(CODE_401_17, EContactApplication.getInstance().getString(R.string.adagent_user_noauth_error));
        CODE_TO_MESSAGE.put(CODE_401_18, EContactApplication.getInstance().getString(R.string.invalid_timestamp));


        CODE_TO_MESSAGE.put(CODE_403_01, EContactApplication.getInstance().getString(R.string.not_manager));
        CODE_TO_MESSAGE.put(CODE_403_601, EContactApplication.getInstance().getString(R.string.work_ring_toomuch));
        CODE_TO_MESSAGE.put(CODE_403_62, EContactApplication.getInstance().getString(R.string.applied_to_join_circle));

        CODE_TO_MESSAGE.put(CODE_500_01, EContactApplication.getInstance().getString(R.string.server_exception));
        CODE_TO_MESSAGE.put(CODE_500_02, EContactApplication.getInstance().getString(R.string.not_send_repeated_weibo));


    }

    /**
     * Plain lookup: getCodeMsg(40111) returns the token_expired text, while getCodeMsg(40013) or
     * any unknown code returns null, which callers must handle.
     */
    public static String getCodeMsg(int code) {
        return CODE_TO_MESSAGE.get(code);
    }

    /**
     * True only for exactly 40300, a code with no constant and no map entry, so getCodeMsg(40300)
     * returns null.
     */
    public static boolean isCreateExtGroup(int code) {
        return code == 40300;
    }

}
