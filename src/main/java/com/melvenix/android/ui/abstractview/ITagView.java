package com.melvenix.android.ui.abstractview;

import com.melvenix.android.domain.MarkInfo;

import java.util.List;

/**
 * Tag list view with refresh and load-more. isNext is passed with each page so the view can decide
 * on further loading.
 */
public interface ITagView extends IView{
    /**
     * 刷新列表
     * @param lstMarkInfo
     * @param isNext
     */
    void renderRefreshList(List<MarkInfo> lstMarkInfo, boolean isNext);

    /**
     * 获取更多
     * @param lstMarkInfo
     * @param isNext
     */
    void renderMoreList(List<MarkInfo> lstMarkInfo, boolean isNext);

    /**
     * 开始加载
     * @param isShowFooterView
     */
    void startLoadingView(boolean isShowFooterView);

    /**
     * 停止加载
     * @param isShowErrorView
     * @param isShowEmptyView
     * @param isShowFooterView
     */
    void stopLoadingView(boolean isShowErrorView, boolean isShowEmptyView, boolean isShowFooterView);

    /**
     * Id of the last list item shown.
     */
    String getLastItemId();
}
