/*
 * Action is a command with one doIt method; Mapper maps int ids to actions, add returns the map so
 * calls chain from init(), and a repeated id replaces the earlier action.
 */
package com.dornemex.eas.eclite.support.lib;

import java.util.HashMap;

/**
 * <p>
 * (主要是提供些常用的简单数据结构)
 */
public abstract class Action {
    public abstract void doIt();

    public static Mapper init() {
        return new Mapper();
    }

    public static class Mapper extends HashMap<Integer, Action> {
        private static final long serialVersionUID = 1L;

        public Mapper add(int rid, Action action) {
            this.put(rid, action);
            return this;
        }
    }
}
