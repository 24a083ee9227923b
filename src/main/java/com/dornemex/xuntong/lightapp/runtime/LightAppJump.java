/*
 * Routes the app into NewsWebViewActivity, the in-app web screen, by packing a url, titles, colors
 * and optional message and group objects into Intent extras. Menus that carry an app id first ask
 * the server for the real app url. That request is a LightAppURLRequest sent through
 * NetInterface.doHttpRemote with the current user's open_eid, and the screen is launched later
 * from the async callback. Menus without an app id open their own url at once. All methods are
 * static and share no state, so they can be called in any order.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.LightAppInfo;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.LightAppURLRequest;
import com.dornemex.emp.net.message.mcloud.LightAppURLResponse;

/**
 * 应用跳转统一入口类
 *
 */
public class LightAppJump {
    public static final String SCHEMA_LAUNCH_URL = "qing";  //启动协议scheme
    public static final String SCHEMA_LAUNCH_FROM = "from"; //启动来源

    /**
     * Picks the path by the menu's app id. A non-blank id needs a server ticket, so the launch
     * happens later in a callback, with attach index 0 and no extra query. A blank id opens the
     * menu's own url at once, titled with the menu name.
     */
    public static void gotoNewsWebViewActivity(final Activity that, final XtMenu xtmenu, final String backName, final RecMessageItem recMsg, final Group group) {
        if (!StringUtils.isStickBlank(xtmenu.getAppid())) {
            getLightAppTicketAndJump(that, xtmenu, backName, recMsg, 0, group, null);
        } else {
            gotoNewsWebViewActivity(that, xtmenu.getUrl(), backName, xtmenu.getName(), recMsg, group);
        }
    }

    /**
     * Same choice as the five-argument form but with no message or group, so the launched screen
     * gets null for both extras.
     */
    public static void gotoNewsWebViewActivity(final Activity that, final XtMenu xtmenu, final String backName) {
        if (!StringUtils.isStickBlank(xtmenu.getAppid())) {
            getLightAppTicketAndJump(that, xtmenu, backName, null, 0, null, null);
        } else {
            gotoNewsWebViewActivity(that, xtmenu.getUrl(), backName, xtmenu.getName());
        }
    }

