/*
 * Loads the user's saved custom emotions from the database once, at construction, and exposes them
 * as a set headed by an add button. The query runs on the constructing thread, and later database
 * changes are not seen until a new set is built.
 */
package com.melvenix.android.data.dataset;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.EmotionDataHelper;
import com.melvenix.android.data.dataitem.CustomEmotionDataItem;
import com.melvenix.android.data.dataitem.IEmotionDataItem;
import com.melvenix.android.domain.EmotionDBEntity;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class CustomEmotionDataSet implements IEmotionDataSet {
    private List<IEmotionDataItem> mDataItemList = new ArrayList<>();
    /**
     * Created with the application context during field initialization, before the constructor
     * body runs the query.
     */
    private EmotionDataHelper mDataHelper = new EmotionDataHelper(MelvenixApplication.getContext());

    public CustomEmotionDataSet(){
        // Queries emotion pack "0"; a null result leaves only the add button in the list.
        List<EmotionDBEntity> emotionDBEntityList = mDataHelper.queryAllByEmotionPack("0", null);

        // The add item always sits at index 0 and carries TYPE_ADD, an add-button drawable and no
        // URL or file id.
        mDataItemList.add(new IEmotionDataItem() {
            @Override
            public String getInfo() {
                return null;
            }

            @Override
            public String getImageUrl() {
                return null;
            }

            @Override
            public int getImageResourceId() {
                return R.drawable.emotion_add_button;
            }

            @Override
            public String getPreViewUrl() {
                return null;
            }

            @Override
            public String getFileId() {
                return null;
            }

            @Override
            public int getType() {
                return TYPE_ADD;
            }
        });

        // Guards against a null query result; an empty list likewise adds nothing.
        if(emotionDBEntityList != null) {
            for (EmotionDBEntity entity : emotionDBEntityList) {
                mDataItemList.add(new CustomEmotionDataItem(entity));
            }
        }
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconResource() {
        return R.drawable.emotion_tap_favorite;
    }

    @Override
    public String getBaseUri() {
        // The image loader's document picture URL built for an empty id.
        return ImageLoaderUtils.getDocumentPicUrl("",null);
    }

    @Override
    public String getInfo() {
        return null;
    }

    @Override
    public int getWeight() {
        return 0;
    }

    @Override
    public List<IEmotionDataItem> getDataItemList() {
        // Returns the list built in the constructor, whose size is one more than the number of
        // saved emotions.
        return mDataItemList;
    }

    @Override
    public int getType() {
        return TYPE_CUSTOM;
    }
}
