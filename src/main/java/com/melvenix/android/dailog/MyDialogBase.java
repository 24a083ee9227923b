/*
 * Base Dialog that inflates the subclass's layout in onCreate and lets the subclass bind its views
 * in initLayoutView. It also offers title and content setters that act on the tvTitle and
 * tvContent fields.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 自定义对话框基类
 * 子类提供布局并初始化控件，基类负责标题和内容
 */
public abstract class MyDialogBase extends Dialog {

    /** 对话框按钮点击监听 */
    public interface onBtnClickListener {
        void onBtnClick(View v);
    }

    protected Context mContext;
    protected TextView tvTitle;
    /**
     * Null until a subclass assigns them; the setters below do nothing while they are null.
     */
    protected TextView tvContent;

    public MyDialogBase(Context context) {
        this(context, R.style.CustomDialog);
    }

    public MyDialogBase(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public MyDialogBase(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initLayoutView so the subclass can find its views in it.
        setContentView(getLayoutViewId());
        initLayoutView();
    }

    /** 对话框布局id */
    public abstract int getLayoutViewId();

    /** 初始化布局中的控件 */
    public abstract void initLayoutView();

    /**
     * Calls made while tvTitle is null have no effect. This includes calls before onCreate if the
     * subclass binds the view in initLayoutView.
     */
    public void setMyTitleStatus(int visibility) {
        if (tvTitle != null) {
            tvTitle.setVisibility(visibility);
        }
    }

    public void setMyTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setMyContentStatus(int visibility) {
        if (tvContent != null) {
            tvContent.setVisibility(visibility);
        }
    }

    public void setMyContent(String content) {
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }
}
