/*
 * A ViewHolder that carries a string tag, set to the video file id while that video downloads.
 */
package com.melvenix.android.ui.vedio.ui;

/**
 * 带标记的列表项 ViewHolder：视频下载时用视频文件 id 标记，进度回调据此找到仍在显示该视频的列表项
 */
public class TagViewHolder {

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
