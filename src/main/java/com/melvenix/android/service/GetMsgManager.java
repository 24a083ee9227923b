/*
 * Fetches data from the server and hands each result to the registered callbacks whose getType()
 * matches. Fetched data includes group lists, message timelines, public account timelines,
 * enterprise params, public account info and exited groups. Most methods call HttpRemoter.doRemote
 * and read the response as soon as it returns. On success they write to Cache or UserPrefs before
 * callbacks run. A group-list fetch, whether made here or handed in through invokeListener, caches
 * the groups and saves the fetch time. It then notifies observers of XT_MESSAGE_CONTENT_URI. If
 * the chat set through setCurGroupId is among the changed groups, its messages are fetched next.
 * The singleton's listener list and curGroupId are the state shared by all callers, and
 * remoteFavorite alone runs asynchronously through NetInterface with a callback.
 */
package com.melvenix.android.service;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.melvenix.android.dao.XTMelvenixProvider;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.message.GroupListRequest;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.RecordTimelineRequest;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.service.EcLiteMessageWhat;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.McloudParamResponse;
import com.dornemex.emp.net.message.mcloud.McloudParamsRequest;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息拉取管理：会话列表、消息列表、公共号消息等的远程获取，写入缓存后通知监听者
 * 监听类型：2 会话列表，3 消息列表，8 公共号消息列表
 */
public class GetMsgManager {

    /**
     * Created lazily in getInstance; the synchronized method keeps two threads from each creating
     * an instance.
     */
    private static GetMsgManager instance;

    /**
     * Copy-on-write list: invokeListener iterates a snapshot, so a callback that adds or removes
     * listeners during dispatch causes no ConcurrentModificationException.
     */
    private final List<EcLiteMessageCallback> listeners = new CopyOnWriteArrayList<EcLiteMessageCallback>();

    /**
     * Null means no chat is open; remoteGetGroupList then skips the extra message fetch.
     */
    private String curGroupId;

    private GetMsgManager() {
    }

    public static synchronized GetMsgManager getInstance() {
        if (instance == null) {
            instance = new GetMsgManager();
        }
        return instance;
    }

    public void addListener(EcLiteMessageCallback listener) {
        // Removing first keeps one entry per listener, so a listener added twice is called once,
        // and re-adding moves it to the end of the dispatch order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void removeListener(EcLiteMessageCallback listener) {
        listeners.remove(listener);
    }

    public void removeAllListener() {
        listeners.clear();
    }

    /**
     * 当前聊天的群组：会话列表更新时一并拉取它的消息
     */
    public void setCurGroupId(String groupId) {
        curGroupId = groupId;
    }

    /**
     * 通知该类型的监听者（也供EcLiteGetMsgService轮询结果使用）
     */
    public void invokeListener(int type, Response resp) {
        // 会话列表（这里拉的或轮询服务拉的）先存进缓存，会话列表界面读缓存
        if (type == EcLiteMessageWhat.GET_GROUP_LIST && resp.isOk()) {
            // Responses of type GET_GROUP_LIST are expected to be GroupListResponse instances; any
            // other class would throw ClassCastException here.
            GroupListResponse groupList = (GroupListResponse) resp;
            Cache.cacheGroups(groupList.getGroups(), true);
            // A blank update time leaves the stored fetch time as it was, so the next incremental
            // fetch starts from the older time again.
            if (!StringUtils.isBlank(groupList.getUpdateTime())) {
                Cache.saveGroupLastFetchTime(curCust3gNo(), groupList.getUpdateTime());
            }
            // Runs before the callbacks, so observers of the content URI and listeners both see
            // the newly cached groups.
            notifyGroupsChanged();
        }
        // Every response is dispatched, failed ones too, to each listener whose type equals the
        // given type.
        for (EcLiteMessageCallback l : listeners) {
            if (l.getType() == type) {
                l.callback(resp);
            }
        }
    }

    private static String curCust3gNo() {
        return ShellContextParamsModule.getInstance().getCurCust3gNo();
    }

    private static void notifyGroupsChanged() {
        EContactApplication.getInstance().getContentResolver().notifyChange(XTMelvenixProvider.XT_MESSAGE_CONTENT_URI, null);
    }

