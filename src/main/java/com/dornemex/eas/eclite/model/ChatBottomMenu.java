/*
 * Holds the display settings of one menu entry at the bottom of a chat, filled either through the
 * six-argument constructor or through setters. Two setter names differ from their fields:
 * setGroupTitle writes menuName and setPicUrl writes menuPicUrl, so there is no setMenuName or
 * setMenuPicUrl.
 */
package com.dornemex.eas.eclite.model;

/**
 * 会话底部的轻应用菜单
 */
public class ChatBottomMenu {

    /** 菜单名（分组标题） */
    private String menuName;
    /**
     * Image address of the entry, written by setPicUrl and read by getMenuPicUrl.
     */
    private String menuPicUrl;
    private String url;
    /**
     * Colour kept as a string in whatever format the sender supplied; nothing here parses it.
     */
    private String titleBarColor;
    /** 进度条颜色 */
    private String procColor;
    /** 打开后的标题 */
    private String lightAppTitle;

    public ChatBottomMenu() {
    }

    /**
     * The arguments are assigned one-to-one in declaration order, and no value is checked or
     * defaulted.
     */
    public ChatBottomMenu(String menuName, String menuPicUrl, String url, String titleBarColor,
            String procColor, String lightAppTitle) {
        this.menuName = menuName;
        this.menuPicUrl = menuPicUrl;
        this.url = url;
        this.titleBarColor = titleBarColor;
        this.procColor = procColor;
        this.lightAppTitle = lightAppTitle;
    }

    public String getMenuName() {
        return menuName;
    }

    /**
     * Writes menuName, which getMenuName returns.
     */
    public void setGroupTitle(String groupTitle) {
        this.menuName = groupTitle;
    }

    public String getMenuPicUrl() {
        return menuPicUrl;
    }

    public void setPicUrl(String picUrl) {
        this.menuPicUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitleBarColor() {
        return titleBarColor;
    }

    public void setTitleBarColor(String titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    public String getProcColor() {
        return procColor;
    }

    public void setProcColor(String procColor) {
        this.procColor = procColor;
    }

    public String getLightAppTitle() {
        return lightAppTitle;
    }

    public void setLightAppTitle(String lightAppTitle) {
        this.lightAppTitle = lightAppTitle;
    }
}
