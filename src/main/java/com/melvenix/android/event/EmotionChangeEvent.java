/*
 * Carries no data; its type alone is the signal receivers react to.
 */
package com.melvenix.android.event;

public class EmotionChangeEvent {
    @SuppressWarnings("unused")
    String mNothing;

    public EmotionChangeEvent() {
    }
}
