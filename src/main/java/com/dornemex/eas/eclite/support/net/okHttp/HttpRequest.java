/*
 * Abstract description of one HTTP request that subclasses fill in: URL, GET or POST, form fields
 * or a JSON string as the body, and an optional file.
 */
package com.dornemex.eas.eclite.support.net.okHttp;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 网络请求参数类
 */
public abstract  class HttpRequest {
    /**
     * 普通FORM表单形式 & 直接上传json数据到服务其上
     */
    public static enum FORM_JSON {
        FORM,JSON
    }
    public static enum Methed {
        GET,POST
    }
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Public and null until a caller sets it; getSendFile returns this field as is.
     */
    public File sendFile;
    /** 网络请求方式 */
    public abstract FORM_JSON getPostWay();
    public abstract String getUrl();
    public abstract Map<String, String> getFormDate();
    public abstract String getJsonDate();
    public abstract Methed getMethed();
    public File getSendFile(){
        return this.sendFile;
    }
}
