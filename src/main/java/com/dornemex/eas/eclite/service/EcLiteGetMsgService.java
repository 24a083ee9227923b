/*
 * Worker thread that fetches data from the server and reports it to listeners held by
 * GetMsgManager. Code 1 polls every POLLING_INTERVAL ms and queues a group list fetch when the
 * server flags the current user. Code 2 fetches the group list and queues a message fetch for the
 * current group if it appears in the result. Codes 3 and 8 fetch messages for a normal or public
 * account group and hand them to the cache service, and code 7 fetches a public account's groups,
 * caches them and may queue a message fetch. Message fetches for the current group are postponed
 * while a send is in progress, and the poll skips its request when the app has been out of view
 * for more than 10 seconds but keeps rescheduling itself.
 */
package com.dornemex.eas.eclite.service;

import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.message.EnterpriseUnCountRequest;
import com.dornemex.eas.eclite.message.EnterpriseUnCountResponse;
import com.dornemex.eas.eclite.message.GroupListRequest;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.RecordTimelineRequest;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.message.openserver.EnterpriseListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: EcLiteGetMsgService
 * @Description: EcLite获取消息服务
 * 
 */
public class EcLiteGetMsgService extends EcLiteBaseService {

    public static final String TAG = EcLiteGetMsgService.class.getSimpleName();

    /**
     * Poll period in milliseconds (10 seconds) used to reschedule code 1.
     */
    public static final int POLLING_INTERVAL = 10000;

    private String curCust3gNo = ""; // 当前企业bizid
    /**
     * Last time an activity was seen visible; it starts at construction, so the first 10 seconds
     * count as visible.
     */
    private long activityVisibleLastTime = System.currentTimeMillis();

    /**
     * Group whose message fetches are held back while isSending is true; set through
     * setCurGroupId.
     */
    private String curGroupId = "";
    /**
     * Written through EcLite.setSending on the caller's thread and read on this worker thread.
     */
    private AtomicBoolean isSending = new AtomicBoolean(false);

    EcLiteGetMsgService() {
        // Read once here, so later changes reach this service only when EcLite creates a new one.
        curCust3gNo = ShellContextParamsModule.getInstance().getCurCust3gNo();
    }

    @Override
    void handleMessage(EcLiteServiceMessage item) {

        switch (item.what) {
        case 1:
            remoteNeedUpdate(item);
            break;
        case 2:
            remoteGetGroupList(item);
            break;
        case 3: {
            remoteGetMessageList(item);
            break;
        }
        case 8:
            remoteGetPublicAccountMessageList(item);
            break;
        case 7:
            remoteGetPublicAccountGroupList(item);
            break;

        }
    }

    public boolean isPause() {

        // Each visible check refreshes the timestamp; once hidden, the result turns true only
        // after more than 10 whole seconds. Hidden at 0 ms: at 10999 ms integer division gives 10
        // and returns false, while at 11000 ms it gives 11 and returns true.
        if (EContactApplication.isActivityVisible()) {
            activityVisibleLastTime = System.currentTimeMillis();
            return false;
        } else {
            if (((System.currentTimeMillis() - activityVisibleLastTime) / 1000) > 10) {
                return true;
            }
        }

        return false;
    }

    private void remoteGetGroupList(EcLiteServiceMessage item) {
        String lastUpdateTime = item.getString("lastUpdateTime");

        GroupListRequest req = new GroupListRequest();
        req.setLastUpdateTime(lastUpdateTime);

        GroupListResponse resp = new GroupListResponse();

        // HttpRemoter fills resp in place; listeners are told before any follow-up fetch is
        // queued.
        HttpRemoter.doRemote(req, resp);

        invokeListener(item.what, resp);

        // If the current group is in the returned list, its messages are fetched after 1 ms from
        // the cached last update time with an empty userId; return ends the scan at the first
        // match.
        if (curGroupId != null) {
            for (Group g : resp.getGroups()) {
                if (curGroupId.equals(g.groupId)) {
                    String lut = Cache.getUpdateLastUpdateTime(g.groupId);
                    EcLite.delayGetMessageList(g.groupId, "", lut, 1);
                    return;
                }
            }
        }

    }

    private void remoteGetMessageList(EcLiteServiceMessage item) {
        String groupId = item.getString("groupId");
        String userId = item.getString("userId");
        String lastUpdateTime = item.getString("lastUpdateTime");

        // Re-posting the same item 100 ms later repeats until sending ends or the current group
        // changes.
        if (curGroupId != null && curGroupId.equals(groupId) && isSending.get()) {
            sendMessage(item, 100); // 暂停一下再发
        } else {
            RecordTimelineRequest req = new RecordTimelineRequest();
            req.setGroupId(groupId);
            req.setUserId(userId);
            req.setLastUpdateTime(lastUpdateTime);

            RecordTimelineResponse resp = new RecordTimelineResponse();

            HttpRemoter.doRemote(req, resp);

            // Caches under the group id reported in the response rather than the requested one,
            // and with no publicId.
            EcLite.cache(resp.getGroupId(), resp.getUpdateTime(), resp.getMessageList());

            invokeListener(item.what, resp);
        }

    }

