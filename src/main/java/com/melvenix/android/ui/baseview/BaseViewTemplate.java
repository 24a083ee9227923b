/*
 * Binds a model of type T to a reused view through a holder stored in the view's keyed tag, with
 * the view's own id as key. Call initViewHolder with the view before bindView, which reads mHolder
 * and mConvertView.
 */
package com.melvenix.android.ui.baseview;

import android.view.View;

/**
 * 
 * @param <T>
 *            模板View的支持的业务实体类
 * @param <Holder>
 *            模板View使用的Holder类
 * 
 */
public abstract class BaseViewTemplate<T, Holder> {

    protected Holder mHolder;

    protected View mConvertView;

    /**
     * 为convertView创建新的Holder
     * */
    public abstract Holder returnNewViewHolder(View convertView);

    public void initViewHolder(View convertView) {
        mConvertView = convertView;
        mHolder = (Holder) convertView.getTag(convertView.getId());
        if (mHolder == null) {
            mHolder = returnNewViewHolder(convertView);
            convertView.setTag(convertView.getId(), mHolder);
        }
    }

    /*
     * 绑定视图
     */
    public abstract void bindView(T data);
}
