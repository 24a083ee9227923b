/*
 * Supplies a single character emotion data set, created once when the source is constructed.
 */
package com.melvenix.android.data.datasource;

import com.melvenix.android.data.dataset.CharacterEmotionDataSet;
import com.melvenix.android.data.dataset.IEmotionDataSet;

import java.util.ArrayList;
import java.util.List;

public class CharacterEmotionDataSource implements IEmotionDataSource {
    private List<IEmotionDataSet> mDataSetList = new ArrayList<>();
    public CharacterEmotionDataSource(){
        mDataSetList.add(new CharacterEmotionDataSet());
    }

    @Override
    public List<IEmotionDataSet> getDataSets() {
        // Returns the same one-element list on every call. Nothing rebuilds it, so a change a
        // caller makes to it stays for all later callers.
        return mDataSetList;
    }
}
