/*
 * Fetches the password-complexity settings as a pure JSON request of type 3 with no parameters.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class ChangePwdSettingRequest extends Request {

    /**
     * The constructor sets type and action at once, and genMetaData sets them again with a leading
     * slash on the path.
     */
    public ChangePwdSettingRequest() {
        setTypeAndAction(3, "openaccess/user/getpwdsetting");
    }

    @Override
    public Pair[] getParams() {
        return null;
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(3, "/openaccess/user/getpwdsetting");
    }

    @Override
    public boolean isPureJSONRequestMode() {
        return true;
    }
}
