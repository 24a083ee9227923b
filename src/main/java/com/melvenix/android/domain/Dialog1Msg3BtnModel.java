/*
 * Plain holder for the content of a dialog with one message and three button labels; each setter
 * stores its value as given, and unset labels stay null.
 */
package com.melvenix.android.domain;

/**
 * 一行文字、三个按钮的对话框内容
 */
public class Dialog1Msg3BtnModel {

    private String tips;
    /**
     * Each label is independent, and none has a default.
     */
    private String btnStr1;
    private String btnStr2;
    private String btnStr3;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getBtnStr1() {
        return btnStr1;
    }

    public void setBtnStr1(String btnStr1) {
        this.btnStr1 = btnStr1;
    }

    public String getBtnStr2() {
        return btnStr2;
    }

    public void setBtnStr2(String btnStr2) {
        this.btnStr2 = btnStr2;
    }

    public String getBtnStr3() {
        return btnStr3;
    }

    public void setBtnStr3(String btnStr3) {
        this.btnStr3 = btnStr3;
    }
}