    /**
     * Requests the app url for the menu's app id, sending the menu url as a url parameter only
     * when it is non-empty. When the response is not ok nothing is launched, so a failed request
     * leaves the user on the current screen. Passing backName selects this overload over the
     * six-argument one below, which hides the menu.
     */
    public static void getLightAppTicketAndJump(final Activity that, final XtMenu xtmenu, final String backName, final RecMessageItem recMsg, final int attachIndex, final Group group, final String querypparams) {
        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        req.setAppid(xtmenu.getAppid());
        if (!TextUtils.isEmpty(xtmenu.getUrl())) {
            req.setUrlParam(xtmenu.getUrl());
        }

        NetInterface.doHttpRemote(that, req, new LightAppURLResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                LightAppURLResponse resp = (LightAppURLResponse) r;
                if (resp.isOk()) {
                    // The url, title color and progress bar color are used exactly as the server
                    // returns them and are never replaced by the menu's values.
                    String url = resp.getLightAppURL();
                    String titleColor = resp.getTitleBgColor();
                    String prograssBarBgColor = resp.getPrograssBarBgColor();
                    if (!TextUtils.isEmpty(querypparams) && !TextUtils.isEmpty(url)) {
                        if (url.indexOf("?") > 0) {
                            url += "&" + querypparams;
                        } else {
                            url += "?" + querypparams;
                        }
                    }
                    gotoNewsWebViewActivityWithTitleColor(that, url, backName, xtmenu.getName(), recMsg, attachIndex, group, titleColor, prograssBarBgColor);
                }
            }
        });
    }

    /**
     * The extras are read back by key on the receiving screen, so these key strings, including the
     * "prograssBarBgColor" spelling, are a contract with NewsWebViewActivity and must not be
     * renamed on one side only.
     */
    public static void gotoNewsWebViewActivityWithTitleColor(final Activity that, final String url, final String backName, final String titleName, final RecMessageItem recMsg, final int attachIndex, final Group group,
            String titleBgcolor, String prograssBarBgColor) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("backName", backName);
        bundle.putString("titleName", titleName);
        bundle.putString("titleBgcolor", titleBgcolor);
        bundle.putString("prograssBarBgColor", prograssBarBgColor);
        bundle.putSerializable("RecMessageItem", recMsg);
        // With a null message no index key is written, so the receiver sees no attachment index at
        // all.
        if (recMsg != null) {
            //需要知道哪一个附件
            bundle.putInt("RecMessageItem_IndexAttach", attachIndex);
        }
        bundle.putSerializable("Group", group);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }

    public static void gotoNewsWebViewActivityWithAppinfo(final Activity that, LightAppInfo lightAppInfo, final String backName, final RecMessageItem recMsg, final Group group) {
    }

    /**
     * Works like getLightAppTicketAndJump but keeps only the url from the response, so the screen
     * opens without title or progress colors. It also adds no query string and no attachment
     * index.
     */
    public static void getTicketAndJumpFromPublic(final Activity that, final XtMenu xtmenu, final String backName, final RecMessageItem recMsg, final Group group) {

        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        req.setAppid(xtmenu.getAppid());
        if (!TextUtils.isEmpty(xtmenu.getUrl())) {
            req.setUrlParam(xtmenu.getUrl());
        }

        NetInterface.doHttpRemote(that, req, new LightAppURLResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                LightAppURLResponse resp = (LightAppURLResponse) r;
                if (resp.isOk()) {
                    String url = resp.getLightAppURL();
                    gotoNewsWebViewActivity(that, url, backName, xtmenu.getName(), recMsg, group);
                }
            }
        });
    }

    /**
     * 打开组织结构管理应用(更改架构)
     *
     * @param that
     */
    public static void gotoGroupManage(final Activity that) {
        // The name passed on is stored on the menu, but getLightAppURL titles the screen with the
        // name from the server response, not this string.
        String appid = AppOperationsUtil.getAppConfig("groupManageAppID");
        gotoLightApp(that, appid, that.getResources().getString(R.string.set_organizational_structure), null);
    }

    /**
     * 上下班签到-打开我的考勤界面
     */
    public static void gotoMySignRecords(final Activity activity, final String url) {
        String appid = AppOperationsUtil.getAppConfig("mySignAppID");
        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        // When config yields an empty id, a fixed fallback id is sent instead.
        req.setAppid(TextUtils.isEmpty(appid) ? "10097" : appid);
        req.setUrlParam(url);
        NetInterface.doHttpRemote(activity, req, new LightAppURLResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                LightAppURLResponse resp = (LightAppURLResponse) r;
                if (resp.isOk()) {
                    String url = resp.getLightAppURL();
                    // The colors, back label and title are set here rather than taken from the
                    // response.
                    String titleColor = "#3cbaff";
                    String prograssBarBgColor = "#46e7ff";
                    gotoNewsWebViewActivityWithTitleColor(activity, url, "返回", activity.getResources().getString(R.string.attendance_record), null, 0, null, titleColor, prograssBarBgColor);

                }
            }
        });
    }

    /**
     * Wraps the three values in a short-lived XtMenu because getLightAppURL reads its request data
     * from a menu.
     */
    public static void gotoLightApp(final Activity that, String appid, String name, String url) {
        XtMenu xtmenu = new XtMenu();
        xtmenu.setAppid(appid);
        xtmenu.setName(name);
        xtmenu.setUrl(url);
        getLightAppURL(that, xtmenu);
    }

    public static void getLightAppURL(final Activity that, final XtMenu xtmenu) {
        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        req.setAppid(xtmenu.getAppid());
        // Unlike the ticket methods, the url parameter is set even when the url is null or empty.
        req.setUrlParam(xtmenu.getUrl());
        NetInterface.doHttpRemote(that, req, new LightAppURLResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                LightAppURLResponse resp = (LightAppURLResponse) r;
                if (resp.isOk()) {
                    String url = resp.getLightAppURL();
                    String titleBgColor = resp.getTitleBgColor();
                    // The title comes from resp.getName(), so the menu's name has no effect on
                    // this path. The back label is the localized back string.
                    gotoNewsWebViewActivityBgColor(that, url, that.getResources().getString(R.string.btn_back), resp.getName(), null, null, titleBgColor);
                }
            }
        });
    }

    /**
     * Plain launch with no colors, no menu flag and no attachment index. recMsg and group may be
     * null and are stored as such.
     */
    public static void gotoNewsWebViewActivity(final Activity that, final String url, final String backName, final String titleName, final RecMessageItem recMsg, final Group group) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("backName", backName);
        bundle.putString("titleName", titleName);
        bundle.putSerializable("RecMessageItem", recMsg);
        bundle.putSerializable("Group", group);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }

    /**
     * Same as the plain launch plus a title background color. The progress bar color is left
     * unset.
     */
    public static void gotoNewsWebViewActivityBgColor(final Activity that, final String url, final String backName, final String titleName, final RecMessageItem recMsg, final Group group, String titleBgcolor) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("backName", backName);
        bundle.putString("titleName", titleName);
        bundle.putString("titleBgcolor", titleBgcolor);
        bundle.putSerializable("RecMessageItem", recMsg);
        bundle.putSerializable("Group", group);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }

    /**
     * Context overload of the plain launch, for callers that only hold a Context.
     */
    public static void gotoNewsWebViewActivity(final Context that, final String url, final String backName, final String titleName, final RecMessageItem recMsg, final Group group) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("backName", backName);
        bundle.putString("titleName", titleName);
        bundle.putSerializable("RecMessageItem", recMsg);
        bundle.putSerializable("Group", group);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }

    /**
     * Opens a bare url with the function menu shown. No message, group or colors are passed.
     */
    public static void openOnlyUrlInWebView(final Activity that, final String url, final String backName, final String titleName) {
        openUrlInWebView(that, url, backName, titleName, true);
    }

    private static void openUrlInWebView(final Activity that, final String url, final String backName, final String titleName, boolean showMenu) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("backName", backName);
        bundle.putString("titleName", titleName);
        // should_show_menu is true on this path and false on the light-app path in the XtMenu
        // overload of gotoNewsWebViewActivityWithTitleColor.
        bundle.putBoolean("should_show_menu", showMenu);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }

    /**
     * Because that is typed as Activity, the call resolves to the Activity overload, which is more
     * specific than the Context one.
     */
    public static void gotoNewsWebViewActivity(final Activity that, final String url, final String backName, final String titleName) {
        gotoNewsWebViewActivity(that, url, backName, titleName, null, null);
    }

    /**
     * Here that is a Context, so the call resolves to the Context overload of the plain launch.
     */
    public static void gotoNewsWebViewActivity(final Context that, final String url, final String backName, final String titleName) {
        gotoNewsWebViewActivity(that, url, backName, titleName, null, null);
    }

    /**
     * Variant without a back label, so the screen receives no backName extra.
     */
    public static void openOnlyUrlInWebView(final Activity that, final String url, final String titleName) {
        openUrlInWebView(that, url, titleName, true);
    }

    private static void openUrlInWebView(final Activity that, final String url, final String titleName, boolean showMenu) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("titleName", titleName);
        bundle.putBoolean("should_show_menu", showMenu);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }

    /**
     * A blank id with a blank url does nothing. A blank id with a url opens the url through
     * ActivityUtils, passing an empty third argument. Otherwise the id and url go through the
     * light-app path, which fetches a ticket before launching.
     */
    public static void gotoLightAppWithAppId(final Activity mAct, String appId, String url) {
        if (StringUtils.isStickBlank(appId)) {
            if (!StringUtils.isStickBlank(url)) {
                ActivityUtils.gotoNewsWebActivity(mAct, url, "");
            }
        } else {
            XtMenu xt = new XtMenu();
            xt.setAppid(appId);
            xt.setUrl(url);

            LightAppJump.gotoNewsWebViewActivity(mAct, xt);
        }
    }


    /**
     * In the blank-id branch the url opens with the menu shown and the menu name as title. The
     * app-id branch calls the six-argument ticket method, whose launch hides the menu.
     */
    public static void gotoNewsWebViewActivity(final Activity that, final XtMenu xtmenu) {
        if (!StringUtils.isStickBlank(xtmenu.getAppid())) {
            getLightAppTicketAndJump(that, xtmenu, null, 0, null, null);
        } else {
            openOnlyUrlInWebView(that, xtmenu.getUrl(), xtmenu.getName());
        }
    }

    /**
     * Unlike the seven-argument form, this callback does not check resp.isOk() and always launches
     * a screen. When the returned url is blank it falls back to the menu's own url.
     */
    public static void getLightAppTicketAndJump(final Activity that, final XtMenu xtmenu, final RecMessageItem recMsg,
                                                final int attachIndex, final Group group,final String querypparams) {
        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        req.setAppid(xtmenu.getAppid());
        if (!TextUtils.isEmpty(xtmenu.getUrl())) {
            req.setUrlParam(xtmenu.getUrl());
        }

        NetInterface.doHttpRemote(that, req, new LightAppURLResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                LightAppURLResponse resp = (LightAppURLResponse) r;
                String url = resp.getLightAppURL();
                String titleColor = resp.getTitleBgColor();
                String prograssBarBgColor = resp.getPrograssBarBgColor();

                if (StringUtils.isStickBlank(url)) {
                    url = xtmenu.getUrl();
                }

                if(!TextUtils.isEmpty(querypparams) && !TextUtils.isEmpty(url)){
                    if(url.indexOf("?")>0){
                        url += "&" + querypparams;
                    }else{
                        url += "?" + querypparams;
                    }
                }
                gotoNewsWebViewActivityWithTitleColor(that, url, xtmenu, recMsg, attachIndex, group, titleColor, prograssBarBgColor);
            }
        });
    }

    /**
     * Takes the title and app id from the menu. light_app_id is written only on this path, and no
     * backName extra is put here.
     */
    public static void gotoNewsWebViewActivityWithTitleColor(final Activity that, final String url, final XtMenu xtmenu, final RecMessageItem recMsg, final int attachIndex, final Group group,
                                                              String titleBgcolor, String prograssBarBgColor) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("titleName", xtmenu.getName());
        bundle.putString("titleBgcolor", titleBgcolor);
        bundle.putString("prograssBarBgColor", prograssBarBgColor);
        bundle.putSerializable("RecMessageItem", recMsg);
        //无功能菜单
        bundle.putBoolean("should_show_menu", false);
        bundle.putString("light_app_id", xtmenu.getAppid());
        if (recMsg != null) {
            //需要知道哪一个附件
            bundle.putInt("RecMessageItem_IndexAttach", attachIndex);
        }
        bundle.putSerializable("Group", group);
        intent.putExtras(bundle);
        intent.setClass(that, NewsWebViewActivity.class);
        that.startActivity(intent);
    }
}
