/*
 * Implements every XuntongJSBridge method, either by filling the response itself or by handing req
 * and resp to the host object reached through the request. getPersonInfo and getNetworkType build
 * a JSONObject on the calling thread and set success and data. The methods that touch views
 * (title, option menu, navigation bar, wide viewport, local function) wrap their work in
 * runOnUiThread, so it may run after the method returns. The three cloud-app calls go to
 * req.getCloudAppFragment(), and the rest call the matching method on req.getContext() directly.
 * The class holds no fields, so one instance can serve any number of requests.
 */
package com.dornemex.xuntong.lightapp.runtime.provider;

import android.view.View;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻应用容器的原生接口的提供者。
 */
public class XuntongJSBridgeProvider implements XuntongJSBridge {

    /**
     * Builds the reply on the calling thread from the Me record and the shell's resolved user
     * name. Success is set first, and data is attached last, once every optional key has been
     * added. Each open_* field, oId and the user name must be non-null, because length() is called
     * on them; an empty value just leaves its key out.
     */
    @Override
    public void getPersonInfo(final LightAppNativeRequest req, LightAppNativeResponse resp) throws Exception {
        resp.setSuccess(true);

        JSONObject data = new JSONObject();
        // email is added without an emptiness check; org.json's put removes the key when the value
        // is null, so a null email leaves it absent.
        data.put("email", Me.get().email);
        if (Me.get().open_eid.length() > 0) {
            data.put("eid", Me.get().open_eid);
        }
        // cloudpassport is tested with StringUtils.isBlank instead of a length check, so unlike
        // the fields around it no length() call is made on it here.
        if (!StringUtils.isBlank(Me.get().cloudpassport)) {
            data.put("cloudpassport", Me.get().cloudpassport);
        }
        if (Me.get().open_bizId.length() > 0) {
            data.put("bizId", Me.get().open_bizId);
        }
        if (Me.get().open_name.length() > 0) {
            data.put("name", Me.get().open_name);
        }
        if (Me.get().open_photoUrl.length() > 0) {
            data.put("photoUrl", Me.get().open_photoUrl);
        }
        if (Me.get().open_gender.length() > 0) {
            data.put("gender", Me.get().open_gender);
        }
        // 个人唯一标识
        if (Me.get().oId.length() > 0) {
            // The oId field is sent under the key openId; the page sees only the key name.
            data.put("openId", Me.get().oId);
        }
        // The user name comes from the ShellContextParamsModule singleton rather than from Me, and
        // is read once into a local so the singleton is queried a single time.
        String userName = ShellContextParamsModule.getInstance().getCurResolvedUserName();
        if (userName.length() > 0) {
            data.put("userName", userName);
        }

        resp.setData(data);
    }

    /**
     * Posts the title change through runOnUiThread because the title bar is a view. A
     * JSONException from a missing title is caught inside run and printed, so it never reaches the
     * caller, and resp is not touched either way.
     */
    @Override
    public void setWebViewTitle(final LightAppNativeRequest req, LightAppNativeResponse resp) throws Exception {
        req.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            req.getContext().getTitleBar().setTopTitle(req.getParams().getString("title"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    public void hideWebViewTitle(final LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Hides the title by setting it to an empty string; the title bar itself
                        // stays in place.
                        req.getContext().getTitleBar().setTopTitle("");
                    }
                }
        );
    }

