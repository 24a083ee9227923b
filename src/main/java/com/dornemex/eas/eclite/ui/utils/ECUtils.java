/*
 * Gathers static helpers: network type checks, phone and email regex checks, URL query parsing,
 * ListView height fixing, and logout cleanup. On logout, clreanData starts cleanup on a new thread
 * and sends a logout request at the same time, so the two have no fixed order. That cleanup calls
 * clearCookies and logoutClreanCache, and logoutClreanCache runs clreanCache and clreanEnterprise
 * only for some accounts. isLogin and initXTServiceURL read the same openToken that
 * clreanEnterprise blanks. setConfig moves customer-specific keys from one prefs file into
 * ShellSPConfigModule.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.util.AdsManager;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.DeviceTool;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.message.LogoutRequest;
import com.dornemex.eas.eclite.message.LogoutResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Covers the unchecked cast of sp.getAll() in loadCustSP.
 */
@SuppressWarnings("unchecked")
public class ECUtils {

    private static ShellSPConfigModule shellSP = ShellSPConfigModule.getInstance();
    /**
     * 是否是一个快速的网络连接 G/T及以上? fast是否为快速连接
     */
    public static boolean isConnectionFast(Context mContext) {
        // Wi-Fi always counts as fast. Mobile counts as fast only for the listed 3G and 4G
        // subtypes, so EDGE or GPRS fall to default and give false. No active network, or any
        // other network type, also gives false.
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            int type = ni.getType();
            int subType = ni.getSubtype();
            if (type == ConnectivityManager.TYPE_WIFI) {
                result = true;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                switch (subType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_LTE:
                    result = true;
                    break;
                default:
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNo(String mobiles) {
        /*
         * 移动：134、135、136、137、138、139、150、151、157(TD)、158、159、187、188
         * 联通：130、131、132、152、155、156、185、186 电信：133、153、180、189、（1349卫通）
         * 总结起来就是第一位必定为1，第二位必定为3或5或8，其他位置的可以为0-9
         */
        String telRegex = "^(\\+?)(86)?((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        // The pattern allows an optional "+" and "86", then 13x, 15x with any digit except 4, or
        // 180 or 185 to 189, then 8 more digits. So "+8613812345678" matches and "14712345678"
        // does not. A null argument makes matcher throw.
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 验证邮箱格式
     */
    public static boolean isEmail(String email) {
        String emailRegex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern p = Pattern.compile(emailRegex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 获取当前网络类型
     * 
     * @return "wifi"/"edge"/"unknow"/"fail"
     */
    public static String getNetworkType(Activity context) {
        String netType = "fail";
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network returns "fail" before any type check.
        if (networkInfo == null) {
            return netType;
        }
        networkInfo.getExtraInfo();
        int nType = networkInfo.getType();

        if (nType == ConnectivityManager.TYPE_MOBILE) {
            // A mobile link counts as "edge" only when its extra info, compared in lower case, is
            // one of four names. Null extra info or any other name gives "unknow".
            if (networkInfo.getExtraInfo() != null && (networkInfo.getExtraInfo().toLowerCase().equals("cmnet")
                    || networkInfo.getExtraInfo().toLowerCase().equals("cmwap")
                    || networkInfo.getExtraInfo().toLowerCase().equals("3gnet")
                    || networkInfo.getExtraInfo().toLowerCase().equals("wwan"))) {
                netType = "edge";
            } else {
                netType = "unknow";
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else {
            netType = "unknow";
        }
        return netType;
    }
    /**
     * 根据传入的 url 生成 HashMap 参数格式
     * 
     * @param httpUrl
     *            url地址
     * @return
     */
    public static Map<String, String> formatUrlToParam(String httpUrl) {
        Map<String, String> param = new HashMap<String, String>();
        if (null == httpUrl || "".equals(httpUrl)) {
            return param;
        }
        if (!httpUrl.contains("?")) {
            return param;
        }
        // Only text after the first '?' is parsed. Values are not percent-decoded, and any '#'
        // fragment stays in the last value.
        String paramUlrl = httpUrl.substring(httpUrl.indexOf("?") + 1);
        if (null == paramUlrl || TextUtils.isEmpty(paramUlrl)) {
            return param;
        }
        if (paramUlrl.contains("&")) {// 多个参数
            String[] keyValues = paramUlrl.split("&");
            String[] key_value;
            for (int i = 0; i < keyValues.length; i++) {
                // Splitting with limit 2 keeps '=' inside values, and pieces without '=' are
                // skipped. For example, "?x=1&y=b=c&z" gives {x=1, y=b=c}. A repeated key keeps
                // its last value.
                key_value = keyValues[i].split("=", 2);
                if (key_value.length == 2) {
                    param.put(key_value[0], key_value[1]);
                }
            }
        } else {
            // A query with no '&' is handled as a single pair, with the same rules as the loop.
            String[] key_value = paramUlrl.split("=", 2);
            if (key_value.length == 2) {
                param.put(key_value[0], key_value[1]);
            }
        }
        return param;
    }

    /**
     * 重新设置ListView的高度
     * 
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView inflates a fresh view for every row. measure(0, 0) uses
            // UNSPECIFIED specs, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is the row total, plus dividers between rows, plus 15 extra pixels. For
        // example, 3 rows of 100 with divider 2 give 300 + 4 + 15 = 319. The list must already
        // have LayoutParams.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+15;
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Blanking openToken makes isLogin return false afterwards, and initXTServiceURL stops
     * registering a token.
     */
    public static void clreanEnterprise() {
        AppSPConfigModule.getInstance().putString("openToken", "");
        AppSPConfigModule.getInstance().putString("open_eid", "");
        ShellSPConfigModule.getInstance().removeKey(ShellSPConfigModule.getInstance().getCust3gNoKey());
    }
    /**
     * Returns at once. Local cleanup runs on a new thread while the logout request is sent from
     * the caller's thread, and neither waits for the other.
     */
    public static void clreanData(final Context ctx){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper so code called from it can create Handlers.
                Looper.prepare();
                // insertEnable is turned off before the stores are destroyed.
                DfineAction.insertEnable = false;
                EcLite.removeNeed();
                EcLite.destroy();
                ECUtils.clearCookies(ctx);
                MelvenixPushManager.unRegisterPush(ctx);
                MelvenixPushManager.clreanNotification();
                ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
                ShellSPConfigModule.getInstance().cleanSP(shellContext.getCurCust3gNo());
                // After the customer's prefs are cleaned, last_subscribe_public_time is written
                // back as 0.
                ShellSPConfigModule.getInstance().putLong(shellContext.getCurCust3gNo(), "last_subscribe_public_time", 0L);
                AppSPConfigModule.getInstance().setLastCust3gNo("");
                AppSPConfigModule.getInstance().putString(DfineAction.SWITCH_COMPANY_LIST, "");
                AppSPConfigModule.getInstance().putString(DfineAction.SWITCH_COMPANY_LIST_UNCOUNT, "");
                StoreManager.getInstance().cleanup();
                // Clears cached files only for the account kinds that logoutClreanCache checks
                // for.
                ECUtils.logoutClreanCache(ctx);
                shellContext.setCurCustNo("");
                ShellUtils.clearShellContext();
                AdsManager.delAllAd();
            }
        }).start();
        
        LogoutRequest req = new LogoutRequest();
        NetInterface.doSimpleHttpRemoter(req, new LogoutResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                try {
                    HttpRemoter.resetRemoter();
                }catch(Exception e){
                    LogUtil.e("baidu","baiduMessage:"+e.getMessage());
                }
            }
        });
    }
    public static void logoutClreanCache(Context ctx) {
        String userName = UserPrefs.getCurrentInputUserName();
        String temp = "";
        // Runs only for user names starting with "dev/" or "test/", or when the server type is not
        // 0. Other accounts keep their cache, token and remembered user name. The user name must
        // not be null.
        if (userName.startsWith("dev/") || userName.startsWith("test/") || AppPrefs.getServerType() != 0) {
            clreanCache(ctx);
            clreanEnterprise();
            UserPrefs.setCurrentInputUserName(temp);
        }

    }

    /**
     * Marks the app config for update, records the current openId, and, if that id is not blank,
     * deletes the openId folder and each per-person prefs file.
     */
    public static void clreanCache(Context ctx) {

        // 设置需要更新APP配置信息
        AppOperationsUtil.setAppConfigIsUpdate(true);

        // 获取下 当前的登录人对应的openId 来删除对相应头像的缓存
        DfineAction.currentOpenId = Me.get().openId;
        if (!com.melvenix.android.util.StringUtils.isStickBlank(DfineAction.currentOpenId)) {
            File dir = new File(ECContextParameter.getOpenIdPath());
            DeviceTool.delDir(dir);

            // 清空登录过的各PersonId对应的配置信息
            String login_personid_list = AppSPConfigModule.getInstance().fetchString(DfineAction.LOGIN_PERSONID_LIST);

            if (!com.melvenix.android.util.StringUtils.isBlank(login_personid_list)) {
                // With a comma, every listed id is cleared, e.g. "p1,p2" clears
                // EMP_SHELL_SP_KEY_p1 and EMP_SHELL_SP_KEY_p2. Without one, the single id gets the
                // same treatment.
                if (login_personid_list.indexOf(",") != -1) {
                    String[] personIdList = login_personid_list.split(",");

                    for (String personId : personIdList) {

                        SharedPreferences sp = ctx.getSharedPreferences("EMP_SHELL_SP_KEY_" + personId,
                                Context.MODE_PRIVATE);
                        if (sp != null) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.clear();
                            editor.commit();
                        }
                    }
                } else {
                    SharedPreferences sp = ctx.getSharedPreferences("EMP_SHELL_SP_KEY_"
                            + login_personid_list, Context.MODE_PRIVATE);
                    if (sp != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.commit();
                    }
                }
            }
            // The person id list is reset only inside the openId check, so a blank openId leaves
            // it as it was.
            AppSPConfigModule.getInstance().putString(DfineAction.LOGIN_PERSONID_LIST, "");
        }
    }
    public static boolean isLogin(){
        String openToken = AppSPConfigModule.getInstance().fetchString("openToken");
        String empServerUrl = ShellSPConfigModule.getInstance().getServerUrl();
        // Logged in means both the token and the server URL are non-blank.
        return !com.melvenix.android.util.StringUtils.isBlank(openToken)&&!com.melvenix.android.util.StringUtils.isBlank(empServerUrl);
    }

    public static void setConfig(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("EMP_SHELL_SP_KEY", Context.MODE_PRIVATE);
        String latestCust3gNo = sp.getString("latestCust3gNo", "");
        // Moves stored keys only when the old prefs file names a latest customer number.
        if (!com.melvenix.android.util.StringUtils.isStickBlank(latestCust3gNo)) {
            loadCustSP(ctx, sp, latestCust3gNo);
        }
    }

    /**
     * Each key containing cust3gNo is copied into ShellSPConfigModule under an empty first
     * argument and then removed from the old file, so a second call finds nothing to move.
     */
    private static void loadCustSP(Context ctx, SharedPreferences sp, String cust3gNo) {
        SharedPreferences.Editor editor = sp.edit();
        Map<String, Object> allNode = (Map<String, Object>) sp.getAll();
        ShellSPConfigModule spConfigModule = ShellSPConfigModule.getInstance();
        if (null != allNode) {
            for (Map.Entry<String, Object> entry : allNode.entrySet()) {
                String key = entry.getKey();
                String value = String.valueOf(entry.getValue());
                if (key.contains(cust3gNo)) {
                    // Keys containing autoLogin or ssoMode are stored as booleans, where only
                    // "true", ignoring case, parses as true. Other values are stored as text, so
                    // numbers become strings.
                    if (key.contains("autoLogin") || key.contains("ssoMode")) {
                        spConfigModule.putBoolean("", key, Boolean.parseBoolean(value));
                    } else {
                        spConfigModule.putString("", key, value);
                    }
                    editor.remove(key);
                }
            }
            // Removals are applied in one commit after the loop.
            editor.commit();
        }
    }

    public static void clearCookies(Context context) {
        // CookieSyncManager instance is created before using CookieManager
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * 调用系统发短信
     * 
     * @param mobile_number
     *            短信接收方
     * @param content
     *            短信内容
     * @return void
     */
    public static void sendSMS(Activity ctx, String mobile_number, String content) {
        // ACTION_SENDTO with an "sms" URI opens a message composer, and the "sms_body" extra fills
        // in the text.
        Uri uri = Uri.fromParts("sms", mobile_number, null);
        // 打开发送短信窗口
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);// 短信内容
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivityForResult(intent, 1);
    }

    /**
     * 获取手机号码
     * 
     * @param ctx
     * @return
     */
    public static String getPhoneNumber(Activity ctx) {
        String mMobilePhoneNum = "";
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number needs phone-state permission and may return null or an empty string. Null
        // is mapped to "".
        mMobilePhoneNum = tm.getLine1Number();
        if (mMobilePhoneNum == null)
            mMobilePhoneNum = "";

        return mMobilePhoneNum;
    }

    /**
     * Resets the T9 data version and both person-info timestamps to their zero or empty values.
     */
    public static void clearPersonIndex() {
        Cache.saveCacheT9DataVersion(0);
        Cache.cacheLastUpdatePersonInfoTime(0L);
        Cache.cacheLastUpdatePersonInfoUpdateTime("");
    }

    public static void initXTServiceURL() {
        String openToken = AppSPConfigModule.getInstance().getOpenToken();
        String cust3gNo = AppSPConfigModule.getInstance().getLastCust3gNo();
        // Registers the token and last customer number with HttpRemoter only when the token is
        // non-blank. A blank customer number is still registered alongside a valid token.
        if (!com.melvenix.android.util.StringUtils.isBlank(openToken)) {
            HttpRemoter.regOpenToken(openToken);
            HttpRemoter.regCust3gNo(cust3gNo);
        }
    }

}
