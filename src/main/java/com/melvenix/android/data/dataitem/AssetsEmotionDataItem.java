/*
 * Adapts one asset-package expression item to the emotion item interface, forwarding its text,
 * PNG, GIF and file id.
 */
package com.melvenix.android.data.dataitem;

import com.melvenix.android.util.GifExpressionUtil;

/**
 * Description: 数据类，用于存放表情数据项
 */
public class AssetsEmotionDataItem implements IEmotionDataItem {
    private GifExpressionUtil.ExpressionItem mEmotionItem;

    public AssetsEmotionDataItem(GifExpressionUtil.ExpressionItem emotionItem){
        this.mEmotionItem = emotionItem;
    }

    @Override
    public String getInfo() {
        return mEmotionItem.getInfo();
    }

    @Override
    public String getImageUrl() {
        // The static PNG is the item's image, while getPreViewUrl below returns the GIF.
        return mEmotionItem.getPng();
    }

    @Override
    public int getImageResourceId() {
        //没有的id为0
        return 0;
    }

    @Override
    public String getPreViewUrl() {
        return mEmotionItem.getGif();
    }

    @Override
    public String getFileId() {
        return mEmotionItem.getFileId();
    }

    @Override
    public int getType() {
        // Type 0 marks an ordinary emotion, not the TYPE_ADD or TYPE_DELETE keys.
        return 0;
    }

}
