/*
 * Requests the current do-not-disturb settings. It carries no parameters, so only the action path
 * set in genMetaData identifies it.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取免打扰设置
 */
public class DisturbRequest extends Request {

	@Override
	public Pair[] getParams() {
		return Pair.EMPTY_PAIRS;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "xuntong/ecLite/convers/getDoNotDisturb");// 免打扰
	}

}
