package com.melvenix.android.base;

/**
 * MVP 中 View 的基础接口
 */
public interface BaseView<T> {

    /**
     * 绑定对应的 Presenter
     */
    void setPresenter(T presenter);
}
