package com.melvenix.android.util;

import android.content.Intent;

import com.dornemex.emp.net.message.mcloud.ChangeTodoOtherMsgRequest;
import com.dornemex.emp.net.message.mcloud.ChangeTodoPubMsgRequest;
import com.dornemex.emp.net.message.mcloud.ChangeTodoReadStatusResponse;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.RecMessageTodoItem;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * 待办消息的已读、已处理状态：发给服务器，成功后更新本地状态并通知待办列表
 */
public class TodoMsgStatusUtil {

    public static final String TODO_STATUS_DONE = "done";

    private static TodoMsgStatusUtil instance;

    /** 正在提交状态的消息，避免重复提交 */
    private final Set<String> mSendingMsgIds = new HashSet<String>();

    public static synchronized TodoMsgStatusUtil get() {
        if (instance == null) {
            instance = new TodoMsgStatusUtil();
        }
        return instance;
    }

    public synchronized void clear() {
        mSendingMsgIds.clear();
    }

    private synchronized boolean startSending(String msgId) {
        // Set.add returns false for an id already present, so a second request for the same
        // message is refused while the first is pending.
        return mSendingMsgIds.add(msgId);
    }

    private synchronized void endSending(String msgId) {
        mSendingMsgIds.remove(msgId);
    }

    /**
     * 把待办消息标为已读，done 为 true 时同时标为已处理；callback 可为空
     */
    public static void setMsgReadAndDone(final RecMessageItem msg, final boolean done,
                                         final AsynCallback<Response> callback) {
        // A null message or id, or one already being sent, is ignored without calling callback.
        if (msg == null || msg.msgId == null || !get().startSending(msg.msgId)) {
            return;
        }
        final RecMessageTodoItem todoItem = msg.mTodoStatusItem;
        Request req;
        if (RecMessageTodoItem.FROM_PUBACC.equals(todoItem.msgFrom)) {
            ChangeTodoPubMsgRequest pubReq = new ChangeTodoPubMsgRequest();
            pubReq.sourceMsgId = msg.msgId;
            pubReq.userId = Me.get().id;
            pubReq.readStatus = Boolean.TRUE;
            pubReq.todoStatus = done ? Boolean.TRUE : null;
            req = pubReq;
        } else {
            ChangeTodoOtherMsgRequest otherReq = new ChangeTodoOtherMsgRequest();
            otherReq.sourceMsgId = msg.msgId;
            otherReq.userId = Me.get().id;
            otherReq.readStatus = Boolean.TRUE;
            otherReq.todoStatus = done ? Boolean.TRUE : null;
            req = otherReq;
        }
        NetInterface.doSimpleHttpRemoter(req, new ChangeTodoReadStatusResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response result) {
                get().endSending(msg.msgId);
                if (result.isOk()) {
                    todoItem.msgId = msg.msgId;
                    todoItem.readStatus = 1;
                    if (done) {
                        todoItem.todoStatus = TODO_STATUS_DONE;
                    }
                    TodoMsgStatusCacheItem.insertOrUpdate(todoItem);
                    // Sent after the cache write, so a receiver that reloads finds the new state.
                    AndroidUtils.appCtx().sendBroadcast(new Intent("todomsg_unread_status_note"));
                }
                // The caller's callback runs for failures too, and on success after the local
                // update.
                if (callback != null) {
                    callback.callback(result);
                }
            }
        });
    }
}
