/*
 * Decodes the same way as GetAdminValueResponse: state takes the body's success key. isAdmin reads
 * data only when the inherited success field is true and otherwise stays false.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 云之家开放平台 web解决方案：判断是否企业管理员
 */
public class IsAdminResponse extends Response
{

    public boolean isAdmin = false;
    
    public boolean state = false;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception
    {
        state = bodyJSON.optBoolean("success", false);
        if (success)
        {
            isAdmin = bodyJSON.optBoolean("data", false);
        }
    }
}
