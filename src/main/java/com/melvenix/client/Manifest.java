/*
 * Holds the app's custom permission name required for receiving push broadcasts.
 */
package com.melvenix.client;

public final class Manifest {
    public static final class permission {
        /**
         * 适配小米推送广播接受的权限字段.
         */
        public static final String MIPUSH_RECEIVE = "com.sdcic.melvenix.client.permission.MIPUSH_RECEIVE";
    }
}
