/*
 * Builds a spannable copy of the text and scans it with three regexes. #topic# spans open the
 * topic timeline with the group id and name. @mentions are only colored, and web addresses become
 * URLSpans. LinkMovementMethod is installed so the clickable spans receive taps.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvenix.android.ui.fragment.TopicTimelineFragmentActivity;
import com.melvenix.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 高亮显示正文中的 #话题#、@人名 和网址；点击话题进入话题动态，点击网址用浏览器打开
 */
public class HighLightTextView extends TextView {

    /**
     * Matches text between two hash marks with no hash or newline inside; group 1 is the topic
     * without the marks.
     */
    private static final Pattern TOPIC = Pattern.compile("#([^#\\n]+)#");
    /**
     * An @ followed by word characters, CJK characters or hyphens.
     */
    private static final Pattern MENTION = Pattern.compile("@[\\w\\u4e00-\\u9fa5\\-]+");
    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param groupId 所在小组id，话题在小组内时带上，可为null
     * @param groupName 所在小组名，可为null
     */
    public void setText(CharSequence text, final String groupId, final String groupName) {
        // The builder copies the text, so offsets matched on the original apply unchanged to the
        // builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int color = getResources().getColor(R.color.high_text_color);

        Matcher topic = TOPIC.matcher(text);
        while (topic.find()) {
            final String topicName = topic.group(1);
            // The listener starts the topic timeline with the name it receives, plus the group id
            // and name, which may be null.
            builder.setSpan(new HightLightTaskClickSpan(topicName, color,
                    new HightLightTaskClickSpan.HightLightTaskClickListener() {
                        @Override
                        public void onClick(String name) {
                            Intent intent = new Intent(getContext(), TopicTimelineFragmentActivity.class);
                            intent.putExtra("Topic", name);
                            intent.putExtra("GroupId", groupId);
                            intent.putExtra("GroupName", groupName);
                            getContext().startActivity(intent);
                        }
                    }), topic.start(), topic.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher mention = MENTION.matcher(text);
        while (mention.find()) {
            // Mentions get color only and no click handling.
            builder.setSpan(new ForegroundColorSpan(color), mention.start(), mention.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher url = URL.matcher(text);
        while (url.find()) {
            String link = url.group();
            builder.setSpan(new URLSpan(link.startsWith("www.") ? "http://" + link : link), url.start(), url.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Without LinkMovementMethod the click and URL spans would not respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Passing only the builder calls TextView.setText(CharSequence), not this three-argument
        // overload.
        setText(builder);
    }
}
