/*
 * Manages the user's marks on chat messages: creating one from a chat message, deleting one, and
 * paging the mark list from the server into the local TagDataHelper store. Each network call is
 * queued on the shared concurrent engine manager. Its callback reports the outcome by passing an
 * UpdateType and arguments to notifyAllClients, and notifyClient turns that pair into the matching
 * ITagCallback call. A refresh replaces the local rows with the first page, load-more appends
 * later pages after the last tag id, and clearMoreData trims the local stores in the background.
 * The static addTag keeps the last created mark in the static markInfo field so its dialog's "yes"
 * button can hand it to SetCalendarActivity.
 */
package com.melvenix.android.ui.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.TagDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.activity.SetCalendarActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.CalendarUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.ChatActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client type is ITagCallback and the event key is UpdateType; handleMsg is left empty, so Message
 * objects reaching it are ignored.
 */
public class TagViewModel extends BaseModel<TagViewModel.ITagCallback, TagViewModel.UpdateType> {

    /**
     * Static, so every instance and the static addTag share it; it is set only when a successful
     * add response carries a "data" object, otherwise it keeps whatever an earlier call stored.
     */
    static MarkInfo markInfo = null;

    /**
     * 弹出标记菜单：日历、删除
     */
    public void showMenuDialog(final Context mContext, final MarkInfo item) {
        int menuResId = R.array.menu_mark;
        if (CalendarUtils.isCanUseCalendar(mContext) == false) { //不能使用日历时不显示日历相关菜单
            menuResId = R.array.menu_mark_low;
        }
        final String[] menu = mContext.getResources().getStringArray(menuResId);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(item.title)
                .setItems(menu, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entries are matched by display text against the string resources rather
                        // than by index, so one handler serves either menu array whatever position
                        // the entries take; an entry matching neither string does nothing.
                        String m = menu[which];
                        if (m.equals(mContext.getString(R.string.mark_menu_set_calendar))) {
                            Bundle bundle = new Bundle();
                            // Same key that addTag uses, so SetCalendarActivity gets the MarkInfo
                            // under one key from both paths.
                            bundle.putSerializable("bundle_key_markinfo", item);
                            ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, SetCalendarActivity.class, bundle);
                            TrackUtil.traceEvent(mContext, "mark_swipe_alarm");
                        } else if (m.equals(mContext.getString(R.string.mark_menu_delete))) {
                            // The result of the deletion reaches clients later through
                            // notifyAllClients, not through this dialog.
                            removeTag(mContext, item);
                            TrackUtil.traceEvent(mContext, "mark_swipe_delete");
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * for chat 标记
     */
    public static void addTag(final Activity mAct, RecMessageItem msgInfo) {
        if (msgInfo.ifCanMark()) {
            HttpClientKDCommonPostPacket pa;

            // A null paramJson skips parsing and leaves every field an empty string; only text
            // then gets a fallback below.
            String paramJson = msgInfo.paramJson;
            String text = "";
            String title = "";
            String url = "";
            String fileId = "";
            String appId = "";
            String name = "";
            if (paramJson != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(paramJson);
                    if (jsonObject != null) {
                        // optString returns an empty string for absent keys, so a missing field
                        // stays empty rather than null.
                        title = jsonObject.optString("title");
                        text = jsonObject.optString("content");
                        url = jsonObject.optString("webpageUrl");
                        fileId = jsonObject.optString("fileId");

                        appId = jsonObject.optString("appid");
                        //带列表的消息取第一项的内容
                        if (jsonObject.has("list")) {
                            // For list messages the first entry's title, url, text and name
                            // overwrite the top-level values, while fileId and appId stay from the
                            // top level; an empty list makes getJSONObject(0) throw JSONException,
                            // caught below, leaving the top-level values read before it.
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            JSONObject jo = jsonArray.getJSONObject(0);
                            title = jo.optString("title");
                            url = jo.optString("url");
                            text = jo.optString("text");
                            name = jo.optString("name");
                        }
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed; the request is still sent with whatever
                    // fields were read before the error.
                    e.printStackTrace();
                }
            }

            // Example: a message whose JSON has no "content" key, or no JSON at all, ends up with
            // text equal to msgInfo.content.
            if (TextUtils.isEmpty(text)) {
                text = msgInfo.content;
            }
            if ("XT-10001".equals(msgInfo.fromUserId)) {
                //代办事项相关标签
                pa = AccountBusinessPacket.createTodoMark(title, text, url, msgInfo.msgId, msgInfo.groupId, msgInfo.msgId, appId, 2, name);
            } else {
                pa = AccountBusinessPacket.createMark(msgInfo.msgId, msgInfo.groupId, msgInfo.msgId, null, 1, fileId);
            }
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, mAct, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                @Override
                public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                    // Starts false, so a response with no parsed JSON body is handled as a failure
                    // and toasts an empty error string.
                    boolean isSuccess = false;
                    String error = "";
                    if (packet.mJsonObject != null) {
                        JSONObject data = packet.mJsonObject.optJSONObject("data");
                        isSuccess = packet.mJsonObject.optBoolean("success");
                        error = packet.mJsonObject.optString("error");

                        if (data != null) {
                            markInfo = new MarkInfo(data);
                        }
                    }

                    if (isSuccess) {
                        // Consumes the one-time "mark_list_show_guide" flag after the first
                        // successful mark.
                        if (AppPrefs.isNewFeature("mark_list_show_guide")) {
                            AppPrefs.useNewFeature("mark_list_show_guide");
                        }
                        // Inside a chat screen the banner is shown and hidden 4 * 1000 = 4000 ms
                        // later; new Handler() binds to the calling thread's Looper, so this needs
                        // the callback to run on a thread that has one, such as the main thread.
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).mTagBottom.setVisibility(View.VISIBLE);

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Any exception while hiding the view is swallowed, so a late
                                    // run after the screen has changed does not propagate an
                                    // error.
                                    try {
                                        ((ChatActivity) mAct).mTagBottom.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                    }
                                }
                            }, 4 * 1000);
                        } else {
                            // Outside a chat screen a two-button dialog asks about setting a
                            // calendar reminder; both buttons are tracked under the same event
                            // name with different labels.
                            DialogFactory.showMyDialog2Btn(mAct, mAct.getString(R.string.dialog_title_mark), mAct.getString(R.string.dialog_tips_mark),
                                    mAct.getString(R.string.not), new MyDialogBase.onBtnClickListener() {

                                        @Override
                                        public void onBtnClick(View view) {
                                            TrackUtil.traceEvent(mAct, "mark_calendar_alert", "否");
                                            // Which one-time guide flag the "no" button consumes
                                            // depends on isMarkShowAtMsgTitle.
                                            if (MelvenixConfiguration.isMarkShowAtMsgTitle())
                                            {
                                                //只显示一次提示
                                                if (AppPrefs.isNewFeature("mark_show_guide_msgo")) {
                                                    AppPrefs.useNewFeature("mark_show_guide_msgo");
                                                }
                                            } else {
                                                if (AppPrefs.isNewFeature("mark_show_guide_todo")) {
                                                    AppPrefs.useNewFeature("mark_show_guide_todo");
                                                }
                                            }

                                        }
                                    }, mAct.getString(R.string.yes), new MyDialogBase.onBtnClickListener() {
                                        @Override
                                        public void onBtnClick(View view) {
                                            TrackUtil.traceEvent(mAct, "mark_calendar_alert", "是");

                                            Bundle bundle = new Bundle();
                                            // Reads the static field at click time, so it holds
                                            // the mark from the latest successful response that
                                            // carried data, which may belong to another add that
                                            // finished in between.
                                            bundle.putSerializable("bundle_key_markinfo", markInfo);
                                            ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct, SetCalendarActivity.class, bundle);
                                        }
                                    });
                        }
                    } else {
                        // Server-side failure, reported with the response's "error" text.
                        ToastUtils.showMessage(mAct, error);
                    }
                }

                @Override
                public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException error) {
                    // Request failures show the exception's message instead.
                    ToastUtils.showMessage(mAct, error.msg);
                }
            });
        }
    }

    /**
     * 删除标记
     */
    public void removeTag(Context mAct, final MarkInfo tag) {
        HttpClientKDCommonPostPacket pa = AccountBusinessPacket.deleteMark(tag.tagId);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, mAct, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                // A new helper is built in each callback with the application context and an empty
                // second argument, the same pattern every method here uses.
                TagDataHelper dataHelper = new TagDataHelper(MelvenixApplication.getContext(), "");
                dataHelper.delelteItem(tag);
                // Clients receive the MarkInfo itself so they can drop it from their lists.
                notifyAllClients(UpdateType.TYPE_REMOVE_ITEM_SUCCESS, tag);
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException error) {
                // The single String argument matches the cast in notifyClient's error case.
                notifyAllClients(UpdateType.TYPE_REMOVE_ITEM_ERROR, error.getMsg());
            }
        });
    }


    /**
     * Requests the first page with arguments 10, 1 and no last id; loadMoreData passes 10, 0 and a
     * last id, so those two arguments are the only difference between the requests.
     */
    public void loadRefreshData(Context mAct) {
        HttpClientKDCommonPostPacket pa = AccountBusinessPacket.getMarkList(10, 1, null);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, mAct, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

            @Override
            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                boolean more = false;
                List<MarkInfo> tagList = null;
                if (packet.mJsonObject != null) {
                    JSONObject data = packet.mJsonObject.optJSONObject("data");
                    if (data != null) {
                        // more is true only when the field equals 1; optInt returns 0 for a
                        // missing field, giving false.
                        if (data.optInt("more") == 1) {
                            more = true;
                        } else {
                            more = false;
                        }
                        JSONArray array = data.optJSONArray("list");
                        tagList = MarkInfo.getTagList(array);
                    }
                }
                TagDataHelper dataHelper = new TagDataHelper(MelvenixApplication.getContext(), "");
                // Local rows are deleted before the insert even when the response held no list, so
                // a refresh that returns nothing leaves the local store empty and clients get a
                // null or empty list.
                dataHelper.deleteAll();
                if (tagList != null && !tagList.isEmpty()) {
                    dataHelper.bulkInsert(tagList);
                }
                // Arguments go in the order list then boolean, matching the casts in notifyClient;
                // the primitive more is boxed and unboxed there.
                notifyAllClients(UpdateType.TYPE_LOAD_REFRESH_SUCCESS, tagList, more);
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException error) {
                notifyAllClients(UpdateType.TYPE_LOAD_REFRESH_ERROR, error.getMsg());
            }
        });
    }

    /**
     * 加载更多数据
     */
    public void loadMoreData(Context mAct, final String lastTagId) {
        HttpClientKDCommonPostPacket pa = AccountBusinessPacket.getMarkList(10, 0, lastTagId);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, mAct, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

            @Override
            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                boolean more = false;
                List<MarkInfo> tagList = null;
                if (packet.mJsonObject != null) {
                    JSONObject data = packet.mJsonObject.optJSONObject("data");
                    if (data != null) {
                        if (data.optInt("more") == 1) {
                            more = true;
                        } else {
                            more = false;
                        }
                        JSONArray array = data.optJSONArray("list");
                        tagList = MarkInfo.getTagList(array);
                    }
                }
                TagDataHelper dataHelper = new TagDataHelper(MelvenixApplication.getContext(), "");
                // An empty or missing page inserts nothing, but clients are still notified with
                // the list, possibly null, and the more flag.
                if (tagList != null && !tagList.isEmpty()) {
                    dataHelper.bulkInsert(tagList);
                }
                notifyAllClients(UpdateType.TYPE_LOAD_MORE_SUCCESS, tagList, more);
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException error) {
                notifyAllClients(UpdateType.TYPE_LOAD_MORE_ERROR, error.getMsg());
            }
        });
    }

    /**
     * 清除多余的本地记录
     */
    public void clearMoreData() {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
            @Override
            public void run(String data) throws AbsException {
                TagDataHelper dataHelper = new TagDataHelper(MelvenixApplication.getContext(), "");
                // Passes 10 to TagDataHelper.deleteMore, the same page size the list requests use,
                // and 1000 to TagRingCacheItem.deleteMore; how many rows each keeps is decided
                // inside those methods.
                dataHelper.deleteMore(10);
                TagRingCacheItem.deleteMore(1000);
            }

            @Override
            public void success(String data) {
            }

            @Override
            public void fail(String data, AbsException error) {
            }
        });
    }

    /**
     * Event keys for notifyAllClients; notifyClient maps each constant to exactly one ITagCallback
     * method.
     */
    public enum UpdateType {
        TYPE_LOAD_REFRESH_SUCCESS,
        TYPE_LOAD_REFRESH_ERROR,
        TYPE_LOAD_MORE_SUCCESS,
        TYPE_LOAD_MORE_ERROR,
        TYPE_REMOVE_ITEM_SUCCESS,
        TYPE_REMOVE_ITEM_ERROR,
        TYPE_REMOVE_ALL_SUCCESS,
        TYPE_REMOVE_ALL_ERROR,
        TYPE_ADD_CALENDAR_SUCCESS,
        TYPE_ADD_CALENDAR_ERROR,
    }

    /**
     * Implemented by clients; the list-load success methods receive the parsed list, which is null
     * when the response held no "data" object, together with the more flag.
     */
    public interface ITagCallback {
        void loadRefreshSuccess(List<MarkInfo> tagList, boolean more);

        void loadRefreshError(String error);

        void loadMoreSuccess(List<MarkInfo> tagList, boolean more);

        void loadMoreError(String error);

        void removeItemSuccess(MarkInfo tag);

        void removeItemError(String error);

        void removeAllSuccess();

        void removeAllError(String error);

        void addCalendarSuccess(MarkInfo markInfo);

        void addCalendarError(String error);
    }

    @Override
    protected void notifyClient(ITagCallback client, UpdateType type, Object... args) {
        switch (type) {
            case TYPE_LOAD_REFRESH_SUCCESS:
                client.loadRefreshSuccess((List<MarkInfo>) args[0], (boolean) args[1]);
                break;
            case TYPE_LOAD_REFRESH_ERROR:
                client.loadRefreshError((String) args[0]);
                break;
            case TYPE_LOAD_MORE_SUCCESS:
                client.loadMoreSuccess((List<MarkInfo>) args[0], (boolean) args[1]);
                break;
            case TYPE_LOAD_MORE_ERROR:
                client.loadMoreError((String) args[0]);
                break;
            case TYPE_REMOVE_ITEM_SUCCESS:
                client.removeItemSuccess((MarkInfo) args[0]);
                break;
            case TYPE_REMOVE_ITEM_ERROR:
                client.removeItemError((String) args[0]);
                break;
            case TYPE_REMOVE_ALL_SUCCESS:
                client.removeAllSuccess();
                break;
            case TYPE_REMOVE_ALL_ERROR:
                client.removeAllError((String) args[0]);
                break;
            case TYPE_ADD_CALENDAR_SUCCESS:
                client.addCalendarSuccess((MarkInfo) args[0]);
                break;
            case TYPE_ADD_CALENDAR_ERROR:
                client.addCalendarError((String) args[0]);
                break;
        }
    }

    /**
     * Left empty, so Message objects delivered here have no effect.
     */
    @Override
    protected void handleMsg(Message msg) {
    }
}
