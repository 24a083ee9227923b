/*
 * Asks the server whether conversation data changed, sending the last general update time plus the
 * last fetch time of each public account the user follows.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class NeedUpdateRequest extends Request {

	String updateTime;

	@Override
	public Pair[] getParams() {
		return null;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject rtn = new JSONObject();
		rtn.put("updateTime", updateTime);
		JSONObject pubUpdateTime = new JSONObject();
		// The loop expects a non-null list; with no public accounts the pubAccount object is
		// simply sent empty.
		List<PublicAccount> pubAccounts = Me.getPublicAccounts(null);
		for (PublicAccount account : pubAccounts) {
			String lastUpdateTime = Cache.getGroupLastFetchTime(account.getPublicId());
			// Accounts never fetched have no stored time and are left out, so only accounts with a
			// known fetch time are sent.
			if (!StringUtils.isBlank(lastUpdateTime)) {
				pubUpdateTime.put(account.getPublicId(), lastUpdateTime);
			}
		}
		rtn.put("pubAccount", pubUpdateTime);
		return rtn;
	}

	@Override
	public void genMetaData() {
		setMode(2);
		setTypeAndAction(1, "ecLite/convers/needUpdate.action");
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
