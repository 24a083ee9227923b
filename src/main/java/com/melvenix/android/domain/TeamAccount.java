/*
 * Plain serializable holder for one account's login data: display name, network info, OAuth token
 * and secret, header image URL, open token and open id, plus a flag for team accounts. Each field
 * is read and written only through its own getter and setter, with no checks or derived values.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

public class TeamAccount implements Serializable {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String networkInfo;
    private String oauth_token;
    private String oauth_token_secret;
    private String headerUrl;
    private String openToken;
    /**
     * The accessors follow the JavaBeans boolean pattern, isTeamAccount and setTeamAccount, so
     * bean-based tools see the property as teamAccount.
     */
    private boolean isTeamAccount;
    private String openId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOauth_token() {
        return oauth_token;
    }

    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public String getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(String networkInfo) {
        this.networkInfo = networkInfo;
    }

    public String getOauth_token_secret() {
        return oauth_token_secret;
    }

    public void setOauth_token_secret(String oauth_token_secret) {
        this.oauth_token_secret = oauth_token_secret;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public boolean isTeamAccount() {
        return isTeamAccount;
    }

    public void setTeamAccount(boolean teamAccount) {
        isTeamAccount = teamAccount;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
