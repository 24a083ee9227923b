package com.dornemex.eas.eclite.service;

import java.util.HashMap;
import java.util.Map;

/**
 * A queue node carrying a code, a due time and a lazily created key-value map. Instances are
 * reused through a pool of at most 10.
 */
public final class EcLiteServiceMessage {
    /**
     * User-defined message code so that the recipient can identify what this message is about.
     */
    public int what;

    Map<String, Object> data;

    /**
     * time at which the message is due; 0 while the message is not queued
     */
    /*package*/long when;

    /*package*/EcLiteServiceMessage next;

    private static Object mPoolSync = new Object();

    private static EcLiteServiceMessage mPool;

    private static int mPoolSize = 0;

    private static final int MAX_POOL_SIZE = 10;

    /***
     * 从缓存池里取出一个消息，池为空时新建
     */
    public static EcLiteServiceMessage obtain() {
        synchronized (mPoolSync) {
            if (mPool != null) {
                EcLiteServiceMessage m = mPool;
                mPool = m.next;
                m.next = null;
                mPoolSize--;
                return m;
            }
        }
        // Allocation happens outside the lock and only when the pool is empty.
        return new EcLiteServiceMessage();
    }

    /*package*/void clearForRecycle() {
        what = 0;
        when = 0;
        data = null;
    }

    public Object get(String key) {
        return getData().get(key);
    }

    private Map<String, Object> getData() {
        if (data == null) {
            data = new HashMap<String, Object>();
        }
        return data;
    }

    public int getInt(String key) {
        // Unboxes the stored value. It throws if the key is absent or holds something other than
        // an Integer.
        return (Integer) getData().get(key);
    }

    public String getString(String key) {
        return (String) getData().get(key);
    }

    public long getWhen() {
        return when;
    }

    public void put(String key, Object val) {
        getData().put(key, val);
    }

    public void putInt(String key, int val) {
        getData().put(key, val);
    }

    public void putString(String key, String val) {
        getData().put(key, val);
    }

    /**
     * Return a Message instance to the global pool. You MUST NOT touch the Message after calling this function - it has effectively been
     * freed.
     */
    public void recycle() {
        synchronized (mPoolSync) {
            // When the pool already holds 10, the message is not cleared or linked; it is left for
            // the garbage collector.
            if (mPoolSize < MAX_POOL_SIZE) {
                // Resetting when to 0 lets enqueueMessage accept this instance again.
                clearForRecycle();

                next = mPool;
                mPool = this;
                mPoolSize++;
            }
        }
    }

    /**
     * Returns a string containing a concise, human-readable description of this object.
     *
     * @return a printable representation of this object.
     */
    @Override
    public String toString() {
        return "{ what=" + what + " when=" + when + " }";
    }
}
