/*
 * Builds the built-in character emotion set from parallel id and text arrays, inserting a delete
 * key after every 20 emotions and after the last one.
 */
package com.melvenix.android.data.dataset;

import com.melvenix.android.data.dataitem.CharEmotionDataItem;
import com.melvenix.android.data.dataitem.IEmotionDataItem;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class CharacterEmotionDataSet implements IEmotionDataSet {

    private List<IEmotionDataItem> mDataItemList = new ArrayList<>();

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconResource() {
        return R.drawable.smile_logo;
    }

    @Override
    public String getBaseUri() {
        return null;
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
        // A non-empty list means it was already built, so the cached list is returned.
        if(mDataItemList.size() > 0){
            return mDataItemList;
        }

        for(int i = 0; i < ExpressionUtil.smileIds.length; i++){
            // Requires smileText to be at least as long as smileIds.
            mDataItemList.add(new CharEmotionDataItem(ExpressionUtil.smileIds[i], ExpressionUtil.smileText[i]));
            // For 45 emotions, delete keys follow items 20, 40 and 45, giving pages of 21, 21 and
            // 6 entries.
            if((i+1) % 20 == 0 || (i+1) == ExpressionUtil.smileIds.length){
                CharEmotionDataItem  delItem = new CharEmotionDataItem(R.drawable.status_btn_delete_normal, "");
                delItem.setType(IEmotionDataItem.TYPE_DELETE);
                mDataItemList.add(delItem);
            }
        }

        return mDataItemList;
    }

    @Override
    public int getType() {
        return TYPE_CHARACTER;
    }
}
