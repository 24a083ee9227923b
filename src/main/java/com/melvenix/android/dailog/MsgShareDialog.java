/*
 * Share confirmation dialog whose body is one padded TextView showing the share text. The text may
 * be set either before or after the view exists.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * 分享消息或新闻到动态的确认对话框
 */
public class MsgShareDialog extends BaseShareDialog {

    private TextView tvContent;
    /**
     * Held so that text set before onCreate is still shown when createContentView runs on the
     * first show.
     */
    private String shareText = "";

    public MsgShareDialog(Activity context) {
        super(context);
    }

    /** 分享新闻：标题和链接 */
    public void initShareNews(String title, String url) {
        // A null title gives just the url. Title A and url u give A, a newline, then u.
        shareText = (title == null ? "" : title + "\n") + url;
        if (tvContent != null) {
            tvContent.setText(shareText);
        }
    }

    @Override
    public void initShareContentByMsg(RecMessageItem recMsg, Group group) {
        shareText = recMsg.content;
        if (tvContent != null) {
            tvContent.setText(shareText);
        }
    }

    @Override
    public View createContentView() {
        tvContent = new TextView(mAct);
        // 16 dp converted to pixels; for example, density 2 gives 32 px.
        int padding = (int) (16 * mAct.getResources().getDisplayMetrics().density);
        tvContent.setPadding(padding, padding, padding, padding);
        tvContent.setText(shareText);
        return tvContent;
    }
}
