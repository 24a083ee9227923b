/*
 * Singleton that keeps the user's custom emoticons in step with the server and tells registered
 * ICallback clients about the results. List, add and remove each build a request and pass it to
 * remote, which runs the HTTP call as a background task and reports one of two UpdateType values.
 * Only a successful list changes the local database: entries of pack "0" are replaced by the
 * server's copies and an EmotionChangeEvent is posted. The model is subscribed to that event
 * itself, so any EmotionChangeEvent on the bus reaches clients as EMOTION_DATA_SOURCE_CHANGE.
 */
package com.melvenix.android.ui.model;

import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.EmotionDataHelper;
import com.melvenix.android.domain.EmotionDBEntity;
import com.melvenix.android.event.EmotionChangeEvent;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.message.openapi.customemotion.CustomEmotionRequest;
import com.dornemex.eas.eclite.message.openapi.customemotion.CustomEmotionResponse;
import com.dornemex.eas.eclite.message.openapi.customemotion.EmotionDetail;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CustomEmotionModel extends BaseModel<CustomEmotionModel.ICallback, CustomEmotionModel.UpdateType> {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CustomEmotionModel mInstance = null;

    public enum UpdateType {
        ADD_EMOTION_SUCCESS,
        ADD_EMOTION_FAIL,
        REMOVE_EMOTION_SUCCESS,
        REMOVE_EMOTION_FAIL,
        SYNC_EMOTION_SUCCESS,
        SYNC_EMOTION_FAIL,
        EMOTION_DATA_SOURCE_CHANGE,
    }

    public static CustomEmotionModel getInstance() {
        // Reads the volatile field once on the fast path. The check is repeated under the class
        // lock so that only one instance is created there.
        CustomEmotionModel localInstance = mInstance;
        if (localInstance == null) {
            synchronized (CustomEmotionModel.class) {
                localInstance = mInstance;
                if (localInstance == null) {
                    mInstance = localInstance = new CustomEmotionModel();
                }
            }
        }
        return localInstance;
    }

    @Override
    protected void notifyClient(CustomEmotionModel.ICallback iCallback, CustomEmotionModel.UpdateType updateType, Object... datas) {
        // Maps each update type to the matching callback, one to one. The datas array is not used.
        switch (updateType) {
            case ADD_EMOTION_SUCCESS:
                iCallback.onAddEmotionSuccess();
                break;

            case ADD_EMOTION_FAIL:
                iCallback.onAddEmotionFail();
                break;

            case REMOVE_EMOTION_SUCCESS:
                iCallback.onRemoveEmotionSuccess();
                break;

            case REMOVE_EMOTION_FAIL:
                iCallback.onRemoveEmotionFail();
                break;

            case SYNC_EMOTION_SUCCESS:
                iCallback.onSyncEmotionSuccess();
                break;

            case SYNC_EMOTION_FAIL:
                iCallback.onSyncEmotionFail();
                break;

            case EMOTION_DATA_SOURCE_CHANGE:
                iCallback.onEmotionDataSourceChange();
                break;
        }
    }

    public interface ICallback {
        void onAddEmotionSuccess();

        void onAddEmotionFail();

        void onRemoveEmotionSuccess();

        void onRemoveEmotionFail();

        void onSyncEmotionSuccess();

        void onSyncEmotionFail();

        // 数据源改变
        void onEmotionDataSourceChange();
    }

    @Override
    protected void handleMsg(Message msg) {

    }

    private EmotionDataHelper mEmotionDataHelper;

    /**
     * Each instance, including any built outside getInstance, registers itself on the bus.
     */
    public CustomEmotionModel() {
        mEmotionDataHelper = new EmotionDataHelper(MelvenixApplication.getContext());
        BusProvider.getInstance().register(this);
    }

    /**
     * 获取自定义表情
     */
    public void syncCustomEmotion() {
        // The "list" action takes no parameters. On success, remote replaces local pack "0" with
        // the server's list.
        remote(new CustomEmotionRequest("list", Pair.EMPTY_PAIRS), UpdateType.SYNC_EMOTION_SUCCESS, UpdateType.SYNC_EMOTION_FAIL);
    }

    /**
     * Every entity belongs to the current user and pack "0", and uses fileId as its id and as both
     * thumbnail ids. Type is 2 for names ending in ".gif" in any case, and 1 otherwise, including
     * null names. For example, "Smile.GIF" gives 2 and "a.png" gives 1.
     */
    private List<EmotionDBEntity> convertEmotion(List<EmotionDetail> emotionDetails) {
        List<EmotionDBEntity> entities = new ArrayList<EmotionDBEntity>();
        for (EmotionDetail detail : emotionDetails) {
            EmotionDBEntity entity = new EmotionDBEntity();
            entity.setUserId(Me.get().getUserId());
            entity.setEmotionPack("0");
            entity.setEmotionId(detail.fileId);
            entity.setType(detail.fileName != null && detail.fileName.toLowerCase().endsWith(".gif") ? 2 : 1);
            entity.setTime(detail.time);
            entity.setStaticThumbnailId(detail.fileId);
            entity.setDynmicThumbnailId(detail.fileId);
            entities.add(entity);
        }
        return entities;
    }

    /**
     * 提交到服务器；拉取成功时以服务器上的表情替换本地自定义表情（包 "0"），并通知数据源改变
     */
    private void remote(final CustomEmotionRequest request, final UpdateType success, final UpdateType fail) {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            // One response per task, filled in by run on the worker and read again in success.
            CustomEmotionResponse response = new CustomEmotionResponse();

            @Override
            public void run(Object obj) throws AbsException {
                HttpRemoter.doRemote(request, response);
                // Only a successful list touches the database. All pack "0" rows are deleted
                // before the converted server entries are inserted.
                if (response.isOk() && success == UpdateType.SYNC_EMOTION_SUCCESS) {
                    mEmotionDataHelper.deleteItem(mEmotionDataHelper.queryAllByEmotionPack("0", null));
                    mEmotionDataHelper.bulkInsert(convertEmotion(response.emotionDetails));
                }
            }

            @Override
            public void success(Object obj) {
                // success picks the update type from response.isOk, so a request that completed
                // but was rejected still reports the fail type.
                if (response.isOk() && success == UpdateType.SYNC_EMOTION_SUCCESS) {
                    BusProvider.getInstance().post(new EmotionChangeEvent());
                }
                notifyAllClients(response.isOk() ? success : fail);
            }

            @Override
            public void fail(Object obj, AbsException e) {
                // An exception during the request reports the fail type.
                notifyAllClients(fail);
            }
        });
    }

    /**
     * 添加自定义表情
     *
     * @param fileName
     * @param fileId
     */
    public void addCustomEmotion(String fileName, String fileId) {
        // Sends the file name and id. Local data changes only after a later sync.
        remote(new CustomEmotionRequest("add", Pair.p("fileName", fileName).p("fileId", fileId).get()), UpdateType.ADD_EMOTION_SUCCESS, UpdateType.ADD_EMOTION_FAIL);
    }

    /**
     * 移除自定义表情
     *
     * @param fileIds
     */
    public void removeCustomEmotion(List<String> fileIds) {
        // Ids are joined with commas, so ["a","b"] gives "a,b" and an empty list gives an empty
        // string.
        remote(new CustomEmotionRequest("remove", Pair.p("fileIds", android.text.TextUtils.join(",", fileIds)).get()), UpdateType.REMOVE_EMOTION_SUCCESS, UpdateType.REMOVE_EMOTION_FAIL);
    }

    @Subscribe
    public void onEmotionDataSourceChange(EmotionChangeEvent event) {
        notifyAllClients(UpdateType.EMOTION_DATA_SOURCE_CHANGE);
    }
}
