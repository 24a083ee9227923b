/*
 * Holds one built-in character emotion as a drawable resource id plus its text; it has no URL,
 * preview or file id.
 */
package com.melvenix.android.data.dataitem;

public class CharEmotionDataItem implements IEmotionDataItem {
    private int mRid;
    private String mInfo;
    /**
     * Defaults to 0, an ordinary emotion; the data set sets TYPE_DELETE for the delete key.
     */
    private int mType = 0;

    public CharEmotionDataItem(int rid, String info){
        this.mRid = rid;
        this.mInfo = info;
    }

    @Override
    public String getInfo() {
        return this.mInfo;
    }

    @Override
    public String getImageUrl() {
        //当前没有url
        return null;
    }

    @Override
    public int getImageResourceId() {
        return this.mRid;
    }

    @Override
    public String getPreViewUrl() {
        //不需要预览
        return null;
    }

    @Override
    public String getFileId() {
        //不存在fileId
        return null;
    }

    @Override
    public int getType() {
        return mType;
    }

    /**
     * Lets the owning set mark an item as a special key; no range check is made.
     */
    public void setType(int type){
        mType = type;
    }

}
