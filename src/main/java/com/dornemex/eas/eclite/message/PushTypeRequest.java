/*
 * Asks the getPushType action which push type applies, sending the device's ROM information as
 * phoneModel.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.DistinguishRom;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class PushTypeRequest extends Request {
  
	@Override
    public Pair[] getParams() {
		// The ROM information is looked up each time the parameters are built.
		return Pair.p("phoneModel",DistinguishRom.getRomInfo()).get();
    }

	@Override
    public void genMetaData() {
	    setTypeAndAction(1, "getPushType.action");
    }
	
}
