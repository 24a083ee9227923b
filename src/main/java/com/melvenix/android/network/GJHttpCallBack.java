/*
 * Result callback for one request, typed by packet class: success gets the request id and packet,
 * failure also gets an AbsException.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;

public interface GJHttpCallBack<T extends GJHttpBasePacket> {

	void onSuccess(int requestId, T packet);

	void onFail(int requestId, T packet, AbsException e);
}
