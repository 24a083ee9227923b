/*
 * Contract for anything that supplies emotion data sets as a list.
 */
package com.melvenix.android.data.datasource;

import com.melvenix.android.data.dataset.IEmotionDataSet;

import java.util.List;

public interface IEmotionDataSource {

    public List<IEmotionDataSet> getDataSets();
}
