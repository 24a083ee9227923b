package com.melvenix.android.base;

/**
 * MVP 中 Presenter 的基础接口
 */
public interface BasePresenter {

    /**
     * 界面就绪后开始加载数据
     */
    void start();
}
