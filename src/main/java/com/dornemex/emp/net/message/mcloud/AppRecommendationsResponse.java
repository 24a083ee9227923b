/*
 * Decodes a paged list of recommended apps into the App holder defined here, along with the total
 * and end flags. Each App gets image-loading keys derived from its download URL and logo.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRecommendationsResponse extends Response {

	private boolean end;
	private int total;
	private List<App> apps = new LinkedList<App>();
	
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// A missing or null data object leaves the list empty and total and end at their defaults.
		if (!bodyJSON.isNull("data")) {
			JSONObject data = bodyJSON.getJSONObject("data");
			
			// The list array is required, and a missing one throws.
			JSONArray arrs = data.getJSONArray("list");
			for (int i = 0; i < arrs.length(); i++)
				apps.add(parse(arrs.getJSONObject(i)));
			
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
	
	private static App parse(JSONObject obj) throws Exception {
		App app = new App();
		// appClientId is kept as a string here, whereas the PortalModel parsers read it as an int.
		app.appClientId = getString(obj, "appClientId");
		app.appName = getString(obj, "appName");
		app.appLogo = getString(obj, "appLogo");
		app.appDesc = getString(obj, "appDesc");
		app.downloadURL = getString(obj, "downloadURL");
		app.detailURL = getString(obj, "detailURL");
		app.newer = getBoolean(obj, "newer");
		makeAsynImageSupport(app);
		return app;
	}
	
	private static void makeAsynImageSupport(App app) {
		// Items with a blank download URL get no imageID or imageUrl, even when they have a logo.
		if (!StringUtils.isBlank(app.downloadURL)) {
			app.imageID = MD5.toMD5(app.downloadURL);
			app.imageUrl = app.appLogo;
		}
	}
	
	public List<App> getApps() {
		return apps;
	}
	
	public void setApps(List<App> apps) {
		this.apps = apps;
	}
	
	/**
	 * A plain public-field holder; it extends AsynImageSupport so that imageID and imageUrl can be
	 * set on it.
	 */
	public static class App extends ImageUitls.AsynImageSupport {
		private static final long serialVersionUID = 1L;
		public String appClientId, appName, appLogo, appDesc, downloadURL, detailURL;
		public boolean newer;
	}
}
