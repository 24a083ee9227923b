/*
 * Callback for a connection's outcome: success, or failure or close with a message.
 */
package com.melvenix.android.push;

public interface ConnetListener {

	void onSuccess();
	
	void onFailed(String msg);
	
	void onClose(String msg);
}
