/*
 * Contract for one emotion cell; the negative type codes below mark the add and delete keys rather
 * than real emotions.
 */
package com.melvenix.android.data.dataitem;

/**
 * Description: 接口类，用于提供表情数据项
 */
public interface IEmotionDataItem {
    int TYPE_DELETE = -2;
    int TYPE_ADD = -1;

    String getInfo();

    String getImageUrl();

    int getImageResourceId();

    String getPreViewUrl();

    String getFileId();

    int getType();
}
