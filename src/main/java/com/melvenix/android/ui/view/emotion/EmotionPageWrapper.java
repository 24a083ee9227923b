/*
 * Plain holder that pairs one emotion data set with a list of emotion items. The setters store the
 * references as given, with no checks.
 */
package com.melvenix.android.ui.view.emotion;

import com.melvenix.android.data.dataitem.IEmotionDataItem;
import com.melvenix.android.data.dataset.IEmotionDataSet;

import java.util.List;

public class EmotionPageWrapper {

    private IEmotionDataSet mEmotionDataSet;

    private List<IEmotionDataItem> mEmotionDataItems;

    public IEmotionDataSet getEmotionDataSet() {
        return mEmotionDataSet;
    }

    public void setEmotionDataSet(IEmotionDataSet mEmotionDataSet) {
        this.mEmotionDataSet = mEmotionDataSet;
    }

    public List<IEmotionDataItem> getEmotionDataItems() {
        return mEmotionDataItems;
    }

    public void setEmotionDataItems(List<IEmotionDataItem> mEmotionDataItems) {
        this.mEmotionDataItems = mEmotionDataItems;
    }
}
