/*
 * Reads an enterprise's admin settings from the data object, only when getErrorCode is 0. All five
 * values are kept on this response. invitation, bosstalkshow and funcSwitch are also written to
 * both ShellContextParamsModule and ShellSPConfigModule, each getting the same value. Any other
 * error code, or data that is missing or not an object, leaves the fields unset, with bosstalkName
 * staying empty.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import org.json.JSONObject;

/**
 * 云之家开放平台：获取企业管理参数
 */
public class GetAdminParamsResponse extends Response
{

    public String invitation;

    public String isInviteApprove;

    public String bosstalkshow;

    public String bosstalkName = "";

    public String funcSwitch;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception
    {
        if (!bodyJSON.isNull("data"))
        {

            //解析获取的信息
            JSONObject data = bodyJSON.optJSONObject("data");

            if (data != null)
            {
                // Only error code 0 parses anything; the default case does nothing.
                switch (getErrorCode())
                {
                    case 0:
                    {
                        // Missing keys fall back to defaults: invitation "0", isInviteApprove "1",
                        // and an empty string for bosstalkshow and funcswitch.
                        invitation = data.optString("invitation", "0");
                        isInviteApprove = data.optString("isInviteApprove", "1");

                        bosstalkshow = data.optString("bosstalkshow", "");
                        bosstalkName = data.optString("bosstalkName");

                        // The JSON key is the lower-case funcswitch, unlike the field name.
                        funcSwitch = data.optString("funcswitch", "");

                        // isInviteApprove and bosstalkName are not copied to either module; they
                        // exist only on this response.
                        if (invitation != null)
                        {
                            ShellContextParamsModule.getInstance().setInvitation(invitation);
                            ShellSPConfigModule.getInstance().setInvitation(invitation);
                        }
                        if (bosstalkshow != null)
                        {
                            ShellContextParamsModule.getInstance().setBosstalkshow(bosstalkshow);
                            ShellSPConfigModule.getInstance().setBossTalkShow(bosstalkshow);                           
                        }
                        if (funcSwitch != null)
                        {
                            ShellContextParamsModule.getInstance().setFuncSwitch(funcSwitch);
                            ShellSPConfigModule.getInstance().setFuncSwitch(funcSwitch);
                        }
                    }
                        break;
                    default:
                        break;
                }

            }
        }

    }
}
