/*
 * Builds one emotion data set for each expression package in GifExpressionUtil's static package
 * list. The sets are rebuilt from that list on every request, so the result follows whatever the
 * list holds at that moment.
 */
package com.melvenix.android.data.datasource;

import com.melvenix.android.data.dataset.AssetsEmotionDataSet;
import com.melvenix.android.data.dataset.IEmotionDataSet;
import com.melvenix.android.util.GifExpressionUtil;

import java.util.ArrayList;
import java.util.List;

public class AssetsEmotionDataSource implements IEmotionDataSource{
    private List<IEmotionDataSet> mDataSetList = new ArrayList<>();

    public AssetsEmotionDataSource(){
        for (GifExpressionUtil.ExpressionPackage pack : GifExpressionUtil.mExpressionPackageList){
            mDataSetList.add(new AssetsEmotionDataSet(pack));
        }
    }

    @Override
    public List<IEmotionDataSet> getDataSets(){
        // The same list object is cleared and refilled on each call. A list handed out earlier
        // therefore changes with it, and the sets built by the constructor are replaced on the
        // first call.
        mDataSetList.clear();
        for (GifExpressionUtil.ExpressionPackage pack : GifExpressionUtil.mExpressionPackageList){
            mDataSetList.add(new AssetsEmotionDataSet(pack));
        }
        return mDataSetList;
    }
}
