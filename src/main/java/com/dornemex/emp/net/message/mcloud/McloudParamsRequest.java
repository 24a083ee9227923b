/*
 * Requests parameters for one eid by sending it as the only pair to "openadmin/getParam" under
 * type 3; eid must be set before getParams runs.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class McloudParamsRequest extends Request{
    
    String eid ;
    
    @Override
    public Pair[] getParams() {
        return Pair.p("eid", eid).get();
    }
    
    @Override
    public void genMetaData() {
        setTypeAndAction(3, "openadmin/getParam");
    }
    
    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
