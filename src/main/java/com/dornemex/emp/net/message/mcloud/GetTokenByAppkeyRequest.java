/*
 * Exchanges an app key and secret for an access token for a given network and client. getPureJSON
 * carries token, secret, appkey, networkid and appclientid, and getParams offers the same values
 * as pairs. getHeaderParams adds a fixed appkey and signature.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class GetTokenByAppkeyRequest extends Request
{
    public String token;

    public String secret;

    public String appkey;

    public String networkid;

    public String appclientid;

    public GetTokenByAppkeyRequest()
    {
    }

    @Override
    public Pair[] getParams()
    {
        // The pairs send appclientid under the key clienttype, while the JSON body names it
        // appclientid, so a change to one does not carry over to the other.
        return Pair.p("token", token).p("secret", secret).p("appkey", appkey).p("networkid", networkid)
                .p("clienttype", appclientid).get();
    }

    @Override
    public JSONObject getPureJSON() throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("secret", secret);
        jsonObject.put("appkey", appkey);
        jsonObject.put("networkid", networkid);
        jsonObject.put("appclientid", appclientid);
        return jsonObject;
    }

    @Override
    public void genMetaData()
    {
        setTypeAndAction(3, "openaccess/newrest/gettokenbyappkey");
    }

    @Override
    public boolean isPureJSONRequestMode()
    {
        return true;
    }

    @Override
    public Pair[] getHeaderParams()
    {
        // 开放平台接口签名请求头
        String signature = "Ld3dK-9E7r7HKQMZ9j7m1QOp5zCYqjWKH4xupXTaFMDl2UlJzdeQVYsWhb37scAVK-NCC6wW1A9aOYYNjzoQt-yGvup5xmOBR1SsSp690FN8aX4gUwCpxiarbesQ7Z7m9UL1fi7QUWSPBvFuD4twJNi75dOAZW287UWQHijsSqo";

        // Unlike GetAdminOpenIdRequest, no openToken header is added here; only appkey and
        // signature are sent.
        return Pair.p("appkey", "eHVudG9uZw")
                .p("signature", signature).get();
    }
}
