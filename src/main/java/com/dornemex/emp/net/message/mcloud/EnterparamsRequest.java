/*
 * Asks for an enterprise's open parameters. getParams sends eid as its only pair, and genMetaData
 * selects the openaccess/getParam action.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 云之家开放平台数据接口: 获取企业开放参数
 */
public class EnterparamsRequest extends Request
{

    public String eid;

    public EnterparamsRequest()
    {
    }

    @Override
    public Pair[] getParams()
    {
        return new Pair[] { p("eid", eid) };

    }
    
    @Override
    public void genMetaData()
    {
        setTypeAndAction(3, "openaccess/getParam");

    }
    
}
