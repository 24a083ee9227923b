/*
 * Four setters store a name, an address and two title colour strings; the type has no other
 * behaviour.
 */
package com.dornemex.eas.eclite.model;

/**
 * 轻应用菜单项
 */
public class LightAppInfo {

    private String name;
    private String url;
    private String titleBgColor;
    private String titlePbColor;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleBgColor(String titleBgColor) {
        this.titleBgColor = titleBgColor;
    }

    public void setTitlePbColor(String titlePbColor) {
        this.titlePbColor = titlePbColor;
    }
}
