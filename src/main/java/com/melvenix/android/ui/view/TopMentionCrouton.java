/*
 * Shows a banner holding a single-line "nickname: content" text and a close mark, placed in the
 * view with id chat_top, which stays until it is hidden. Each call to showMention replaces the
 * earlier banner. Tapping either part hides the banner first, then tells the listener which part
 * was tapped and passes the message.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.crouton.Configuration;
import com.melvenix.android.ui.crouton.Crouton;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * 聊天界面顶部的“有人@我”提示条，点击跳到该消息，可关闭
 */
public class TopMentionCrouton {

    private Crouton crouton;
    private Activity mAct;
    /**
     * Infinite duration, so the banner stays until hideMention is called.
     */
    private Configuration croutonConfiguration;

    public TopMentionCrouton(Activity activity) {
        mAct = activity;
        croutonConfiguration = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();
    }

    public void hideMention() {
        // Does nothing when no banner has been shown yet.
        if (crouton != null) {
            Crouton.hide(crouton);
        }
    }

    /**
     * A variant that accepts null, for callers whose instance may not exist.
     */
    public static void hideMention(TopMentionCrouton topMentionCrouton) {
        if (topMentionCrouton != null) {
            topMentionCrouton.hideMention();
        }
    }

    public void showMention(final RecMessageItem msg, final TopMentionListener listener) {
        // The earlier banner is hidden so at most one shows at a time.
        hideMention();
        int padding = (int) (10 * mAct.getResources().getDisplayMetrics().density);
        LinearLayout contentView = new LinearLayout(mAct);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setBackgroundColor(mAct.getResources().getColor(R.color.white));
        TextView tvTips = new TextView(mAct);
        tvTips.setPadding(padding, padding, padding, padding);
        tvTips.setSingleLine(true);
        tvTips.setText(msg.nickname + ": " + msg.content);
        // Zero width with weight 1 lets the text take the width left after the close mark, and the
        // single-line setting cuts long messages.
        contentView.addView(tvTips, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView btnClose = new TextView(mAct);
        btnClose.setPadding(padding, padding, padding, padding);
        btnClose.setText("×");
        contentView.addView(btnClose);

        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is hidden before the listener runs.
                hideMention();
                listener.onItemClick(msg);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMention();
                listener.onCloseClick(msg);
            }
        });
        // Puts the banner into the container with id chat_top in the activity's layout.
        crouton = Crouton.make(mAct, contentView, R.id.chat_top);
        crouton.setConfiguration(croutonConfiguration);
        crouton.show();
    }
}
