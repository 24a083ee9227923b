/*
 * Wraps a stored custom emotion record, picking the thumbnail by record type and building the
 * preview and file id from its emotion id.
 */
package com.melvenix.android.data.dataitem;

import com.melvenix.android.domain.EmotionDBEntity;

public class CustomEmotionDataItem implements IEmotionDataItem {
    private EmotionDBEntity mEmotionEntity;

    public CustomEmotionDataItem(EmotionDBEntity entity){
        this.mEmotionEntity = entity;
    }

    @Override
    public String getInfo() {
        return "图片";
    }

    @Override
    public String getImageUrl() {
        // Type 1 uses the static thumbnail id; any other type uses the dynamic one.
        return mEmotionEntity.getType() == 1 ? mEmotionEntity.getStaticThumbnailId() : mEmotionEntity.getDynmicThumbnailId();
    }

    @Override
    public int getImageResourceId() {
        return 0;
    }

    @Override
    public String getPreViewUrl() {
        // The emotion id with an "?original" suffix, so an id "abc" gives "abc?original".
        return mEmotionEntity.getEmotionId() + "?original";
    }

    @Override
    public String getFileId() {
        return mEmotionEntity.getEmotionId();
    }


    @Override
    public int getType() {
        return 0;
    }
}
