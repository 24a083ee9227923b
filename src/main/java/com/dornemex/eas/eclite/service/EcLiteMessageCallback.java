/*
 * Lets a receiver report an int type and accept a Response.
 */
package com.dornemex.eas.eclite.service;

import com.dornemex.eas.eclite.support.net.Response;

public interface EcLiteMessageCallback {
	
	int getType();
	
	void callback(Response resp);

}
