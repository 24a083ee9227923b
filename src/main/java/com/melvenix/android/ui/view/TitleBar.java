/*
 * Toolbar that inflates the shared title layout and has setters for each part. These parts are the
 * left, right and pop-up buttons, the centre title with its icon and down arrow, a two-tab
 * app-type switch, and a bottom line. The background colour is kept in mBgColor so
 * setSystemStatusBg can later match the status bar to it; only setTitleBgColorAndStyle changes
 * that colour. The pop-up window is created on first request and reused after that.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.client.R;

/**
 * 通用标题栏：左按钮、居中标题、右按钮、更多弹出菜单
 */
public class TitleBar extends Toolbar {

    private TextView btnLeft;
    private TextView btnRight;
    private TextView btnPopUp;
    private LinearLayout centerLayout;
    private ImageView centerIcon;
    private ImageView iconDown;
    private TextView topTitle;
    private LinearLayout appTypeLayout;
    private TextView appEnterprise;
    private TextView appCloud;
    private View bottomLine;

    private StatusPopUpWindow mPopUpWindow;
    /**
     * Starts white and is read by setSystemStatusBg; setActionBarBackgroundDrawableId does not
     * change it, so the status bar takes the last colour set, not the drawable.
     */
    private int mBgColor = Color.WHITE;

