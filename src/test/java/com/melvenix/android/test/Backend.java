package com.melvenix.android.test;

import com.melvenix.stub.backend.BackendServer;

import java.net.BindException;

/** 测试用：在 127.0.0.1:8090（清单与 BuildConfig 指向的端口）起后台替身，整个测试进程共用一个。 */
public final class Backend {

    private static BackendServer server;

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            try {
                server = BackendServer.start(8090);
            } catch (BindException e) {
                throw new IllegalStateException("127.0.0.1:8090 已被占用", e);
            }
        }
        return server;
    }

    private Backend() {
    }
}
