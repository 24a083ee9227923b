/*
 * Targets the delete-app action with type 1 and sends no form params, since getParams returns
 * null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class DeleteAppRequest extends Request{

    @Override
    public Pair[] getParams() {
    	return null;
    }

    @Override
    public void genMetaData()
    {
        setTypeAndAction(1, "ecLite/delAppFromUser.action");
    }

}
