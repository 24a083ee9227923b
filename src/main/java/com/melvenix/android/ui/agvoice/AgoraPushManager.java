/*
 * Turns a push message about a group voice call into an in-app prompt. notify fetches the group's
 * details in a background task. On success the task stores the group through the message data
 * helper and hands it to postDialogBuilder, which builds a dialog and posts it as an event on the
 * main thread. The request and its response object live in the same anonymous task: run fills the
 * response, and success later reads it.
 */
package com.melvenix.android.ui.agvoice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.dailog.DialogBuilder;
import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.event.DialogEvent;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

public class AgoraPushManager {

    private Context mContext;

    public AgoraPushManager(Context ctx) {
        mContext = ctx;
    }

    public void notify(PushMessage message) {
        // A message without a group id is ignored, and no request is made.
        if (!TextUtils.isEmpty(message.groupId)) {
            TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

                // Filled by run and read by success; each notify call gets its own instance.
                GroupInfoResponse groupInfoResponse = new GroupInfoResponse();

                @Override
                public void success(Object arg0) {
                    if (groupInfoResponse.isOk()) {
                        XTMessageDataHelper dataHelper = new XTMessageDataHelper(mContext);
                        if (null != groupInfoResponse.getGroup()) {
                            // The ext-database switch is set from this group before update writes
                            // the group.
                            dataHelper.checkChangeExtDB(groupInfoResponse.getGroup().isExtGroup());
                            dataHelper.update(groupInfoResponse.getGroup());
                            postDialogBuilder(groupInfoResponse.getGroup());
                        }
                    }
                }

                @Override
                public void run(Object arg0) throws AbsException {
                    GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
                    groupInfoRequest.setGroupId(message.groupId);
                    HttpRemoter.doRemote(groupInfoRequest, groupInfoResponse);
                }

                @Override
                public void fail(Object arg0, AbsException exception) {
                    // A failed request is only logged, and no dialog is shown.
                    LogUtil.e("getVoiceGroup request fail.");
                }
            });
        }
    }

    private void postDialogBuilder(final Group group) {
        // The dialog plays a sound only when the user is not already joined to a call.
        boolean fsound = Agora.getInstance().isJoin() ? false : true;
        // If the user is already joined to this same group and the same channel, no prompt is
        // built.
        if (Agora.getInstance().isJoin()
                && group.groupId != null && group.groupId.equals(Agora.getInstance().getGroupId())
                && group.channelId != null && group.channelId.equals(Agora.getInstance().getChannelId())) {
        } else {
            if (group != null) {
                DialogBuilder dialogBuilder = new DialogBuilder();
                String content = "[" + group.groupName + "]" + mContext.getString(R.string.voice_metting_room);
                // For group type 2 the text names the call organizer when the person is cached.
                // For example, organizer P in group G gives "[P", the "zai" string, "G]" and then
                // the room text. Without a cached person, the "has_peoper" string comes before
                // "[G]".
                if (group.groupType == 2) {
                    PersonDetail p = PersonCacheItem.getPersonDetail(group.mCallOrganizer);
                    if (p != null) {
                        content = "[" + p.name + mContext.getString(R.string.zai) + group.getGroupName() + "]" + mContext.getString(R.string.voice_metting_room);
                    } else {
                        content = mContext.getString(R.string.has_peoper) + "[" + group.getGroupName() + "]" + mContext.getString(R.string.voice_metting_room);
                    }
                }
                dialogBuilder.setContent(content);
                dialogBuilder.setHeaderUrl(group.headerUrl);
                dialogBuilder.setSound(fsound);
                // The left button adds no action of its own.
                dialogBuilder.setLeftBtnClick(new MyDialogBase.onBtnClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                    }
                });
                dialogBuilder.setRightBtnClick(new MyDialogBase.onBtnClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        // The right button opens the voice chat screen for this group.
                        ActivityIntentTools.gotoChatVoiceActivity(view.getContext(), group);
                    }
                });
                // The dialog is not shown here; it is delivered as an event on the main thread.
                BusProvider.postOnMain(new DialogEvent(dialogBuilder));
            }
        }
    }
}
