/*
 * Describes one workbench application, filled either from a server JSON item by parse or from a
 * database row holding its Gson form. parse copies fields with opt accessors, accepts alternate
 * key names for the download address and the description, lets a non-blank pid replace appId, and
 * derives the icon's cache id and address from appLogo. The rest of the class is getters and
 * setters, plus the public imageID, imageUrl and imageStatus fields used for icon loading.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;

import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作台中的应用（轻应用、原生应用、公共号、内置工具）
 * portalType：1 为服务端下发的应用；appActionMode 为应用打开方式。
 */
public class PortalModel extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    /**
     * Boxed Integer, so Gson or a setter can leave it null; parse always stores a number, 0 when
     * the key is missing.
     */
    private Integer appType;
    private Integer appClientId;
    private String appName;
    private int appStatus;
    private String appLogo;
    private String appClientSchema;
    private String appDldURL;
    private String webURL;
    private String appNote;
    private String appClientVersion;
    private String packageName;
    /**
     * parse never sets this field, so it stays null unless setPortalType or stored JSON supplies
     * it.
     */
    private Integer portalType;
    private String pid;
    private ArrayList<String> appClasses;
    private String defaultDrawableId;
    /**
     * The field name starts with an upper-case F, and parse reads the same key, so the server key
     * and the Gson field name match.
     */
    private String FAndroidLaunchParams;
    private int appActionMode;
    /** 是否已购买 */
    private boolean appGoumai;
    /** 是否已授权 */
    private boolean appAuth;
    private boolean deleted;
    /**
     * parse sets none of isNewApp, appGoumai or appAuth, so they stay false unless set later.
     */
    private boolean isNewApp;

    // 图标的异步加载信息
    public String imageID;
    public String imageUrl;
    /**
     * parse leaves this null; only imageID and imageUrl are prepared there.
     */
    public ImageUitls.ImageStatus imageStatus;

    /**
     * 解析应用列表中的一项
     */
    public static PortalModel parse(JSONObject obj) throws Exception {
        PortalModel pm = new PortalModel();
        pm.appId = obj.optString("appId");
        // optInt returns 0 for a missing or non-numeric value, so appType, appClientId, appStatus
        // and appActionMode never end up null after parse.
        pm.appType = obj.optInt("appType");
        pm.appClientId = obj.optInt("appClientId");
        pm.appName = obj.optString("appName");
        pm.appStatus = obj.optInt("appStatus");
        pm.appLogo = obj.optString("appLogo");
        pm.appClientSchema = obj.optString("appClientSchema");
        // downloadURL wins, and appDldURL is used only when downloadURL is absent:
        // {"appDldURL":"a"} gives "a", while {"downloadURL":"b","appDldURL":"a"} gives "b".
        pm.appDldURL = obj.optString("downloadURL", obj.optString("appDldURL"));
        pm.webURL = obj.optString("webURL");
        // Same pattern: appDesc first, then appNote as the fallback.
        pm.appNote = obj.optString("appDesc", obj.optString("appNote"));
        pm.appClientVersion = obj.optString("appClientVersion");
        pm.packageName = obj.optString("packageName");
        pm.pid = obj.optString("pid");
        pm.appActionMode = obj.optInt("appActionMode");
        pm.FAndroidLaunchParams = obj.optString("FAndroidLaunchParams");
        pm.deleted = obj.optBoolean("deleted");
        JSONArray classes = obj.optJSONArray("appClasses");
        // Without an appClasses array the list stays null rather than empty, so getAppClasses can
        // return null; non-string elements are stored as their text form.
        if (classes != null) {
            pm.appClasses = new ArrayList<String>();
            for (int i = 0; i < classes.length(); i++) {
                pm.appClasses.add(classes.optString(i));
            }
        }
        // A non-blank pid overrides appId after both are read; for example, appId "x" with pid "p"
        // ends as "p", and pid itself is kept.
        if (!StringUtils.isStickBlank(pm.pid)) {
            pm.appId = pm.pid;
        }
        // imageID is the MD5 of the logo address, so the same logo always maps to the same cache
        // id; a blank logo leaves both image fields null.
        if (!StringUtils.isBlank(pm.appLogo)) {
            pm.imageID = MD5.toMD5(pm.appLogo);
            pm.imageUrl = pm.appLogo;
        }
        return pm;
    }

    public static PortalModel fromCursor(Cursor cursor) {
        // The row holds the Gson form, so every non-transient field, including the public image
        // fields, comes back as it was stored.
        return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), PortalModel.class);
    }

    /** 读取应用id列 */
    public static String fromIdCursor(Cursor cursor) {
        // The cursor must have an id column and sit on a row; only that column is read.
        return cursor.getString(cursor.getColumnIndex("id"));
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * May be null after setAppType(null) or when restored from stored JSON that lacks the key.
     */
    public Integer getAppType() {
        return appType;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public Integer getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(Integer appClientId) {
        this.appClientId = appClientId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppClientSchema() {
        return appClientSchema;
    }

    public void setAppClientSchema(String appClientSchema) {
        this.appClientSchema = appClientSchema;
    }

    public String getAppDldURL() {
        return appDldURL;
    }

    public void setAppDldURL(String appDldURL) {
        this.appDldURL = appDldURL;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public String getAppNote() {
        return appNote;
    }

    public void setAppNote(String appNote) {
        this.appNote = appNote;
    }

    public String getAppClientVersion() {
        return appClientVersion;
    }

    public void setAppClientVersion(String appClientVersion) {
        this.appClientVersion = appClientVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * May return null, and unboxing that into an int throws.
     */
    public Integer getPortalType() {
        return portalType;
    }

    public void setPortalType(Integer portalType) {
        this.portalType = portalType;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public ArrayList<String> getAppClasses() {
        return appClasses;
    }

    public void setAppClasses(ArrayList<String> appClasses) {
        this.appClasses = appClasses;
    }

    public String getDefaultDrawableId() {
        return defaultDrawableId;
    }

    public void setDefaultDrawableId(String defaultDrawableId) {
        this.defaultDrawableId = defaultDrawableId;
    }

    public void setFAndroidLaunchParams(String FAndroidLaunchParams) {
        this.FAndroidLaunchParams = FAndroidLaunchParams;
    }

    public int getAppActionMode() {
        return appActionMode;
    }

    public boolean isAppGoumai() {
        return appGoumai;
    }

    public void setAppGoumai(boolean appGoumai) {
        this.appGoumai = appGoumai;
    }

    public void setAppAuth(boolean appAuth) {
        this.appAuth = appAuth;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isNewApp() {
        return isNewApp;
    }

    public void setIsNewApp(boolean isNewApp) {
        this.isNewApp = isNewApp;
    }
}
