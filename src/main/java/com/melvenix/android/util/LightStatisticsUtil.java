/*
 * Reports usage statistics to the server. Clicks on public-account menus send a menu-click
 * request, and clicks on light apps send an app-log request, each through
 * NetInterface.doSimpleHttpRemoter. Each method returns early when the ids it needs are empty. The
 * callbacks do nothing with the response, so sending is fire-and-forget. The public-account card
 * method sends nothing at all.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.net.message.mcloud.ChatMenusClickRequest;
import com.dornemex.emp.net.message.mcloud.OperateAppLogRequest;

public class LightStatisticsUtil {

    /**
     * 公众号卡片消息的数据统计，目前不上报
     *
     * @param pubId 公众号Id
     * @param msgId 公众号卡片消息id
     */
    public static void uploadstatisticsForPubacc(String pubId, String msgId){
        // The method ends after this check whether msgId is empty or not; no request is built.
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
    }

    /**
     * 点击菜单时, 发送数据统计
     *
     * @param pubId 公众号Id
     * @param menuId 菜单id
     */
    public static void uploadStatisticsMenu(String pubId, String menuId) {
        // Both ids are required; either being null or empty sends nothing.
        if (TextUtils.isEmpty(pubId) || TextUtils.isEmpty(menuId)) {
            return;
        }

        ChatMenusClickRequest request = new ChatMenusClickRequest();
        request.menuId = menuId;
        request.pubId = pubId;
        NetInterface.doSimpleHttpRemoter(request, new OpenResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                // Neither an OK nor a failed response is acted on.
                if (r.isOk()) {
                }
            }
        });
    }

    /**
     * 轻应用点击上报日志 <br/>
     * @param app
     *            点击的应用 <br/>
     */
    public static void uploadLightAppClick(PortalModel app) {
        // portal库里的model由两个id（appId和pid）
        String oid = app.getAppId();
        // appId is preferred and pid is the fallback; a null app throws NullPointerException.
        if (TextUtils.isEmpty(oid)) {
            oid = app.getPid();
        }
        // With neither id present there is nothing to identify the app, so no log is sent.
        if (TextUtils.isEmpty(oid)) {
            return;
        }
        OperateAppLogRequest request = new OperateAppLogRequest();
        request.appid = oid;
        // The response is ignored.
        NetInterface.doSimpleHttpRemoter(request, new OpenResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
            }
        });
    }
}
