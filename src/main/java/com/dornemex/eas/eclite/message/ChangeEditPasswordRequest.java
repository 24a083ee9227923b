/*
 * Builds a password-change request that sends account, old password and new password as a pure
 * JSON body, with appkey and signature passed as header params instead of form params.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class ChangeEditPasswordRequest extends Request
{

    private String account;
    private String oldPassword;
    private String newPassword;

    public void genMetaData()
    {
        setTypeAndAction(3, "openaccess/newrest/changePasswordWithOldPassword");
    }

    public boolean isPureJSONRequestMode()
    {
        return true;
    }

    public org.json.JSONObject getPureJSON()
        throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        // Unset fields are null, and org.json's put removes a key given null, so any field never
        // set is left out of the body.
        jsonObject.put("account", account);
        jsonObject.put("oldPassword", oldPassword);
        jsonObject.put("newPassword", newPassword);
        return jsonObject;
    }

    public Pair[] getParams()
    {
        return null;
    }

    public Pair[] getHeaderParams()
    {
        return Pair.p("appkey", "YOUR_APP_KEY").p("signature", "YOUR_APP_SIGNATURE").get();
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public void setOldPassword(String oldPassword)
    {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword)
    {
        this.newPassword = newPassword;
    }
}
