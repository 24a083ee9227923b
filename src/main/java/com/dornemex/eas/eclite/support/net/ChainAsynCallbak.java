/*
 * Callback that decides after each chained response whether the chain continues.
 */
package com.dornemex.eas.eclite.support.net;

public abstract class ChainAsynCallbak<Response> {
	public abstract boolean  process(Response result, Chain chain);
	
	public void onException(Exception e) {}
}
