/*
 * Base fragment that holds its activity between attach and detach, and gives subclasses empty
 * hooks for being shown or reselected in a parent activity, plus an optional pull-to-refresh
 * layout.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.melvenix.android.pulltorefresh.PullToRefreshLayout;

/**
 * 界面 Fragment 的基类：保存所在的 Activity，并提供在主界面标签中显示时的回调
 */
public class KDBaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Valid only between onAttach and onDetach; subclasses using it after detach get null.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * 切换到本 Fragment 显示在父 Activity 中时调用，子类在这里设置父界面的标题栏等
     */
    public void onShowInParentActivity(Activity activity) {
    }

    /**
     * 已经显示时再次选中本 Fragment（如再次点击底部标签）时调用，子类一般在这里刷新
     */
    public void onShowRepeat(Activity activity) {
    }

    /**
     * 本 Fragment 的下拉刷新布局，没有时为 null
     */
    public PullToRefreshLayout getPullToRefreshLayout() {
        // No pull-to-refresh layout by default; subclasses that have one override this.
        return null;
    }
}
