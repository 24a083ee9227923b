/*
 * Asks the server whether the current user is an administrator and reports the answer through a
 * Callback. checkIsAdmin shows a loading dialog and sends an isadmin request filled from the
 * signed-in user and the stored openToken. It hides the dialog when the asynchronous reply
 * arrives.
 */
package com.melvenix.android.util;

import android.app.Activity;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.net.message.mcloud.GetAdminValueRequest;
import com.dornemex.emp.net.message.mcloud.GetAdminValueResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;

/**
 * @Title: PersonOperationsUtil.java
 * 
 * @Package com.melvenix.android.util
 * 
 * @Description:
 *                  用户动作操作类，比如创建黑名单，创建好友关系，设置群管理等
 * 
 */
public class PersonOperationsUtil {
    public static final String STYLE_BTN_BOTTOM_RIGHT = "bottom_right";
    public static final String STYLE_BTN_TOP_LEFT = "top_right";
    public static final String contactStyle_A = "A";
    public static final String contactStyle_B = "B";
    /**
     * Alias for the bottom-right style.
     */
    public static final String STYLE_BTN = STYLE_BTN_BOTTOM_RIGHT;
	public static final String contact_main = "contact_main";
    public static final String contact_select = "contact_select";

    public static void checkIsAdmin(final Activity context, final Callback callback) {
        LoadingDialog.getInstance().showLoading(context,
                R.string.wate_is_proccessing, true, false);
        GetAdminValueRequest req = new GetAdminValueRequest();

        req.method = "isadmin";
        req.eid = Me.get().open_eid;
        req.openid = Me.get().openId;
        // The token is read from stored config on each call and is not kept here.
        req.token = AppSPConfigModule.getInstance().fetchString("openToken");

        NetInterface.doSimpleHttpRemoter(req, new GetAdminValueResponse(),
                new AsynCallback<Response>() {

                    @Override
                    public void callback(Response r) {
                        LoadingDialog.getInstance().dismissLoading();
                        // Any non-OK reply, such as a network error, is reported as not admin
                        // rather than as a failure, so onSuccess is the single outcome the caller
                        // handles.
                        boolean flag = false;
                        if (r.isOk()) {
                            GetAdminValueResponse resp = (GetAdminValueResponse) r;
                            if (resp != null) {
                                flag = resp.isAdmin;
                            }
                        }
                        callback.onSuccess(flag);
                    }
                });
    }

    /**
     * 判断是否为管理员后的回调接口
     * 
     */
    public interface Callback {
        /**
         * isAdmin is false both when the user is not an administrator and when the request failed.
         */
        public void onSuccess(boolean isAdmin);
    }

}
