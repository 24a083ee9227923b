/*
 * Contract for one tab of emotions, giving an icon as a URL or drawable, a list of items and a
 * type code from the constants below.
 */
package com.melvenix.android.data.dataset;

import com.melvenix.android.data.dataitem.IEmotionDataItem;

import java.util.List;

/**
 * Description: 表情数据集合的基础类
 */
public interface IEmotionDataSet {
    int TYPE_CHARACTER = 0;
    int TYPE_CUSTOM = 1;
    int TYPE_ASSETS = 2;
    int TYPE_DEFAULT = 3;

    String getIconUrl();

    int getIconResource();

    String getBaseUri();

    String getInfo();

    int getWeight();

    List<IEmotionDataItem> getDataItemList();

    int getType();
}
