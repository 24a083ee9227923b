/*
 * Row holder contract: getLayoutId names the row layout, findView binds its child views,
 * setViewListenner attaches listeners, setViewResource fills them from list at position, and
 * createNewViewHolder yields a new holder; ItemClickListener reports a clicked view with its item.
 */
package com.melvenix.android.ui.view;

import android.view.View;

import java.util.List;

/**
 * 一种存数据和对应视图ID的抽象类。
 * 如果多个适配器的holder只有填充的数据不同，而其他 如布局  点击事件 都相同是可以重用的。
 */

public abstract class BaseListItemHolder<Source> {

    /**
     * 创建对应的holder
     */
    public abstract BaseListItemHolder createNewViewHolder();

    /**
     * 给item填充数据，建议一个一个判空
     */
    public abstract void setViewResource(List<Source> list, int position);

    /**
     * 获取item布局框架的ID
     */
    public abstract int getLayoutId();

    /**
     * 初始化item布局各视图ID
     */
    public abstract void findView(View itemView);

    /**
     * 对应布局所需添加监听
     */
    public abstract void setViewListenner();

    /**
     * item被点击时的回调
     */
    public interface ItemClickListener<Source>{
        public void onItemViewClicked(View v, Source t);
    }
}
