/*
 * Receives the running byte count and the total from this package's counting streams.
 */
package com.melvenix.android.network.UtilClass;

public interface GJProgressListener{
    public void transferred(long num, long sum);
}
