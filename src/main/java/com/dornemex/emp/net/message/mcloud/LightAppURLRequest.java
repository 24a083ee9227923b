/*
 * Requests the launch URL for one light app at getLightAppURL.action. The app is identified by mid
 * and appid, with urlParam and an optional type.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

public class LightAppURLRequest extends Request
{

    private String openToken;

    private String mid;

    private String appid;

    private String urlParam;

    private String type;

    /**
     * A blank type sends only mid, appid and urlParam; a type such as "1" is added as a fourth
     * pair.
     */
    @Override
    public Pair[] getParams()
    {
        // type为空时不传该参数
        return StringUtils.isBlank(type) ? Pair.p("mid", mid).p("appid", appid).p(
                "urlParam", urlParam).get() : Pair.p("mid", mid).p("appid", appid).p("urlParam", urlParam).p(
                "type", type).get();
    }

    @Override
    public void genMetaData()
    {
        setTypeAndAction(2, "getLightAppURL.action");
    }

    public void setMid(String mid)
    {
        this.mid = mid;
    }

    public void setAppid(String appid)
    {
        this.appid = appid;
    }

    public void setOpenToken(String openToken)
    {
        this.openToken = openToken;
    }

    public void setUrlParam(String urlParam)
    {
        this.urlParam = urlParam;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
