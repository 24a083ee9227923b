/*
 * Reads server parameter switches from "data" and writes most of them twice: into the in-memory
 * ShellContextParamsModule and the persisted ShellSPConfigModule, so both hold the same value
 * after a decode. Most are strings defaulting to "0" or "" when missing, and canCancelMsgMin is an
 * int defaulting to -1. The group talk value, vendor id and sign key go only to
 * ShellSPConfigModule, and the network-org flag goes only to AppPrefs as a boolean.
 */
package com.dornemex.emp.net.message.mcloud;

import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import org.json.JSONObject;

public class McloudParamResponse extends Response {
    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // The test uses OR: decoding goes ahead when "data" is non-null, or when "success" is
        // true. getBoolean is evaluated only when "data" is null, and it throws if "success" is
        // absent; getJSONObject throws if "data" is null at that point.
        if (!bodyJSON.isNull("data") || bodyJSON.getBoolean("success")) {
            JSONObject data = bodyJSON.getJSONObject("data");
            // The "0" default applies only when the key is missing; keys read without a default
            // give "" when missing.
            String wpsOpenMode = data.optString("wpsOpenMode", "0");
            ShellContextParamsModule.getInstance().setWpsOpenMode(wpsOpenMode);
            ShellSPConfigModule.getInstance().setWpsOpenMode(wpsOpenMode);

            String isIntergrationMode = data.optString("isIntergrationMode", "0");
            ShellContextParamsModule.getInstance().setIsIntergrationMode(isIntergrationMode);
            ShellSPConfigModule.getInstance().setIsIntergrationMode(isIntergrationMode);

            String appAllowedDownloadFileExt = data.optString("appAllowedDownloadFileExt");
            ShellContextParamsModule.getInstance().setAppAllowedDownloadFileExt(appAllowedDownloadFileExt);
            ShellSPConfigModule.getInstance().setAppAllowedDownloadFileExt(appAllowedDownloadFileExt);

            String bosstalkshow = data.optString("bosstalkshow");//获取bosstalkshow字段
            ShellContextParamsModule.getInstance().setBosstalkshow(bosstalkshow);
            ShellSPConfigModule.getInstance().setBossTalkShow(bosstalkshow);//存储bosstalkshow字段

            String supportNotMobile = data.optString("supportNotMobile", "0");
            ShellContextParamsModule.getInstance().setSupportNotMobile(supportNotMobile);
            ShellSPConfigModule.getInstance().setSupportNotMobile(supportNotMobile);

            String isDefaultHidePhone = data.optString("isDefaultHidePhone", "0");
            ShellContextParamsModule.getInstance().setIsDefaultHidePhone(isDefaultHidePhone);
            ShellSPConfigModule.getInstance().setIsDefaultHidePhone(isDefaultHidePhone);

            String isInviteApprove = data.optString("isInviteApprove", "0");
            ShellContextParamsModule.getInstance().setIsInviteApprove(isInviteApprove);
            ShellSPConfigModule.getInstance().setIsInviteApprove(isInviteApprove);

            String funcSwitch = data.optString("funcswitch");//获取功能开关 字段
            ShellContextParamsModule.getInstance().setFuncSwitch(funcSwitch);
            ShellSPConfigModule.getInstance().setFuncSwitch(funcSwitch); //存储功能开关字段

            String wpsApkUrl = data.optString("wpsApkUrl");
            ShellContextParamsModule.getInstance().setWpsApkUrl(wpsApkUrl);
            ShellSPConfigModule.getInstance().setWpsApkUrl(wpsApkUrl);

            String invitation = data.optString("invitation");
            ShellContextParamsModule.getInstance().setInvitation(invitation);
            ShellSPConfigModule.getInstance().setInvitation(invitation);

            String contactStyle = data.optString("contactStyle");
            ShellContextParamsModule.getInstance().setContactStyle(contactStyle);
            ShellSPConfigModule.getInstance().setContactStyle(contactStyle);

            String limitMobileShare = data.optString("limitMobileShare");
            ShellContextParamsModule.getInstance().setLimitMobileShare(limitMobileShare);
            ShellSPConfigModule.getInstance().setLimitMobileShare(limitMobileShare);
            
            // optInt returns -1 when the key is missing or cannot be read as a number.
            int canCancelMsg = data.optInt("canCancelMsgMin", -1);
            ShellContextParamsModule.getInstance().setCanCancelMsgMin(canCancelMsg);
            ShellSPConfigModule.getInstance().setCanCancelMsgMin(canCancelMsg);

            //是否是网型组织架构
            AppPrefs.setIsNetworkOrgTreeInfo("1".equals(data.optString("isNetworkOrgTreeInfo")));

            //群视频获取
            String groupTalk = data.optString("groupTalk", "0");
            // This value is only persisted; ShellContextParamsModule does not get it.
            ShellSPConfigModule.getInstance().setGroupTalk(groupTalk);

            //声网
            String agoraVendorid = data.optString("vendorid", "");
            // The vendor id and sign key default to "" and are persisted only.
            ShellSPConfigModule.getInstance().setAgoraVendorId(agoraVendorid);
            String agoraSignKey = data.optString("signkey", "");
            ShellSPConfigModule.getInstance().setAgoraSignValue(agoraSignKey);
        }
    }
}
