/*
 * Asks for an admin-related value for an eid, openid and token, with method choosing which value,
 * for example IS_ADMIN or GET_PARAM. getParams offers the four fields as pairs and getPureJSON as
 * a JSON body, and isPureJSONRequestMode returns true.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class GetAdminValueRequest extends Request
{
    
    public static final String IS_ADMIN = "isadmin"; //是否系统管理员
    
    public static final String GET_PARAM = "getParam";//获取开放参数

    public String eid;
    
    public String openid;
    
    public String method; 
    
    public String token;
    
    public GetAdminValueRequest()
    {
    }

    @Override
    public Pair[] getParams()
    {
        return new Pair[] { p("method", method), p("eid", eid), p("openid", openid), p("token", token)};
    }
    
    @Override
    public void genMetaData()
    {
        setTypeAndAction(3, "openaccess/getAdminValue");

    }
 
    @Override
    public boolean isPureJSONRequestMode()
    {
        return true;
    }
    
    @Override
    public JSONObject getPureJSON() throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        
        // org.json's put removes the key when the value is null, so any field left unset is
        // missing from the body.
        jsonObject.put("method", method);
        jsonObject.put("eid", eid);
        jsonObject.put("openid", openid);
        jsonObject.put("token", token);
        
        return jsonObject;
    }
    
}