    public TitleBar(Context context) {
        super(context);
        initLayout(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Removes the toolbar's default content insets so the inflated layout spans the full
        // width.
        setContentInsetsAbsolute(0, 0);
        // Inflated into this view so the lookups below find their children; each id must exist in
        // common_titlebar, or the setter that uses it fails with a NullPointerException.
        LayoutInflater.from(context).inflate(R.layout.common_titlebar, this);
        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnRight = (TextView) findViewById(R.id.btn_right);
        btnPopUp = (TextView) findViewById(R.id.titlebar_btn_popup);
        centerLayout = (LinearLayout) findViewById(R.id.titlebar_center);
        centerIcon = (ImageView) findViewById(R.id.titlebar_center_icon);
        iconDown = (ImageView) findViewById(R.id.titlebar_icon_down);
        topTitle = (TextView) findViewById(R.id.titlebar_title);
        appTypeLayout = (LinearLayout) findViewById(R.id.titlebar_app_type);
        appEnterprise = (TextView) findViewById(R.id.titlebar_app_enterprise);
        appCloud = (TextView) findViewById(R.id.titlebar_app_cloud);
        bottomLine = findViewById(R.id.titlebar_bottom_line);
        setBackgroundColor(mBgColor);
    }

    public void setTopTitle(String title) {
        // Made visible again because setTitleGone may have hidden it.
        topTitle.setVisibility(View.VISIBLE);
        topTitle.setText(title);
    }

    public void setTopTitle(int resid) {
        setTopTitle(getContext().getString(resid));
    }

    public void setTitleGone() {
        topTitle.setVisibility(View.GONE);
    }

    public void setTopCenterIcon(int resid) {
        centerIcon.setImageResource(resid);
    }

    public void setTopCenterStatus(int visibility) {
        centerIcon.setVisibility(visibility);
    }

    public void setIconDownListStatus(int visibility) {
        iconDown.setVisibility(visibility);
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        // The listener covers the whole centre block, not only the title text.
        centerLayout.setOnClickListener(listener);
    }

    public void setTitleClickEnable(boolean enable) {
        centerLayout.setEnabled(enable);
    }

    public void setLeftBtnText(int resid) {
        btnLeft.setText(resid);
    }

    public void setLeftBtnIconAndText(int iconid, String text) {
        // The icon is placed left of the text; a resource id of 0 means no drawable on that side.
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(iconid, 0, 0, 0);
        btnLeft.setText(text);
    }

    public void setLeftBtnStatus(int visibility) {
        btnLeft.setVisibility(visibility);
    }

    public void setRightBtnText(String text) {
        // Clears any icon from setRightBtnIcon so the text shows alone.
        btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnRight.setText(text);
    }

    public void setRightBtnText(int resid) {
        setRightBtnText(getContext().getString(resid));
    }

    public void setRightBtnIcon(int resid) {
        // Clears the text so only the icon shows, which makes this and setRightBtnText exclusive.
        btnRight.setText("");
        btnRight.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
    }

    public void setRightBtnStatus(int visibility) {
        btnRight.setVisibility(visibility);
    }

    public void setRightBtnEnable(boolean enable) {
        btnRight.setEnabled(enable);
    }

    public View getTopRightBtn() {
        return btnRight;
    }

    public void setTopLeftClickListener(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setTopRightClickListener(View.OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }

    /** 右上角“更多”按钮，点击后弹出菜单 */
    public View getPopUpBtn() {
        return btnPopUp;
    }

    public void setPopUpBtnIcon(int resid) {
        btnPopUp.setText("");
        // Same as setRightBtnIcon: the text is cleared so only the icon shows.
        btnPopUp.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
    }

    public void setPopUpBtnStatus(int visibility) {
        btnPopUp.setVisibility(visibility);
    }

    public void setTopPopClickListener(View.OnClickListener listener) {
        btnPopUp.setOnClickListener(listener);
    }

    public StatusPopUpWindow getPopUpWindow() {
        // Created once on first request; setPopUpDismissListener goes through here too, so the
        // listener is set on the same instance.
        if (mPopUpWindow == null) {
            mPopUpWindow = new StatusPopUpWindow(getContext());
        }
        return mPopUpWindow;
    }

    public void setPopUpDismissListener(PopupWindow.OnDismissListener listener) {
        getPopUpWindow().setOnDismissListener(listener);
    }

    /** 应用中心：企业应用 / 云应用 切换 */
    public void setAppTypeVisiable(int visibility) {
        appTypeLayout.setVisibility(visibility);
    }

    public void setAppSelectPicture(int index) {
        // Index 0 selects the enterprise tab and 1 the cloud tab; any other value leaves both
        // unselected.
        appEnterprise.setSelected(index == 0);
        appCloud.setSelected(index == 1);
    }

    public void setEnterpriseAppClickLister(View.OnClickListener listener) {
        appEnterprise.setOnClickListener(listener);
    }

    public void setCloudAppClickListener(View.OnClickListener listener) {
        appCloud.setOnClickListener(listener);
    }

    public void setActionBarBackgroundDrawableId(int resid) {
        // Hides the bottom line but leaves mBgColor unchanged.
        setBackgroundDrawable(getResources().getDrawable(resid));
        bottomLine.setVisibility(View.GONE);
    }

    /**
     * 设置标题栏背景色及风格
     * @param colorid 背景色
     * @param showBottomLine 是否显示底部分隔线
     * @param whiteStyle 是否使用白色文字和白色返回图标
     */
    public void setTitleBgColorAndStyle(int colorid, boolean showBottomLine, boolean whiteStyle) {
        // colorid is a colour resource id, turned into a colour here and stored for
        // setSystemStatusBg.
        mBgColor = getResources().getColor(colorid);
        setBackgroundColor(mBgColor);
        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
        // The non-white style uses the primary text colour resource.
        int textColor = whiteStyle ? Color.WHITE : getResources().getColor(R.color.common_textcolor_primary);
        topTitle.setTextColor(textColor);
        btnLeft.setTextColor(textColor);
        btnRight.setTextColor(textColor);
        btnPopUp.setTextColor(textColor);
        // Picks the light or dark back icon to match the style, replacing any icon set by
        // setLeftBtnIconAndText.
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(whiteStyle ? R.drawable.selector_nav_btn_back_light
                : R.drawable.selector_nav_btn_back_dark, 0, 0, 0);
    }

    /** 系统状态栏与标题栏同色 */
    public void setSystemStatusBg(Activity activity) {
        // The status bar colour API exists only from Lollipop; older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(mBgColor);
        }
    }

    public void clearSystemStatusBg(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Resets to black rather than to any earlier colour.
            activity.getWindow().setStatusBarColor(Color.BLACK);
        }
    }
}
