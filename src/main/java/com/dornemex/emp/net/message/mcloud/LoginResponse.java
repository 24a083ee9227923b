/*
 * Decodes a login reply's "data" object into this response's fields, and pushes parts of it into
 * shared app state. The team-account list and the authentication flag go to AppSPConfigModule. The
 * oauth token pair and network id go to RuntimeConfig as temporary values, and the bound phone and
 * email go to UserPrefs. Identity fields are copied into the Me singleton and saved with
 * Me.putOpenInfo. setTeamAccount must be called before decodeBody runs, because that flag decides
 * whether the raw data JSON is kept.
 */
package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.KLog;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResponse extends Response {
	
	 private String token;
	 private String bizId;
	 private int partnerType;
	 private String name;
	 private String gender;
	 private String eid;
	 private String photoUrl;
	 private String openId ,oid,orgId;
	 
	 /**
	  * Holds the server's team account array; it is null when the key is absent or not an array,
	  * since optJSONArray is used.
	  */
	 private JSONArray teamAccount;
	 
	 //是否允许切换语言。如果值为false表明隐藏图标(团队账号不能切换)，如果值为true表明显示语言切换图标。 false true
	 private boolean enabledLanguage;
	 //当前语言标识.ZH_CN, US_EN(DEFAULT)
	 private String currentLanguage;
	 
	 public String getOid() {
		return oid;
	}
	
	public void setBizId(String bizId) {
		this.bizId = bizId;
	}
	
	public String getEid() {
		return eid;
	}
	
	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getOrgId() {
		return orgId;
	}
	
	private String companyName;
	 
	 private String data;
	
	public String getCompanyName() {
		return companyName;
	}

	private String oauth_token,oauth_token_secret,wbNetworkId,wbUserId;
    private boolean authentication;

	/*绑定手机和邮箱*/
    private String bindPhone,bindEmail;

    
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// The body is read only when "data" is present, not JSON null, and its string form is
		// non-empty; otherwise every field keeps its earlier value and no shared state is touched.
		// getJSONObject throws if "data" is a non-empty value that is not an object.
		if (!bodyJSON.isNull("data")&&bodyJSON.optString("data").length() != 0 ) {
			JSONObject obj = bodyJSON.getJSONObject("data");
			// The raw data JSON is stored only for non-team-account logins, so for a team account
			// getData returns whatever setData or an earlier decode left.
			if (!isTeamAccount) {
			    this.data = bodyJSON.getJSONObject("data").toString();
            }
			
			// optString gives an empty string for a missing key, so absent fields become "" rather
			// than null; oid is read from the key "oId".
			this.token = obj.optString("token");
			this.orgId = obj.optString("orgId");
			this.oid = obj.optString("oId");
			this.openId = obj.optString("openId");
			this.eid = obj.optString("eid");
			this.bizId = obj.optString("bizId");
			this.name = obj.optString("name");
			this.photoUrl = obj.optString("photoUrl");
			this.gender =  obj.optString("gender");
			this.wbUserId = obj.optString("wbUserId");
			this.wbNetworkId = obj.optString("wbNetworkId");
			this.oauth_token = obj.optString("oauth_token");
			this.oauth_token_secret = obj.optString("oauth_token_secret");
			this.enabledLanguage = obj.optBoolean("enabledLanguage");
            this.authentication = obj.optBoolean("auth.verify.isopen");
			this.currentLanguage = obj.optString("language");
			this.partnerType = obj.optInt("partnerType");
			this.teamAccount = obj.optJSONArray("teamAccount");
			// The "switch_team_account" entry is overwritten on every decode: with the array text
			// when it has at least one element, otherwise with "", so a list from a previous login
			// does not remain.
			if (teamAccount != null && teamAccount.length() > 0) {
				AppSPConfigModule.getInstance().putString("switch_team_account", teamAccount.toString());
			}else {
			    AppSPConfigModule.getInstance().putString("switch_team_account", "");
            }
			//存储是否开启存储权限认证
            AppSPConfigModule.getInstance().putBoolean("authentication", this.authentication);

			KLog.d("login", "NetworkId:"+wbNetworkId);
			// The temporary oauth credentials and network id are published even when empty, since
			// optString turns missing keys into "".
			RuntimeConfig.setTmpToken(oauth_token);
			RuntimeConfig.setTmpTokenSecret(oauth_token_secret);
			RuntimeConfig.setTmpNetwork(wbNetworkId);
			
			this.bindPhone = obj.optString("bindedPhone");
			this.bindEmail = obj.optString("bindedEmail");
			this.companyName = obj.optString("companyName");
			UserPrefs.setBindPhoneAndEmail(bindPhone, bindEmail);

			Me me = Me.get();
			me.openId = this.openId;
			me.oId = this.oid;
			me.open_eid = this.eid;
			// The same eid is written to both open_eid and gNo.
			me.gNo = this.eid;
			me.open_bizId = this.bizId;
			me.open_name = this.name;
			me.open_photoUrl = this.photoUrl;
			me.open_gender = this.gender;
			// This persists the updated Me; fields not assigned above keep their prior values.
			Me.putOpenInfo(me);
		}
	}
	public String getBizId() {
		return bizId;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}
	
	public String getToken() {
        return token;
    }
	
	public void setToken(String token) {
        this.token = token;
   }

	public int getPartnerType() {
		return partnerType;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getOpenId() {
		return openId;
	}

	public boolean isEnabledLanguage() {
		return enabledLanguage;
	}
	
	public void setEnabledLanguage(boolean enabledLanguage) {
		this.enabledLanguage = enabledLanguage;
	}
	
	public String getCurrentLanguage() {
		return currentLanguage;
	}
	
    /**
     * Callers set this before decoding, and decodeBody reads it to decide whether data is kept.
     */
    private boolean isTeamAccount;

	public boolean isTeamAccount() {
		return isTeamAccount;
	}

	public void setTeamAccount(boolean isTeamAccount) {
		this.isTeamAccount = isTeamAccount;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
}
