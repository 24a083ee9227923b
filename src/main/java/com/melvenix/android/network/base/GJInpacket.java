/*
 * Receives a parsed response: the raw bytes, the encoding to decode them with, the source
 * connection and an extra object.
 */
package com.melvenix.android.network.base;

import com.melvenix.android.network.exception.AbsException;

import java.nio.ByteBuffer;

/**
 * origin 从网络获取的数据,并经过服务器解包产生原始数据
 */
public interface GJInpacket {
    public void httpResponse(ByteBuffer origin, String responseEncoding, GJHttpBaseConnection httpConnection,
            Object object) throws AbsException;

}
