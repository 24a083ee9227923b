/*
 * Starts app entries and public-account screens, turns text into a clickable link that notifies an
 * administrator, and stores app config values. showAlter picks an action from the entry's app
 * type. Public-account paths go through gotoPublicLogic, which uses the cached PersonDetail when
 * present or fetches it with getPublicById. Both paths end in isPublicOpenStyle, which may
 * subscribe and then opens a chat or info screen by the PUBLIC_* state. The link helpers attach
 * spans whose taps show a confirm dialog that calls sendAdminMessage. Network work runs through
 * NetInterface with AsynCallback, so results arrive after the calling method has returned.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.view.HightLightTaskClickSpan.HightLightTaskClickListener;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.message.PersonIsManagerDetailResponse;
import com.dornemex.eas.eclite.message.PublicAccountRequest;
import com.dornemex.eas.eclite.message.openserver.AppConfigRequest;
import com.dornemex.eas.eclite.message.openserver.AppConfigResponse;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.message.openserver.SendAdminMessageRequest;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountRequest;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

public class AppOperationsUtil {
    /**
     * Modes for the public_state argument read by isPublicOpenStyle: NONE neither subscribes nor
     * navigates, OPEN subscribes if needed and opens a chat, ADD only subscribes, and INFO opens
     * the info screen without subscribing.
     */
    public static final int PUBLIC_NONE = 0;
    public static final int PUBLIC_OPEN = 1;
    public static final int PUBLIC_ADD = 2;
    public static final int PUBLIC_INFO = 3;

    /**
     * Does nothing when item is null. App type 2 opens its web URL in the web view, types 4 and
     * 101 open an XtMenu built from the download URL, and type 5 opens the public-account chat for
     * its pid. Any other type falls through to the install dialog.
     */
    public static void showAlter(final Activity activity,
                                 final PortalModel item) {
        if (item != null) {
            if (item.getAppType() == 2) {
                LightAppJump.gotoNewsWebViewActivity(activity, item.getWebURL(),
                        activity.getText(R.string.go_back).toString(),
                        item.getAppName());
            }else if (item.getAppType() == 4||item.getAppType() == 101) {
                XtMenu menu = new XtMenu();
                menu.setUrl(item.getAppDldURL());
                menu.setName(item.getAppName());
                menu.setAppid(String.valueOf(item.getAppId()));
                // Only type 101 carries its type onto the menu, as the string "101"; for type 4
                // the menu type is left unset.
                if(item.getAppType() == 101){
                	menu.setType(item.getAppType()+"");
                }
                LightAppJump.gotoNewsWebViewActivity(activity, menu, activity
                        .getText(R.string.go_back).toString());
            }else if (item.getAppType() == 5) {
                // Type 5 reuses the public-account flow with PUBLIC_OPEN, so a subscribe request
                // may be sent before the chat opens.
                gotoPublicChatActivity(activity, item.getPid(), PUBLIC_OPEN);
            } else {
                // 展示下载对话框
                showInstallDialog(activity,item);
            }
        }

    }

    /**
     * 跳转公共号信息
     *
     * @param activity
     * @param publicId
     */
    public static void gotoPublicInfoActivity(Activity activity,
                                              String publicId) {
        // A cache hit opens the info screen at once. A miss fetches the account with PUBLIC_INFO,
        // whose result also lands in the info screen through isPublicOpenStyle, without a
        // subscribe request.
        PersonDetail item = PersonCacheItem.getPersonDetail(publicId);
        if (item == null) {
            getPublicById(activity, publicId, PUBLIC_INFO);
        } else {
            ActivityIntentTools.gotoPublicInfoActivity(activity, publicId, item);
        }
    }

    /**
     * 跳转公共号聊天1
     *
     * @param activity
     * @param publicId
     */
    public static void gotoPublicChatActivity(Activity activity,
                                              String publicId, int public_state) {
        gotoPublicLogic(activity, publicId, public_state, null);
    }

    /**
     * 跳转公共号聊天2
     *
     * @param activity
     * @param publicId
     */
    public static void gotoPublicChatActivity(Activity activity,
                                              String publicId, int public_state, Callback callback) {
        gotoPublicLogic(activity, publicId, public_state, callback);
    }

    /**
     * 跳转公共号，缓存中没有则先远程获取
     *
     * @param activity
     * @param publicId
     * @param public_state
     */
    public static void gotoPublicLogic(Activity activity, String publicId,
                                       int public_state, Callback callback) {
        // On a cache hit, navigation happens first and the callback runs right after it,
        // synchronously. On a miss, both happen later inside the network callback, and in the
        // reverse order.
        PersonDetail item = PersonCacheItem.getPersonDetail(publicId);
        if (item != null) {
            isPublicOpenStyle(activity, item, public_state);
            if (callback != null) {
                callback.onSuccess(item);
            }
        } else {
            getPublicById(activity, publicId, public_state, callback);
        }
    }

    /**
     * 执行跳转
     *
     * @param activity
     * @param publicId
     * @param public_state
     */
    public static void getPublicById(final Activity activity,
                                     final String publicId, final int public_state) {
        getPublicById(activity, publicId, public_state, null);
    }

    /**
     * 执行跳转
     *
     * @param activity
     * @param publicId
     * @param public_state
     */
    public static void getPublicById(final Activity activity,
                                     final String publicId, final int public_state, final Callback callback) {

        // The request is keyed by publicId. On a failed response, or a response without a
        // PersonDetail, nothing follows: the callback never runs and no screen opens.
        PublicAccountRequest req = new PublicAccountRequest(publicId);
        NetInterface.doHttpRemote(activity, req,
                new PersonIsManagerDetailResponse(),
                new AsynCallback<Response>() {
                    public void callback(Response result) {
                        if (result.isOk()) {
                            // The cast holds because the response object passed to doHttpRemote
                            // above is a PersonIsManagerDetailResponse.
                            PersonDetail account = ((PersonIsManagerDetailResponse) result)
                                    .getPersonDetail();
                            if (account != null) {
                                if (callback != null) {
                                    // The callback sees the fetched account before it is cached
                                    // and before any screen opens.
                                    callback.onSuccess(account);
                                }
                                PersonDetail personDetail = PersonCacheItem.getPersonDetail(account.id);
                                // The fetched account is stored only when no entry for its id
                                // exists, so an existing cache entry is not replaced here.
                                if (personDetail == null) {
                                    PersonCacheItem.insertOrUpdate(account);
                                }
                                isPublicOpenStyle(activity, account, public_state);
                            }
                        }
                    }
                });
    }

    /**
     * 公共号设置
     *
     * @param activity
     * @param item
     * @param public_state
     */
    public static void isPublicOpenStyle(final Activity activity,
                                         final PersonDetail item, int public_state) {
        // A subscribe value of 1 triggers the subscribe request for every state except NONE and
        // INFO, such as OPEN or ADD. The request runs in the background and does not delay the
        // navigation below.
        if (item.subscribe == 1 && public_state != PUBLIC_NONE && PUBLIC_INFO != public_state) {
            remoteAttentionPublicAccount(activity, item);
        }
        if (public_state == PUBLIC_OPEN) {
            // A manager value of 1 opens the public-account chat by name and id; any other value
            // opens the general chat with the whole detail object. ADD matches neither outer
            // branch and opens nothing.
            if (item.manager == 1) {
                ActivityIntentTools.gotoPublicAccountChatActivity(activity,
                        item.name, item.id);
            } else {
                ActivityIntentTools.gotoChatActivity(activity, item);
            }
        } else if (public_state == PUBLIC_INFO) {
            ActivityIntentTools.gotoPublicInfoActivity(activity, item.id,
                    item);
        }
    }

    private static void remoteAttentionPublicAccount(final Activity activity,
                                                     final PersonDetail personDetail) {
        // Sends data 1 for the account id. On success, the same PersonDetail object gets subscribe
        // 0 and is passed to both caches' changeSubscribe, so later calls with that object skip
        // the request. A failed response leaves the object unchanged.
        SubscribePublicAccountRequest req = new SubscribePublicAccountRequest();
        req.setId(personDetail.id);
        req.setData(1);

        SubscribePublicAccountResponse response = new SubscribePublicAccountResponse();
        NetInterface.doHttpRemote(activity, req, response,
                new AsynCallback<Response>() {
                    public void callback(Response result) {
                        if (result.isOk()) {
                            personDetail.subscribe = 0;
                            PublicAccountCacheItem.changeSubscribe(personDetail);
                            PersonCacheItem.changeSubscribe(personDetail);
                        }
                    }
                });
    }

    /**
     * 展示下载应用对话框
     *
     * @param activity
     */
    public static void showInstallDialog(final Activity activity,
                                         final PortalModel item) {
        // Nothing is shown for a null item. The message is the not_install text, the app name and
        // the whether_download_install text, joined without separators.
        if (item != null) {
            DialogFactory.showAlert(activity, activity.getString(R.string.not_install) + item.getAppName() + activity.getString(R.string.whether_download_install),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            // 没有下载地址和没有web地址的，直接关闭对话框
                            if (StringUtils.isBlank(item.getAppDldURL())
                                    && StringUtils.isBlank(item.getWebURL())) {
                                paramDialogInterface.dismiss();
                            } else { // 否则调用浏览器打开下载连接
                                try {
                                    // Type 2 entries open their web URL and all others their
                                    // download URL. If starting the browser throws, the dialog is
                                    // only dismissed.
                                    if (item.getAppType() == 2) {
                                        AndroidUtils.startBrowser(activity,
                                                item.getWebURL());
                                    } else {
                                        AndroidUtils.startBrowser(activity,
                                                item.getAppDldURL());
                                    }
                                } catch (Exception e) {
                                    paramDialogInterface.dismiss();
                                }
                            }

                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            paramDialogInterface.dismiss();
                        }
                    });
        }
    }

    /**
     * 远程访问AppConfig
     */
    public static void remoteAppConfig() {
        // Only the success flag of the response is used. An OK result stores false for the update
        // flag; a failure leaves the flag as it was, so isAppConfigUpdate keeps its earlier value.
        NetInterface.doSimpleHttpRemoter(new AppConfigRequest(),
                new AppConfigResponse(), new AsynCallback<Response>() {
                    @Override
                    public void callback(Response result) {

                        if (result.isOk()) {
                            setAppConfigIsUpdate(false);
                        }
                    }
                });
    }

    /**
     * 给管理员会消息
     */
    public static void sendAdminMessage(final Activity activity) {
        // The eid and user name come from the current Me, and the type is the fixed string "1".
        // The toast on the given activity shows notify_fail for a failed result and notify_alr
        // otherwise.
        SendAdminMessageRequest req = new SendAdminMessageRequest();
        req.setEid(Me.get().open_eid);
        req.setType("1");
        req.setUserName(Me.get().name);

        NetInterface.doSimpleHttpRemoter(req, new OpenResponse(),
                new AsynCallback<Response>() {
                    @Override
                    public void callback(Response result) {
                        if (!result.isOk()) {
                            T.showShort(activity, R.string.notify_fail);
                        } else {
                            T.showShort(activity, R.string.notify_alr);
                        }
                    }
                });
    }

    public static void init(final Activity activity, TextView textView,
                            Spanned spanned, String clickStr) {
        // LinkMovementMethod is what lets the ClickableSpan added by filterStyle receive taps;
        // without it the link text is drawn but cannot be clicked.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Copying into a SpannableString gives filterStyle a mutable copy to add spans to, leaving
        // the passed Spanned unchanged.
        SpannableString s = new SpannableString(spanned);
        filterStyle(activity, s, clickStr);
        textView.setText(s);
    }

    public static void init(final Activity activity, TextView textView,
                            SpannableString spannableString, String clickStr) {
        // Highlighting is delegated to ActivityUtils with a fixed literal phrase instead of
        // clickStr. A tap on it asks for confirmation, and only the positive button sends the
        // admin message before dismissing.
        ActivityUtils.makeHigthLightTaskText(textView, spannableString, "通知管理员",
                new HightLightTaskClickListener() {
                    @Override
                    public void onClick(String str) {
                        DialogFactory.showAlert(activity, activity
                                        .getString(R.string.attention), activity
                                        .getText(R.string.sure_to_send_msg_to_organizar)
                                        .toString(), new OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface paramDialogInterface,
                                            int paramInt) {
                                        AppOperationsUtil.sendAdminMessage(activity);
                                        paramDialogInterface.dismiss();

                                    }
                                }, new OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface paramDialogInterface,
                                            int paramInt) {
                                        paramDialogInterface.dismiss();

                                    }
                                });
                    }
                });
    }

    /**
     * Only the first occurrence of clickStr is styled, e.g. clickStr "ab" found at index 4 gives
     * the range 4 to 6. clickStr must occur in s: when indexOf returns -1 the range starts at -1,
     * and setSpan rejects it with an IndexOutOfBoundsException.
     */
    public static void filterStyle(final Activity activity, final Spannable s,
                                   String clickStr) {
        String str = s.toString();
        int start = str.indexOf(clickStr);
        int end = start + clickStr.length();

        // The click span keeps s and the range so its onClick can restyle the same characters.
        TextClickableSpan span = new TextClickableSpan(activity, s, start, end);

        s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new UnderlineSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Four spans share one exclusive range, so text inserted at either edge does not extend
        // them: click handling, underline, a transparent background and a blue foreground.
        s.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#1a85ff")),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * Clickable span bound to one fixed range of one Spannable. The stored start and end are not
     * updated if the text changes after construction.
     */
    public static class TextClickableSpan extends ClickableSpan {
        private Spannable s;
        private int start;
        private int end;
        private Activity activity;

        public TextClickableSpan(Activity activity, Spannable s, int start,
                                 int end) {
            super();
            this.s = s;
            this.activity = activity;
            this.start = start;
            this.end = end;
        }

        @Override
        public void onClick(View widget) {
            // Reapplies the transparent background over the range on every tap, then asks for
            // confirmation; only the positive button sends the admin message.
            s.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            DialogFactory.showAlert(activity,
                    activity.getText(R.string.attention).toString(), activity
                            .getText(R.string.sure_to_send_msg_to_organizar)
                            .toString(), new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            AppOperationsUtil.sendAdminMessage(activity);
                            paramDialogInterface.dismiss();

                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            paramDialogInterface.dismiss();

                        }
                    });

        }
    }

    /**
     * Returns true when the flag has never been stored, so an update is reported as needed until
     * remoteAppConfig succeeds once.
     */
    public static boolean isAppConfigUpdate() {
        return AppSPConfigModule.getInstance().fetchBoolean("app_config_is_update_value", true);
    }

    public static void setAppConfigIsUpdate(boolean is) {
        AppSPConfigModule.getInstance().putBoolean("app_config_is_update_value", is);
    }

    /**
     * Plain string pass-through to AppSPConfigModule under a caller-chosen key; getAppConfig reads
     * back from the same store.
     */
    public static void setAppConfig(String key, String v) {
        AppSPConfigModule.getInstance().putString(key, v);
    }

    public static String getAppConfig(String key) {
        return AppSPConfigModule.getInstance().fetchString(key);
    }

    /**
     * Receives the account once it is known. It is not called when the remote fetch fails or
     * returns no account.
     */
    public interface Callback {
        void onSuccess(PersonDetail personDetail);
    }
}
