/*
 * Looks up the administrator openIDs for an enterprise id. isPureJSONRequestMode returns true and
 * getPureJSON carries the eid, while getParams returns null. getHeaderParams adds the signing
 * headers expected by the open-platform endpoint.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 云之家开放平台数据接口 web解决方案：根据EID 获取 管理员的openID
 */
public class GetAdminOpenIdRequest extends Request
{

    public String eid;
    

    @Override
    public Pair[] getParams()
    {
    	return null;
    }
    

    @Override
    public JSONObject getPureJSON() throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        
        // With org.json, putting a null value removes the key, so an unset eid is left out of the
        // body.
        jsonObject.put("eid", eid);
        
        return jsonObject;
    }
    
    @Override
    public void genMetaData()
    {
        setTypeAndAction(3, "openaccess/newrest/getAdminByEid");

    }
    
    @Override
    public boolean isPureJSONRequestMode()
    {
        return true;
    }
    

    /**
     * Sends three headers: a fixed appkey, a fixed signature, and the openToken read from
     * HttpRemoter on each call. The token is therefore whatever is current when the headers are
     * built.
     */
    @Override
    public Pair[] getHeaderParams()
    {
        // 开放平台接口签名请求头
        return Pair.p("appkey", "eHVudG9uZw")
        .p("signature",
                "Ld3dK-9E7r7HKQMZ9j7m1QOp5zCYqjWKH4xupXTaFMDl2UlJzdeQVYsWhb37scAVK-NCC6wW1A9aOYYNjzoQt-yGvup5xmOBR1SsSp690FN8aX4gUwCpxiarbesQ7Z7m9UL1fi7QUWSPBvFuD4twJNi75dOAZW287UWQHijsSqo")
        .p("openToken", HttpRemoter.openToken).get();
    }
    

}
