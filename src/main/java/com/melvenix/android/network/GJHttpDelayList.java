/*
 * Static helpers keyed by a name. As shown, storeHttpDelayRequest returns false, clearHttpDelay
 * does nothing, and dealAllHttpDelay returns a new empty list on each call.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.base.GJHttpBasePacket;

import java.util.ArrayList;

public class GJHttpDelayList {
	private static final String HttpDelay_Num_Key = "num";
	private static final String HttpDelay_Request_Key = "rq";
	private static final String HttpDelay_Perf_Key = "hpdl%s";

	public static boolean storeHttpDelayRequest(String mvpName,
			GJHttpBasePacket packet) {
		return false;

	}

	public static void clearHttpDelay(String mvpName) {
	}

	public static ArrayList<GJHttpBasePacket> dealAllHttpDelay(String mvpName) {
		ArrayList<GJHttpBasePacket> requestHttpPackets = new ArrayList<GJHttpBasePacket>();

		return requestHttpPackets;
	}
}
