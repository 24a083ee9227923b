package com.melvenix.android.ui.view.emotion;

/**
 * Told whether an emotion preview popup is showing.
 */
public interface OnEmotionPreViewListener {
    public void onShow(boolean bPreview);
}
