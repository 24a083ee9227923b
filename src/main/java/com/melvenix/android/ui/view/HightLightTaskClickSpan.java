/*
 * A clickable text span that paints the text it covers in a given color, optionally at a fixed
 * size and in fake bold, and on a tap hands its stored text string to a listener.
 */
package com.melvenix.android.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class HightLightTaskClickSpan extends ClickableSpan {
    boolean hasUnderline = true;
    /**
     * A value of -1 means "keep the paint's own size". updateDrawState only overrides the size
     * when this differs from -1, so passing 18f draws at 18 while the shorter constructors leave
     * the size alone.
     */
    float textSize = -1f;
    boolean fakeBoldText = false;

    String text;
    int color;
    HightLightTaskClickListener listener;

    public HightLightTaskClickSpan(String text, int color, HightLightTaskClickListener listener) {
        this.text = text;
        this.color = color;
        this.listener = listener;
    }

    public HightLightTaskClickSpan(String text, int color, HightLightTaskClickListener listener, boolean hasUnderline) {
        this.text = text;
        this.color = color;
        this.listener = listener;
        this.hasUnderline = hasUnderline;
    }
    
    public HightLightTaskClickSpan(String text, int color, HightLightTaskClickListener listener, boolean hasUnderline, float textSize, boolean fakeBoldText) {
        this.text = text;
        this.color = color;
        this.listener = listener;
        this.hasUnderline = hasUnderline;
        this.textSize = textSize;
        this.fakeBoldText = fakeBoldText;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
        if (textSize != -1) {
            ds.setTextSize(textSize);
        }
        ds.setFakeBoldText(fakeBoldText);
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the tap do nothing. Otherwise the listener receives the string
        // given to the constructor, not the characters the span covers.
        if (listener != null) {
            listener.onClick(text);
        }
    }

    public interface HightLightTaskClickListener {
        public void onClick(String text);
    }
}
