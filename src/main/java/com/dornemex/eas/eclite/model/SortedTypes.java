/*
 * A serializable app-center category record with an id, an app id and an app name. Only the name
 * can be read back, because the two ids have setters but no getters.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * 应用中心的应用分类
 */
public class SortedTypes implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int appId;
    private String appName;

    public void setId(int id) {
        this.id = id;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
