/*
 * Holds an immutable Crouton display duration built by the nested Builder, which starts at 3000
 * ms; Crouton reads the package-private field directly, and DURATION_INFINITE (-1) tells it not to
 * schedule a timed hide.
 */
package com.melvenix.android.ui.crouton;

/**
 * Crouton的显示配置
 */
public class Configuration {

    /** 一直显示，直到手动隐藏 */
    public static final int DURATION_INFINITE = -1;
    private static final int DURATION_DEFAULT = 3000;

    final int durationInMilliseconds;

    private Configuration(Builder builder) {
        this.durationInMilliseconds = builder.durationInMilliseconds;
    }

    public static class Builder {
        private int durationInMilliseconds = DURATION_DEFAULT;

        /** 显示时长(毫秒)，-1表示一直显示 */
        public Builder setDuration(int duration) {
            this.durationInMilliseconds = duration;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
