/*
 * Abstract hook with one method that receives an engine manager, a base packet and an engine;
 * subclasses decide what it does.
 */
package com.melvenix.android.network.UtilClass;

import com.melvenix.android.network.GJHttpEngine;
import com.melvenix.android.network.GJHttpEngineManager;
import com.melvenix.android.network.base.GJHttpBasePacket;

public abstract class GJHttpBOPacketBuilder {
	public abstract void BOPacketBuilder(GJHttpEngineManager outer,
			GJHttpBasePacket hbp, GJHttpEngine engine);
}
