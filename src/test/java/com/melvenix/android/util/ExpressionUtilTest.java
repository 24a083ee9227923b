/*
 * Checks that ExpressionUtil replaces known bracketed emotion text with image spans, keeps unknown
 * bracketed text unchanged, and drops the trailing newlines.
 */
package com.melvenix.android.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 表情文字（如 [微笑]）在消息与动态里换成表情图，认不出的方括号文字原样保留。 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionUtilTest {

    @Test
    public void knownSmileyTextBecomesImageSpanUnknownStaysText() {
        SpannableString s = ExpressionUtil.getExpressionString(RuntimeEnvironment.getApplication(),
                "早[微笑]好[不存在][哈哈]\n\n", "\\[\\S*?\\]");

        assertEquals("早[微笑]好[不存在][哈哈]", s.toString());
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // Worked offsets: 早 is at 0, [微笑] spans 1 to 4 (end exclusive 5), 好 is at 5, [不存在] spans 6
        // to 10, and [哈哈] starts at 11.
        assertEquals(1, s.getSpanStart(spans[0]));
        assertEquals(5, s.getSpanEnd(spans[0]));
        assertEquals(11, s.getSpanStart(spans[1]));
    }
}
