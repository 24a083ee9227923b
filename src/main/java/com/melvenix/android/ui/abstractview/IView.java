package com.melvenix.android.ui.abstractview;

/**
 * Base view callbacks that ITagView extends. renderToast shows msg as a Toast.
 */
public interface IView {
    /** 提示 */
    void renderTip(String msg);

    /**
     * Toast显示
     *
     * @param msg
     */
    void renderToast(String msg);
}
