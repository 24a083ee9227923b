/*
 * Requests parameter URLs for several light apps at GetLightAppsParamURL.action. getParams sends
 * mid, appids and urlParam, plus the current user's id from Me.get(), read when getParams runs.
 * These are the same pairs that GetDefineLightAppsURLRequest builds.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class LightAppsMenuRequest extends Request
{

	private String openToken;
	private String mid;
	private String appids;
	private String urlParam;

	@Override
	public Pair[] getParams()
	{

		return Pair.p("mid", mid).p("appids", appids).p("urlParam", urlParam).p("personId", Me.get().id).get();
	}

	@Override
	public void genMetaData()
	{
		setTypeAndAction(2, "GetLightAppsParamURL.action");
	}

	public void setMid(String mid)
	{
		this.mid = mid;
	}

	public void setAppids(String appids)
	{
		this.appids = appids;
	}

	public void setOpenToken(String openToken)
	{
		this.openToken = openToken;
	}

	public void setUrlParam(String urlParam)
	{
		this.urlParam = urlParam;
	}

}
