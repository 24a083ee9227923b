/*
 * Plain holder for the content of a dialog with one icon, two lines of text and one button; each
 * setter stores its value as given, and nothing is checked or defaulted.
 */
package com.melvenix.android.domain;

/**
 * 一个图标、两行文字、一个按钮的对话框内容
 */
public class Dialog1Icon2Msg1BtnModel {

    /**
     * An int that stays 0 until setIconRid is called.
     */
    private int iconRid;
    private String tips1;
    private String tips2;
    private String btnStr;

    public int getIconRid() {
        return iconRid;
    }

    public void setIconRid(int iconRid) {
        this.iconRid = iconRid;
    }

    public String getTips1() {
        return tips1;
    }

    public void setTips1(String tips1) {
        this.tips1 = tips1;
    }

    public String getTips2() {
        return tips2;
    }

    public void setTips2(String tips2) {
        this.tips2 = tips2;
    }

    public String getBtnStr() {
        return btnStr;
    }

    public void setBtnStr(String btnStr) {
        this.btnStr = btnStr;
    }
}