    private void remoteGetPublicAccountGroupList(EcLiteServiceMessage item) {
        String publicId = item.getString("publicId");
        String lastUpdateTime = item.getString("lastUpdateTime");

        com.dornemex.eas.eclite.message.publicaccount.GroupListRequest req = new com.dornemex.eas.eclite.message.publicaccount.GroupListRequest();
        req.setPublicId(publicId);
        req.setLastUpdateTime(lastUpdateTime);
        com.dornemex.eas.eclite.message.publicaccount.GroupListResponse resp =
                new com.dornemex.eas.eclite.message.publicaccount.GroupListResponse();
        resp.setPublicId(publicId);
        HttpRemoter.doRemote(req, resp);
        // Caching is queued before the update time is saved and before listeners are told.
        EcLite.cache(publicId, resp.getGroups());

        // A blank update time leaves the stored fetch time unchanged.
        if (!StringUtils.isBlank(resp.getUpdateTime())) {
            Cache.saveGroupLastFetchTime(publicId, resp.getUpdateTime());
        }

        if (curGroupId != null) {
            for (Group g : resp.getGroups()) {
                if (curGroupId.equals(g.groupId)) {
                    String lut = PublicGroupCacheItem.getUpdateLastUpdateTime(g.groupId);
                    EcLite.delayGetPublicAccountMessageList(g.groupId, publicId, lut, 1);
                    break;
                }
            }
        }

        invokeListener(item.what, resp);
    }

    private void remoteGetPublicAccountMessageList(EcLiteServiceMessage item) {
        String groupId = item.getString("groupId");
        String publicId = item.getString("publicId");
        String lastUpdateTime = item.getString("lastUpdateTime");

        if (curGroupId != null && curGroupId.equals(groupId) && isSending.get()) {
            sendMessage(item, 100); // 暂停一下再发
        } else {
            // 公共群的接口
            com.dornemex.eas.eclite.message.publicaccount.RecordTimelineRequest req =
                    new com.dornemex.eas.eclite.message.publicaccount.RecordTimelineRequest();
            req.setGroupId(groupId);
            req.setPublicId(publicId);
            req.setLastUpdateTime(lastUpdateTime);

            RecordTimelineResponse resp = new RecordTimelineResponse();

            HttpRemoter.doRemote(req, resp);

            // Uses the requested groupId and publicId, so the cache service stores these messages
            // under the public account.
            EcLite.cache(publicId, groupId, resp.getUpdateTime(), resp.getMessageList());

            invokeListener(item.what, resp);
        }

    }

    private void remoteNeedUpdate(EcLiteServiceMessage item) {
        boolean flag = false;
        // flag is true unless paused; a paused poll still reschedules itself below.
        if (!isPause()) {
            flag = true;
        }
        // Both times are read for the current company id and sent with the request.
        String updateTime = Cache.getGroupLastFetchTime(curCust3gNo);
        String lastUpdateTime = Cache.getLastUpdateTime(curCust3gNo);
        if (flag) {
            EnterpriseUnCountResponse resp = null;
            // 切换企业列表 switch_company_list
            try {
                List<Enterprise> enterprises = null;
                // The userId of every enterprise in the saved switch_company_list JSON goes into
                // one request array.
                String company = AppSPConfigModule.getInstance().fetchString("switch_company_list");
                if (!StringUtils.isBlank(company)) {
                    JSONObject bodyJSON = new JSONObject(company);
                    EnterpriseListResponse response = EnterpriseListResponse.decodeParse(bodyJSON);
                    if (response != null) {
                        enterprises = response.getEnterprises();
                    }
                }
                JSONArray array = new JSONArray();
                for (Enterprise enterprise : enterprises) {
                    array.put(enterprise.userId);
                }

                EnterpriseUnCountRequest req = new EnterpriseUnCountRequest();
                req.setUserId(array);
                req.setUpdateTime(updateTime);
                req.setLastUpdateTime(lastUpdateTime);
                resp = new EnterpriseUnCountResponse();
                HttpRemoter.doRemote(req, resp);

                // Only the current user's entry is used: its flag decides whether to refetch
                // groups, with updateTime passed as the group list's lastUpdateTime, and it
                // supplies the address book update time.
                if (!StringUtils.isStickBlank(Me.get().id) && resp.getUnCounts() != null
                        && resp.getUnCounts().containsKey(Me.get().id)) {
                    boolean isFlag = resp.getUnCounts().get(Me.get().id).flag;
                    if (isFlag) {
                        EcLite.delayGetGroupList(updateTime, 0);
                    }
                    // 检查联系人更新通知
                    ActivityIntentTools.checkUpdatePersonInfo(AndroidUtils.appCtx(), resp.getUnCounts().get(Me.get()
                            .id).addressBookLastUpdateTime);
                }

            } catch (Exception e) {
                // A failure here is printed and execution continues; resp may already be set and
                // is then still passed to listeners.
                e.printStackTrace();
            }

            if (resp != null) {
                invokeListener(item.what, resp);
            }
        }
        // Rescheduling happens on every path, including paused and failed polls, so polling
        // continues until the pending code 1 message is removed or the service is destroyed.
        EcLite.delayNeedUpdate(POLLING_INTERVAL);
    }

    /**
     * 设置当前聊天的群id，用于在发送消息期间暂停其它消息获取
     * 
     **/
    public void setCurGroupId(String curGroupId) {
        this.curGroupId = curGroupId;
    }

    // 获取消息类的监听登记在GetMsgManager（见EcLite.addListener）
    @Override
    protected void invokeListener(int msgType, Response resp) {
        // Every result goes to GetMsgManager instead of this service's own listener list.
        GetMsgManager.getInstance().invokeListener(msgType, resp);
    }

    /**
     * 发送消息或上传文件时的状态设置，用于在发送消息期间暂停其它消息获取
     **/
    public void setIsSending(boolean b) {
        isSending.set(b);
    }
}
