/*
 * Checked exception that carries only a message string.
 */
package com.dornemex.eas.eclite.support.net;

public class MessageException extends Exception {
	public MessageException(String message) {
		super(message);
	}
}
