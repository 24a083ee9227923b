package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import org.json.JSONObject;

/**
 * Reads the app parameter switches from the response. The invitation, bosstalkshow and funcswitch
 * values are each written to both the in-memory context module and the shared-preference config.
 * searchkey is parsed into its field only.
 */
public class AppParamsXTResponse extends Response {
    public String invitation;
    public String searchkey;
    public String bosstalkshow;
    public String funcSwitch;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        if (!bodyJSON.isNull("data")) {
            JSONObject data = bodyJSON.optJSONObject("data");
            if (data != null) {
                // Only error code 0 is acted on; any other code leaves every field null and stores
                // nothing.
                switch (getErrorCode()) {
                    case 0:
                        JSONObject jsonObject = data.optJSONObject("params");
                        if (jsonObject != null) {
                            // optString returns an empty string for a missing key, so the null
                            // checks below pass in that case as well and an empty string gets
                            // stored.
                            invitation = jsonObject.optString("invitation");
                            searchkey = jsonObject.optString("searchkey");
                            bosstalkshow = jsonObject.optString("bosstalkshow");
                            // The JSON key is lowercase funcswitch, while the field is funcSwitch.
                            funcSwitch = jsonObject.optString("funcswitch");
                            if (invitation != null) {
                                ShellContextParamsModule.getInstance().setInvitation(invitation);
                                ShellSPConfigModule.getInstance().setInvitation(invitation);
                            }

                            if (bosstalkshow != null){
                                ShellContextParamsModule.getInstance().setBosstalkshow(bosstalkshow);
                                ShellSPConfigModule.getInstance().setBossTalkShow(bosstalkshow);
                            }

                            if(funcSwitch != null){
                                ShellContextParamsModule.getInstance().setFuncSwitch(funcSwitch);
                                ShellSPConfigModule.getInstance().setFuncSwitch(funcSwitch);
                            }
                        }
                        break;
                }
            }
        }
    }
}
