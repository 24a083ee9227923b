/*
 * Listener method receiving a tag, user data, a packet and two long counts.
 */
package com.melvenix.android.network.UtilClass;

import com.melvenix.android.network.base.GJHttpBasePacket;

public interface GJHttpProgressListener {
	public void transferred(int tag, Object user_data, GJHttpBasePacket hbp,
			long num, long sum);
}
