/*
 * Sends groupId and managerIds as form parameters to the transferManager action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class TransferManagerRequest extends Request{
    public String groupId;
    public String managerIds;


    @Override
    public Pair[] getParams() {
        // managerIds is a single string here and goes out under the key managerId.
        return Pair.p("groupId", groupId)
                .p("managerId", managerIds)
                .get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "ecLite/convers/transferManager");
    }
}
