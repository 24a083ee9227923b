/*
 * Asks whether the user with openid is an administrator of enterprise eid. Both are sent as pairs
 * to openaccess/isadmin; unlike GetAdminValueRequest, this request has no JSON body override.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 云之家开放平台 web解决方案：判断是否企业管理员
 */
public class IsAdminRequest extends Request
{

    public String eid;
    
    public String openid;

    public IsAdminRequest()
    {
    }

    @Override
    public Pair[] getParams()
    {

        return new Pair[] { p("openid", openid), p("eid", eid) };
    }
    
    @Override
    public void genMetaData()
    {
        setTypeAndAction(3, "openaccess/isadmin");
    }
 
}
