/*
 * Decodes a paged app list into PortalModel objects, plus optional category entries and the total
 * and end flags. When app_type is 0 it also caches the raw list JSON per enterprise in shared
 * config and, on a first load, bulk-inserts the apps into the local database. setApp_type and
 * setFirst must therefore be called before decodeBody runs. decodeAppJson reuses the same per-item
 * parser for an already extracted array without any caching.
 */
package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SortedTypes;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppAcquireResponse extends Response {
	private int app_type = 0;
	private List<PortalModel> portalModels = new LinkedList<PortalModel>();
	private List<SortedTypes> sortedTypes = new LinkedList<SortedTypes>();
	private boolean end;
	private int total;

	/**
	 * Read only by saveInstalledApps; while false, decoding never writes to the database.
	 */
	private boolean isFirst = false;
	private XTAppChooseDaoHelper dbHelper = new XTAppChooseDaoHelper("");

	public void setFirst(boolean first) {
		isFirst = first;
	}

	public void setApp_type(int app_type) {
		this.app_type = app_type;
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// A missing or null data object leaves both lists empty and total and end at their
		// defaults.
		if (!bodyJSON.isNull("data")) {
			JSONObject data = bodyJSON.getJSONObject("data");

			// The list array is required and throws if absent, while sortedTypes is optional.
			JSONArray arrs = data.getJSONArray("list");
			for (int i = 0; i < arrs.length(); i++)
				portalModels.add(parse(arrs.getJSONObject(i)));
			final JSONArray types = data.optJSONArray("sortedTypes");
			if (types != null) {
				for (int i = 0; i < types.length(); i++)
					sortedTypes.add(parseType(types.getJSONObject(i)));
			}
			// 证明调用的是可加入应用的接口
			if (app_type == 0) {
				// The raw array is stored as a string under the current user's open_eid and the
				// key app_can_added_key.
				ShellSPConfigModule.getInstance().putString(
						Me.get().open_eid, "app_can_added_key", arrs.toString());// 保存缓存
				saveInstalledApps(portalModels);
			}
			// total and end are read after the items, so a failure while parsing an item leaves
			// them unset.
			total = getInt(data, "total");
			end = getBoolean(data, "end");
			setSortedTypes(sortedTypes);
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

	/**
	 * Parses into a fresh ArrayList and does not touch the cache, the database or this instance's
	 * lists.
	 */
	public static List<PortalModel> decodeAppJson(JSONArray dataArray) throws Exception {
		List<PortalModel> portalModels = new ArrayList<PortalModel>();
		for (int i = 0; i < dataArray.length(); i++) {
			portalModels.add(parse(dataArray.getJSONObject(i)));
		}
		return portalModels;
	}

	private static SortedTypes parseType(JSONObject obj) throws Exception {
		SortedTypes type = new SortedTypes();
		type.setId(getInt(obj, "id"));
		type.setAppName(getString(obj, "appName"));
		type.setAppId(getInt(obj, "appId"));
		return type;
	}

	private static PortalModel parse(JSONObject obj) throws Exception {
		PortalModel portalModel = new PortalModel();

		portalModel.setAppType(getInt(obj, "appType"));
		portalModel.setAppName(getString(obj, "appName"));
		// optString yields an empty string when appId is absent, unlike the getString calls around
		// it.
		portalModel.setAppId(obj.optString("appId"));
		portalModel.setAppClientId(getInt(obj, "appClientId"));
		portalModel.setAppNote(getString(obj, "appDesc"));
		portalModel.setAppLogo(getString(obj, "appLogo"));
		portalModel.setAppDldURL(getString(obj, "downloadURL"));
		portalModel.setAppClientSchema(getString(obj, "appClientSchema"));
		portalModel.setAppClientVersion(getString(obj, "appClientVersion"));
		portalModel.setWebURL(getString(obj, "webURL"));
		portalModel.setPid(getString(obj, "pid"));
		portalModel.setDeleted(getBoolean(obj, "deleted"));
		if (obj.has("packageName"))
			portalModel.setPackageName(getString(obj, "packageName"));

		// A pid that StringUtils.isStickBlank does not reject replaces appId; for example, appId
		// a1 with pid p9 ends up as p9.
		if (!StringUtils.isStickBlank(portalModel.getPid())) {
			portalModel.setAppId(portalModel.getPid());
		}

		if (obj.has("appClasses")) {
			JSONArray array = getJSONArray(obj, "appClasses");
			// An empty appClasses array leaves the model's classes unset rather than setting an
			// empty list.
			if (array != null && array.length() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					// Each element is kept as its toString form, whatever its JSON type.
					list.add(array.get(i).toString());
				}
				portalModel.setAppClasses(list);
			}
		}

		portalModel.setPortalType(1);

		makeAsynImageSupport(portalModel);
		return portalModel;
	}

	/**
	 * 存储已经安装去的应用
	 */
	private void saveInstalledApps(List<PortalModel> portalModels) {
		if (isFirst && portalModels != null)
			dbHelper.bulkInsert(portalModels);
	}

	/**
	 * imageID is the MD5 of the download URL and imageUrl is the logo. Both stay unset when the
	 * download URL is blank, even if a logo exists.
	 */
	private static void makeAsynImageSupport(PortalModel portalModel) {
		if (!StringUtils.isBlank(portalModel.getAppDldURL())) {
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

	public List<SortedTypes> getSortedTypes() {
		return sortedTypes;
	}

	public void setSortedTypes(List<SortedTypes> sortedTypes) {
		this.sortedTypes = sortedTypes;
	}

}
