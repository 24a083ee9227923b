/*
 * Decodes the user's app list: each entry of the data array becomes a PortalModel through parse,
 * which sets its portal type to 1, and is appended to portalModels in server order. Helpers here
 * can replace the stored apps through the DAO helper and derive image keys from download URLs.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppQueryUserListResponse extends Response {

	private int total;
	private boolean end;

	private List<PortalModel> portalModels = new LinkedList<PortalModel>();
	private boolean isDel = false;
	private XTAppChooseDaoHelper dbHelper = new XTAppChooseDaoHelper("");

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		if (!bodyJSON.isNull("data")) {
			// getJSONArray throws if data is not an array; an empty array leaves portalModels
			// empty.
			JSONArray arrs = bodyJSON.getJSONArray("data");
			for (int i = 0; i < arrs.length(); i++) {
				portalModels.add(parse(arrs.getJSONObject(i)));
			}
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
		PortalModel portalModel = PortalModel.parse(obj);

		portalModel.setPortalType(1);

		return portalModel;
	}

	private void saveQueryListApps(List<PortalModel> portalModels) {
		// Existing stored apps are deleted first, so passing null clears the stored set and
		// inserts nothing.
		dbHelper.deleteAppActionModeApps();
		if (portalModels != null) {
			dbHelper.bulkQueryInsert(portalModels);
		}

	}

	private static void makeAsynImageSupport(PortalModel portalModel) {
		// Only apps with a non-blank download URL get an image id, the MD5 of that URL, paired
		// with the logo as image URL; others keep their current values.
		if (!StringUtils.isBlank(portalModel.getAppDldURL())) {
			portalModel.imageID = MD5.toMD5(portalModel.getAppDldURL());
			portalModel.imageUrl = portalModel.getAppLogo();
		}
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public List<PortalModel> getPortalModels() {
		return portalModels;
	}

}
