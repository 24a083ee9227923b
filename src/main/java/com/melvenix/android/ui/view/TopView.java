/*
 * A title bar with a left button, a title and a right button, inflated from top_view. Its setters
 * pass text, backgrounds, visibility and click listeners straight to those views. Only the
 * attribute constructor exists, so the bar is built from XML or with an AttributeSet. The setters
 * rely on initLayout having run, which the constructor ensures.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.client.R;

public class TopView extends LinearLayout {

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.top_view, this);

        initLayout();
    }

    private Button btnTopLeft;
    private Button btnTopRight;
    private TextView topTitle;

    private void initLayout() {

        btnTopLeft = (Button) findViewById(R.id.btn_top_left);
        btnTopRight = (Button) findViewById(R.id.btn_top_right);
        topTitle = (TextView) findViewById(R.id.tv_top_title);
    }

    public void setLeftBtnText(int resid) {
        btnTopLeft.setText(resid);
    }

    public void setRightBtnText(int resid) {
        btnTopRight.setText(resid);
    }

    /**
     * This sets the background resource, so the image replaces the button's whole background.
     */
    public void setLeftBtnIcon(int resid) {
        btnTopLeft.setBackgroundResource(resid);
    }

    public void setRightBtnIcon(int resid) {
        btnTopRight.setBackgroundResource(resid);
    }

    public void setTopTitle(String title) {
        topTitle.setText(title);
    }

    public void setTopTitle(int resid) {
        topTitle.setText(resid);
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftBtnStatus(int visibility) {
        btnTopLeft.setVisibility(visibility);
    }

    public void setRightBtnStatus(int visibility) {
        btnTopRight.setVisibility(visibility);
    }

    public void setTopLeftClickListener(OnClickListener onClick) {
        btnTopLeft.setOnClickListener(onClick);
    }

    public void setTopRightClickListener(OnClickListener onClick) {
        btnTopRight.setOnClickListener(onClick);
    }

    /**
     * The same listener goes to both buttons, so it must tell them apart, for example by comparing
     * v.getId() with btn_top_left and btn_top_right.
     */
    public void initTopTitle(int leftResid, int rightResid, int title, OnClickListener onClick) {
        btnTopLeft.setBackgroundResource(leftResid);
        btnTopRight.setBackgroundResource(rightResid);
        topTitle.setText(title);
        btnTopLeft.setOnClickListener(onClick);
        btnTopRight.setOnClickListener(onClick);
    }

    public void initTopTitle(int leftResid, int rightResid, int title, int rightleftResid, OnClickListener onClick) {
        btnTopLeft.setBackgroundResource(leftResid);
        btnTopRight.setBackgroundResource(rightResid);
        topTitle.setText(title);
        btnTopLeft.setOnClickListener(onClick);
        btnTopRight.setOnClickListener(onClick);
    }

}
