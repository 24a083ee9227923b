/*
 * Presents one asset expression package as an emotion set. Its items are built lazily from the
 * package's item list on first request and then cached.
 */
package com.melvenix.android.data.dataset;

import com.melvenix.android.data.dataitem.AssetsEmotionDataItem;
import com.melvenix.android.data.dataitem.IEmotionDataItem;
import com.melvenix.android.util.GifExpressionUtil;

import java.util.ArrayList;
import java.util.List;

public class AssetsEmotionDataSet implements IEmotionDataSet {
    private List<IEmotionDataItem> mEmotionDataItems = new ArrayList<>();
    private GifExpressionUtil.ExpressionPackage mExpressionPackage;

    public AssetsEmotionDataSet(GifExpressionUtil.ExpressionPackage expressionPackage){
        this.mExpressionPackage = expressionPackage;
    }
    @Override
    public String getIconUrl() {
        // The package base URI joined directly to the logo name, with no separator added.
        return mExpressionPackage.getUri() + mExpressionPackage.getLogo();
    }

    @Override
    public int getIconResource() {
        //暂时无用
        return 0;
    }

    @Override
    public String getBaseUri() {
        return mExpressionPackage.getUri();
    }

    @Override
    public String getInfo() {
        return mExpressionPackage.getName();
    }

    @Override
    public int getWeight() {
        return mExpressionPackage.getIndex();
    }

    @Override
    public List<IEmotionDataItem> getDataItemList() {
        // Size zero means not built yet, so a package with no items is scanned again, still empty,
        // on every call.
        if(mEmotionDataItems.size() == 0){
            for (GifExpressionUtil.ExpressionItem mEmotionItem : this.mExpressionPackage.getmExpressionItemList()){
                mEmotionDataItems.add(new AssetsEmotionDataItem(mEmotionItem));
            }
        }

        // The cached list itself is returned, so callers share it and can change it.
        return mEmotionDataItems;
    }

    @Override
    public int getType() {
        return TYPE_ASSETS;
    }
}