    /**
     * 拉取lastUpdateTime之后变化的会话
     */
    public void remoteGetGroupList(String lastUpdateTime) {
        // remoteUpdateMsgUnread passes the stored last fetch time here, so only groups changed
        // since then come back.
        GroupListRequest req = new GroupListRequest();
        req.setLastUpdateTime(lastUpdateTime);
        GroupListResponse resp = new GroupListResponse();
        HttpRemoter.doRemote(req, resp);

        if (resp.isOk()) {
            List<Group> groups = resp.getGroups();
            invokeListener(EcLiteMessageWhat.GET_GROUP_LIST, resp);

            // Reads curGroupId once, so the null check and every comparison in the loop use the
            // same value.
            String groupId = curGroupId;
            if (groupId != null) {
                for (Group g : groups) {
                    if (groupId.equals(g.groupId)) {
                        // Passes an empty userId and a null group, so the cached group's lastMsg
                        // and unread count stay untouched. Listeners receive the group list first
                        // and then this message list.
                        remoteGetMessageList(groupId, "", Cache.getUpdateLastUpdateTime(groupId), null);
                        // Only one group can match the id, so the scan stops at the first hit.
                        break;
                    }
                }
            }
        } else {
            invokeListener(EcLiteMessageWhat.GET_GROUP_LIST, resp);
        }
    }

    /**
     * 拉取群组（或与userId的单聊）的新消息；group不为空时更新它的最后一条消息并清零未读
     */
    public void remoteGetMessageList(String groupId, String userId, String lastUpdateTime, Group group) {
        RecordTimelineRequest req = new RecordTimelineRequest();
        req.setGroupId(groupId);
        req.setUserId(userId);
        req.setLastUpdateTime(lastUpdateTime);
        RecordTimelineResponse resp = new RecordTimelineResponse();
        HttpRemoter.doRemote(req, resp);

        if (resp.isOk()) {
            // Prefers the group id returned by the server and falls back to the argument when it
            // is blank. For example, a call with an empty groupId and a userId gets its messages
            // cached under the id the server returns.
            String respGroupId = StringUtils.isBlank(resp.getGroupId()) ? groupId : resp.getGroupId();
            List<RecMessageItem> msgs = resp.getMessageList();
            Cache.cacheMessages(respGroupId, resp.getUpdateTime(), msgs);
            if (!StringUtils.isBlank(resp.getUpdateTime())) {
                // Stored per account key from curCust3gNo(), not per group.
                Cache.saveLastUpdateTime(curCust3gNo(), resp.getUpdateTime());
            }
            // Needs both a group and at least one message. The list's last element becomes
            // lastMsg, unread is reset to 0, and the group is re-cached and observers notified.
            if (group != null && msgs != null && !msgs.isEmpty()) {
                group.lastMsg = msgs.get(msgs.size() - 1);
                group.unreadCount = 0;
                Cache.cacheGroup(group);
                notifyGroupsChanged();
            }
        }
        // Called on failure too, so message-list listeners always get an answer.
        invokeListener(EcLiteMessageWhat.GET_MESSAGE_LIST, resp);
    }

    /**
     * 拉取公共号下群组的新消息
     */
    public void remoteGetPublicAccountMessageList(String groupId, String publicId, String lastUpdateTime) {
        // The public-account request shares its simple name with the imported
        // RecordTimelineRequest, so it is fully qualified; the plain RecordTimelineResponse still
        // decodes the reply.
        com.dornemex.eas.eclite.message.publicaccount.RecordTimelineRequest req =
                new com.dornemex.eas.eclite.message.publicaccount.RecordTimelineRequest();
        req.setGroupId(groupId);
        req.setPublicId(publicId);
        req.setLastUpdateTime(lastUpdateTime);
        RecordTimelineResponse resp = new RecordTimelineResponse();
        HttpRemoter.doRemote(req, resp);

        if (resp.isOk()) {
            // Cached under both publicId and groupId; unlike remoteGetMessageList, no group is
            // updated and no URI is notified.
            Cache.cacheMessages(publicId, groupId, resp.getUpdateTime(), resp.getMessageList());
        }
        invokeListener(EcLiteMessageWhat.GET_PUBLIC_ACCOUNT_MESSAGE_LIST, resp);
    }

    /**
     * 检查全部群组的未读数：增量拉取会话列表
     */
    public void remoteUpdateMsgUnread() {
        // Unread counts arrive with the groups fetched since this account's stored fetch time.
        remoteGetGroupList(Cache.getGroupLastFetchTime(curCust3gNo()));
    }

