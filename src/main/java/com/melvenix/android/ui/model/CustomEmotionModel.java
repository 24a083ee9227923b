package com.melvenix.android.ui.model;

import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.EmotionDataHelper;
import com.melvenix.android.domain.EmotionDBEntity;
import com.melvenix.android.event.EmotionChangeEvent;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.message.openapi.customemotion.EmotionDetail;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CustomEmotionModel extends BaseModel<CustomEmotionModel.ICallback, CustomEmotionModel.UpdateType> {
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

    public CustomEmotionModel() {
        mEmotionDataHelper = new EmotionDataHelper(MelvenixApplication.getContext());
        BusProvider.getInstance().register(this);
    }

    /**
     * 获取自定义表情
     */
    public void syncCustomEmotion() {
    }

    private List<EmotionDBEntity> convertEmotion(List<EmotionDetail> emotionDetails) {
        return null;
    }

    /**
     * 添加自定义表情
     *
     * @param fileName
     * @param fileId
     */
    public void addCustomEmotion(String fileName, String fileId) {
    }

    /**
     * 移除自定义表情
     *
     * @param fileIds
     */
    public void removeCustomEmotion(List<String> fileIds) {
    }

    @Subscribe
    public void onEmotionDataSourceChange(EmotionChangeEvent event) {
        notifyAllClients(UpdateType.EMOTION_DATA_SOURCE_CHANGE);
    }
}
