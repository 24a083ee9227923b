/*
 * A serializable menu entry with an id, name, url, app id and type. It is built from JSON by parse
 * or filled in through setters.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 公共号菜单项 / 轻应用入口
 */
public class XtMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String url;
    private String appid;
    /** 应用类型 */
    private String type;

    /**
     * parse reads only id, name, url and appid, each an empty string when the key is absent. type
     * is never read from JSON, so it stays null until setType is called.
     */
    public static XtMenu parse(JSONObject json) {
        XtMenu menu = new XtMenu();
        menu.id = json.optString("id");
        menu.name = json.optString("name");
        menu.url = json.optString("url");
        menu.appid = json.optString("appid");
        return menu;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