    /**
     * 更新企业参数
     */
    public void remoteUpdateMCloudParam(String lastUpdateTime) {
        McloudParamsRequest req = new McloudParamsRequest();
        // The request carries only open_eid; lastUpdateTime is recorded in UserPrefs after a
        // successful reply.
        req.setEid(Me.get().open_eid);
        McloudParamResponse resp = new McloudParamResponse();
        HttpRemoter.doRemote(req, resp);
        if (resp.isOk()) {
            UserPrefs.setMCloudParamLastUpdateTime(lastUpdateTime);
        }
    }

    /**
     * 更新公共号信息，ids为公共号id的JSON数组
     */
    public void remoteUpdatePublicAccoutsInfo(Context context, String lastUpdateTime, String ids) {
        PublicAccountsInfoRequest req = new PublicAccountsInfoRequest();
        // The JSON-array string of ids is sent exactly as given.
        req.ids = ids;
        PublicAccountsInfoResponse resp = new PublicAccountsInfoResponse();
        HttpRemoter.doRemote(req, resp);
        if (resp.isOk()) {
            // A null person list still counts as success: the time is saved and observers are
            // notified, with nothing cached.
            if (resp.persons != null) {
                for (PersonDetail p : resp.persons) {
                    PublicAccountCacheItem.insertOrUpdate(p);
                }
            }
            UserPrefs.setPublicAccoutLastUpdateTime(lastUpdateTime);
            // Tells observers of XT_PERSON_CONTENT_URI to reload public account rows.
            context.getContentResolver().notifyChange(XTMelvenixProvider.XT_PERSON_CONTENT_URI, null);
        }
    }

    /**
     * 拉取被移出的群组并删除其本地会话
     * xt ecLite/convers/exitGroups.action，参数lastUpdateTime；返回data.groupIds、data.updateTime
     */
    public void remoteGetExitGroups() {
        // Incremental like the other fetches; a null stored time goes out as an empty string
        // through emptyIfNull.
        final String lastUpdateTime = UserPrefs.getExitGroupsLastUpdateTime();
        Request req = new Request() {
            @Override
            public void genMetaData() {
                setTypeAndAction(1, "ecLite/convers/exitGroups.action");
            }

            @Override
            public Pair[] getParams() {
                return Pair.p("lastUpdateTime", StringUtils.emptyIfNull(lastUpdateTime)).get();
            }
        };
        // The anonymous Response writes its results into these captured holders; the one-element
        // array lets decodeBody set a string it could not assign to a local.
        final List<String> groupIds = new ArrayList<String>();
        final String[] updateTime = new String[1];
        Response resp = new Response() {
            @Override
            protected void decodeBody(JSONObject json) throws Exception {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONArray ids = data.optJSONArray("groupIds");
                    // A missing groupIds array runs the loop zero times, so only updateTime is
                    // read.
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        groupIds.add(ids.getString(i));
                    }
                    // optString gives an empty string when the key is missing, which the blank
                    // check below treats as no new time.
                    updateTime[0] = data.optString("updateTime");
                }
            }
        };
        HttpRemoter.doRemote(req, resp);
        if (resp.isOk()) {
            // Each returned group id has its local conversation rows deleted.
            XTMessageDataHelper helper = new XTMessageDataHelper(EContactApplication.getInstance());
            for (String groupId : groupIds) {
                helper.deleteByGroupId(groupId);
            }
            // Saved only when the server returns a time; otherwise the same range is fetched again
            // next time.
            if (!StringUtils.isBlank(updateTime[0])) {
                UserPrefs.setExitGroupsLastUpdateTime(updateTime[0]);
            }
        }
    }

    /**
     * 关注（收藏）同事
     * xt ecLite/convers/favorite.action，参数personId
     */
    public void remoteFavorite(final Activity activity, final PersonDetail person) {
        // Asynchronous, unlike the other fetches: the result comes back through the AsynCallback,
        // which NetInterface runs with the activity.
        Request req = new Request() {
            @Override
            public void genMetaData() {
                setTypeAndAction(1, "ecLite/convers/favorite.action");
            }

            @Override
            public Pair[] getParams() {
                return Pair.p("personId", person.id).get();
            }
        };
        Response resp = new Response() {
            @Override
            protected void decodeBody(JSONObject json) throws Exception {
            }
        };
        NetInterface.doHttpRemote(activity, req, resp, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    // ORs the value 4 into both status and hasOpened, keeping their other bits,
                    // before PersonCacheItem.changeFavorite stores the person.
                    person.status |= 4;
                    person.hasOpened |= 4;
                    PersonCacheItem.changeFavorite(person);
                } else {
                    // On failure the server error is shown as a short toast on the calling
                    // activity.
                    Toast.makeText(activity, r.getError(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
