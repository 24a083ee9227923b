/*
 * Response base type that adds a session time-out error code constant.
 */
package com.dornemex.eas.eclite.support.net;

public abstract class EMPResponse extends Response {
	public static final int		ERROR_SESSION_TIME_OUT = 2;
}
