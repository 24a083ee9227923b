/*
 * Single callback for handling data passed in from another app.
 */
package com.melvenix.android.ui.abstractview;

public interface IForwardingSelectView {
    /**
     * 第三方过来的数据处理
     */
    void initOutIntentData(boolean hasExtra);
}