    /**
     * resp is final because the anonymous Runnable captures it; the context method receives both
     * objects and runs on the UI thread.
     */
    @Override
    public void hideOptionMenu(final LightAppNativeRequest req, final LightAppNativeResponse resp) {
        req.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        req.getContext().hideOptionMenu(req, resp);
                    }
                }
        );
    }

    /**
     * Mirror of hideOptionMenu, with the same UI-thread posting and the same final capture of req
     * and resp.
     */
    @Override
    public void showOptionMenu(final LightAppNativeRequest req, final LightAppNativeResponse resp) {
        req.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        req.getContext().showOptionMenu(req, resp);
                    }
                }
        );
    }

    /**
     * Runs synchronously on the calling thread, unlike the title and menu methods, and reports
     * whatever ECUtils.getNetworkType returns for the context under the key network_type.
     */
    @Override
    public void getNetworkType(LightAppNativeRequest req, LightAppNativeResponse resp) throws Exception {
        resp.setSuccess(true);

        JSONObject data = new JSONObject();
        data.put("network_type", ECUtils.getNetworkType(req.getContext()));
        resp.setData(data);
    }

    /**
     * From here on, most methods pass req and resp straight to the matching method on
     * req.getContext(), on the calling thread; this layer makes no thread switch for them.
     */
    @Override
    public void gotoApp(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().gotoApp(req, resp);
    }

    @Override
    public void gotoShare(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().gotoShare(req, resp);
    }

    /**
     * Passes View.VISIBLE to the context's switchNavigationBar on the UI thread. hideNavigationBar
     * passes View.GONE, which also frees the bar's layout space instead of only hiding it.
     */
    @Override
    public void showNavigationBar(final LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        req.getContext().switchNavigationBar(View.VISIBLE);
                    }
                }
        );
    }

    @Override
    public void hideNavigationBar(final LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        req.getContext().switchNavigationBar(View.GONE);
                    }
                }
        );
    }

    @Override
    public void phoneCall(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().phoneCall(req, resp);
    }

    @Override
    public void gotoChat(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().gotoChat(req, resp);
    }

    @Override
    public void gotoSwitchCompany(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().gotoSwitchCompany(req, resp);
    }

    /**
     * Posted to the UI thread like the option-menu methods, with resp made final so the Runnable
     * can hand it on.
     */
    @Override
    public void disableUseWideViewPort(final LightAppNativeRequest req, final LightAppNativeResponse resp) {
        req.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        req.getContext().disableUseWideViewPort(req, resp);
                    }
                }
        );
    }

    @Override
    public void personInfo(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().personInfo(req, resp);
    }

    @Override
    public void chat(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().chat(req, resp);
    }

    @Override
    public void close(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().close(req, resp);
    }

    @Override
    public void selectPerson(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().selectPerson(req, resp);
    }

    @Override
    public void fetchAvatar(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().fetchAvatar(req, resp);
    }

    @Override
    public void joinCompany(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().joinCompany(req, resp);
    }

    /**
     * The interface method is weChatShare, but the context method is spelled WeChatShare; renaming
     * either one means updating this call.
     */
    @Override
    public void weChatShare(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().WeChatShare(req, resp);
    }

    @Override
    public void closeWebView(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().closeWebView(req, resp);
    }

    /**
     * One of the few forwarders that go through runOnUiThread; the neighbouring select and show
     * calls reach the context directly.
     */
    @Override
    public void localFunction(final LightAppNativeRequest req, final LightAppNativeResponse resp) {
        req.getContext().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        req.getContext().localFunction(req, resp);
                    }
                }
        );
    }

    @Override
    public void selectFile(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().selectFile(req, resp);
    }

    @Override
    public void showFile(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().showFile(req, resp);
    }

    @Override
    public void scanQRCode(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().scanQRCode(req, resp);
    }

    @Override
    public void selectOrg(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().selectOrg(req, resp);
    }

    @Override
    public void selectPic(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().selectPic(req, resp);
    }

    @Override
    public void selectPersons(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().selectPersons(req, resp);
    }

    @Override
    public void selectDepts(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().selectDepts(req, resp);
    }

    @Override
    public void getCurrentPosition(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().getCurrentPosition(req, resp);
    }

    @Override
    public void getCurrentLatLon(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().getCurrentLatLon(req, resp);
    }

    @Override
    public void quitCompany(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().quitCompany(req, resp);
    }

    @Override
    public void gotoMyFile(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().gotoMyFile(req, resp);
    }

    @Override
    public void createPop(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().createPop(req, resp);
    }

    @Override
    public void closePop(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().closePop(req, resp);
    }

    @Override
    public void getPersonDepartment(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().getPersonDepartment(req, resp);
    }

    @Override
    public void getAdminOpenId(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().getAdminOpenId(req, resp);
    }

    /**
     * Unlike setWebViewTitle and hideWebViewTitle, this is forwarded directly without
     * runOnUiThread, so the thread it runs on is whatever thread called the bridge.
     */
    @Override
    public void setWebViewTitleBar(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().setWebViewTitleBar(req, resp);
    }
    
    @Override
    public void getLocation(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().getLocation(req, resp);
    }

    @Override
    public void selectLocation(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().selectLocation(req, resp);
    }

    @Override
    public void defback(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().defback(req, resp);
    }

    @Override
    public void setDepartmentHeader(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().setDepartmentHeader(req, resp);
    }

    /**
     * The three cloud-app calls go to req.getCloudAppFragment() instead of req.getContext(), so
     * they rely on the request carrying that fragment.
     */
    @Override
    public void getExistApps(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getCloudAppFragment().getExistApps(req, resp);
    }

    @Override
    public void addCloudApp(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getCloudAppFragment().addCloudApp(req, resp);
    }

    @Override
    public void openCloudAPP(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getCloudAppFragment().openCloudAPP(req, resp);
    }

    /**
     * Forwarded directly like the other context calls; the bridge adds nothing to req or resp.
     */
    @Override
    public void previewImage(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().previewImage(req, resp);
    }

    @Override
    public void getMessageByMsgId(LightAppNativeRequest req, LightAppNativeResponse resp) {
        req.getContext().getMessageByMsgId(req, resp);
    }

}
