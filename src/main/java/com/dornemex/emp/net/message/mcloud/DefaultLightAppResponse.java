/*
 * Turns a server reply into a list of PortalModel entries plus paging data. decodeBody reads
 * data.list and converts each element with parse, then reads total and end. parse copies the JSON
 * keys onto a new PortalModel and calls makeAsynImageSupport to fill its image fields. Results
 * stay on this object and are read through getApps, getTotal and isEnd.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultLightAppResponse extends Response {
	private boolean end;
	private int total;
    /**
     * Filled by appending in decodeBody; setApps replaces the whole list with the caller's list.
     */
    private List<PortalModel> portalModels = new LinkedList<PortalModel>();
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// If the data key is missing or null, the list stays empty and total and end keep their
		// defaults. If data is present, a missing list key throws from getJSONArray.
		if (!bodyJSON.isNull("data")) {
			JSONObject data = bodyJSON.getJSONObject("data");

			JSONArray arrs = data.getJSONArray("list");
			for (int i = 0; i < arrs.length(); i++) {
				// Items are appended in array order, so the list keeps the server's order.
				portalModels.add(parse(arrs.getJSONObject(i)));
			}

			total = getInt(data, "total");
			end = getBoolean(data, "end");

		}
	}
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}


	private static PortalModel parse(JSONObject obj) throws Exception {
		PortalModel portalModel = new PortalModel();
		portalModel.setAppType(getInt(obj, "appType"));
		portalModel.setAppName(getString(obj, "appName"));
		portalModel.setAppId(obj.optString("appId"));
		portalModel.setAppClientId(getInt(obj, "appClientId"));
		// The appDesc key feeds the note field.
		portalModel.setAppNote(getString(obj, "appDesc"));
		portalModel.setAppLogo(getString(obj, "appLogo"));
		portalModel.setAppDldURL(getString(obj, "downloadURL"));
		portalModel.setAppClientSchema(getString(obj, "appClientSchema"));
		portalModel.setAppClientVersion(getString(obj, "appClientVersion"));
		portalModel.setWebURL(getString(obj, "webURL"));
		portalModel.setPackageName(obj.optString("packageName"));
		portalModel.setPid(getString(obj,"pid"));
		
		// A non-blank pid overrides appId: appId "101" with pid "p9" ends as "p9", while a blank
		// pid keeps "101".
		if (!StringUtils.isStickBlank(portalModel.getPid())) {
			portalModel.setAppId(portalModel.getPid());
		}
         portalModel.setPortalType(0);
		// Must run after appDldURL and appLogo are set, because it reads both.
		makeAsynImageSupport(portalModel);
		
		return portalModel;
	}


	public static void makeAsynImageSupport(PortalModel portalModel) {
		if(!StringUtils.isBlank(portalModel.getAppDldURL())) {
			// The image key is the MD5 of the download URL, but the URL that is loaded is the
			// logo. With a blank download URL, both image fields stay untouched.
			portalModel.imageID = MD5.toMD5(portalModel.getAppDldURL());
			portalModel.imageUrl = portalModel.getAppLogo();
		}
	}
	
	public List<PortalModel> getApps() {
		return portalModels;
	}

	public void setApps(List<PortalModel> apps) {
		this.portalModels = apps;
	}
}
