/*
 * Decodes the list of portal apps that can be added. The raw array is saved in shared
 * configuration, each entry is turned into a PortalModel of portal type 1, and the list is
 * bulk-inserted into the app database only when the response is flagged as the first load.
 */
package com.dornemex.eas.eclite.message;

import android.content.Context;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.util.StringUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: PortalAppResponse<br>
 * Function: 基础应用list-响应<br>
 *
 */
public class PortalAppResponse extends Response {
    private Context context;
    /**
     * Must be set through setFirst before decoding for the database insert to happen.
     */
    private boolean isFirst = false;
    /**
     * The helper is created with an empty string argument when the response is constructed.
     */
    private XTAppChooseDaoHelper dbHelper = new XTAppChooseDaoHelper("");

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * decodeBody
     * 
     * @see com.dornemex.eas.eclite.support.net.Response#decodeBody(JSONObject)
     * @param bodyJSON
     * @throws Exception
     */
    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        JSONArray dataArray = bodyJSON.getJSONArray("data");

        if (dataArray != null) {
            // The raw array text is stored under the current user's open_eid before parsing, so it
            // is saved even if a later entry fails to decode.
            ShellSPConfigModule.getInstance().putString(Me.get().open_eid, "app_can_added_key",
                    dataArray.toString());
            List<PortalModel> portalModels = decodeAppJson(dataArray);

            saveInstalledApps(portalModels);
        }
    }

    /**
     * Static so other code can decode the same array shape. Each field is set only when its key is
     * present. getInt and getString still throw on a value of the wrong type, which discards the
     * whole list.
     */
    public static List<PortalModel> decodeAppJson(JSONArray dataArray)
            throws Exception {
        List<PortalModel> portalModels = new ArrayList<PortalModel>();
        for (int i = 0; i < dataArray.length(); i++) {
            PortalModel pm = new PortalModel();
            JSONObject pmObject = dataArray.getJSONObject(i);
            if (pmObject.has("appType")) {
                pm.setAppType(pmObject.getInt("appType"));
            }
            if (pmObject.has("appId")) {
                pm.setAppId(pmObject.optString("appId"));
            }
            if (pmObject.has("appClientId")) {
                pm.setAppClientId(pmObject.getInt("appClientId"));
            }
            if (pmObject.has("appName")) {
                pm.setAppName(pmObject.getString("appName"));
            }
            if (pmObject.has("appStatus")) {
                pm.setAppStatus(pmObject.getInt("appStatus"));
            }
            if (pmObject.has("appLogo")) {
                pm.setAppLogo(pmObject.getString("appLogo"));
            }
            if (pmObject.has("appClientSchema")) {
                pm.setAppClientSchema(pmObject.getString("appClientSchema"));
            }
            if (pmObject.has("appDldURL")) {
                pm.setAppDldURL(pmObject.getString("appDldURL"));
            }
            if (pmObject.has("webURL")) {
                pm.setWebURL(pmObject.getString("webURL"));
            }
            if (pmObject.has("appNote")) {
                pm.setAppNote(pmObject.getString("appNote"));
            }
            if (pmObject.has("appClientVersion")) {
                pm.setAppClientVersion(pmObject.getString("appClientVersion"));
            }
            if (pmObject.has("packageName")) {
                pm.setPackageName(pmObject.getString("packageName"));
            }
            // Every app decoded here is tagged with portal type 1.
            pm.setPortalType(1);
            makeAsynImageSupport(pm);
            portalModels.add(pm);
        }
        return portalModels;
    }

    /**
     * When isFirst is false, the decoded models are not written anywhere.
     */
    private void saveInstalledApps(List<PortalModel> portalModels) {
        if (isFirst) {
            dbHelper.bulkInsert(portalModels);
        }
    }

    /**
     * Only apps with a non-blank download URL get image fields. imageID is the MD5 of that URL and
     * imageUrl is the logo. Other apps keep their defaults.
     */
    private static void makeAsynImageSupport(PortalModel pm) {
        if (!StringUtils.isBlank(pm.getAppDldURL())) {
            pm.imageID = MD5.toMD5(pm.getAppDldURL());
            pm.imageUrl = pm.getAppLogo();
        }
    }
}
