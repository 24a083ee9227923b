/*
 * Inflates an icon-above-text layout into this LinearLayout and keeps the icon, text and details
 * views found in it. The setters forward to those views, and getters hand out the details layout
 * and icon so that callers can attach things such as badges.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 底部菜单中的一项：上面图标，下面文字
 */
public class FooterMenuItemButton extends LinearLayout {

    private ImageView mIcon;
    private TextView mText;
    private LinearLayout mDetailsLayout;

    public FooterMenuItemButton(Context context) {
        super(context);
        initLayout(context);
    }

    public FooterMenuItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // The layout is inflated with this view as its root, so the inflated views become children
        // here and findViewById locates them.
        LayoutInflater.from(context).inflate(R.layout.act_footer_menu_item, this);
        mIcon = (ImageView) findViewById(R.id.footer_menu_item_icon);
        mText = (TextView) findViewById(R.id.footer_menu_item_text);
        mDetailsLayout = (LinearLayout) findViewById(R.id.footer_menu_item_ll_details);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setText(int resid) {
        mText.setText(resid);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public void setIconResource(int resid) {
        mIcon.setImageResource(resid);
    }

    /** 图标和文字所在的布局，可在其上加角标 */
    public LinearLayout getItemDetailsLayout() {
        return mDetailsLayout;
    }

    /**
     * Returns the inner icon view, so callers can change or anchor to it directly.
     */
    public ImageView getIconView() {
        return mIcon;
    }
}
