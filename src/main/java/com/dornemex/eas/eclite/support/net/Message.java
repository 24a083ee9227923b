/*
 * Integer request-type codes that HttpRemoter's doRemote and getUrl use to pick a server.
 */
package com.dornemex.eas.eclite.support.net;

public interface Message {
	public int TYPE_EMPServer = 0;
	public int TYPE_EMPServer_COMMON = 1;

	public int TYPE_CLOUD = 2;
	public int TYPE_OPENServer = 3;
	public int TYPE_CLOUDOPEN = 5;
	public int TYPE_FAKE = -1;
	/**正常请求*/
	public int TYPE_NORMAL = 6;
}
