/*
 * Turns bracketed emoticon tokens in message text into inline images. getExpressionString trims
 * trailing newlines, compiles the caller's regex case-insensitively and hands the text to
 * dealExpression. dealExpression looks each match up in the token-to-drawable map built once when
 * the class loads and covers the matched characters with a VerticalAlignCenterImageSpan. That span
 * sizes and draws its image from the paint's font metrics, so an emoticon sits on the text line
 * without changing the line's height. The three public arrays are static tables that this file
 * itself never reads.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.melvenix.client.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil{

    /**
     * Built once during class initialisation by buildSmileyResId and shared by every call;
     * dealExpression only reads it, so a token absent from this map is left as plain text.
     */
    public static HashMap<String, Integer> mSmileyTextToId = buildSmileyResId();
    /**
     * Bracketed token strings; nothing in this class reads this array, the map above is the only
     * table used for conversion.
     */
    public static String[] smileText = { "[微笑]", "[嘻嘻]", "[哈哈]", "[可爱]", "[爱你]",
            "[亲亲]", "[太开心]", "[鼓掌]", "[偷笑]", "[做鬼脸]", "[害羞]", "[酷]", "[花心]",
            "[钱]", "[奋斗]", "[吃惊]", "[馋嘴]", "[懒得理你]", "[思考]", "[嘘]", "[疑问]",
            "[汗]", "[困]", "[打哈气]", "[睡觉]", "[哼]", "[闭嘴]", "[鄙视]", "[委屈]",
            "[挖鼻屎]", "[生病]", "[晕]", "[吐]", "[失望]", "[可怜]", "[泪]", "[衰]",
            "[骷颅头]", "[抓狂]", "[怒骂]", "[怒]", "[左哼哼]", "[右哼哼]", "[doge]", "[顶]",
            "[赞]", "[弱]", "[来]", "[ok]", "[不要]", "[耶]", "[握手]", "[爱你哟]", "[差劲]",
            "[抱拳]", "[拳头]", "[玫瑰]", "[凋谢]", "[心]", "[伤心]", "[钟]", "[太阳]",
            "[月亮]", "[蛋糕]", "[礼物]", "[干杯]", "[咖啡]", "[猪头]", "[话筒]", "[蜡烛]",
            "[闪电]", "[拥抱]", "[吃饭]", "[足球]", "[雨伞]", "[棒棒糖]", "[气球]",
            "[沙发]", "[飞机]" };

    /**
     * Drawable entry names kept as strings; not read anywhere in this class.
     */
    public static String[] smileId = { "smile_hehe", "smile_xixi",
            "smile_haha", "smile_keai", "smile_aini", "smile_qinqin",
            "smile_taikaixin", "smile_guzhang", "smile_touxiao",
            "smile_zuoguilian", "smile_haixiu", "smile_ku", "smile_huaxin",
            "smile_qian", "smile_chijing", "smile_chanzui",
            "smile_landelini", "smile_sikao", "smile_xu", "smile_yiwen",
            "smile_han", "smile_kun", "smile_dahaqi", "smile_shuijiao",
            "smile_heng", "smile_bizui", "smile_bishi", "smile_weiqu",
            "smile_wabishi", "smile_shengbing", "smile_yun", "smile_tu",
            "smile_shiwang", "smile_kelian", "smile_lei", "smile_shuai",
            "smile_zhuakuang", "smile_numa", "smile_nu", "smile_zuohengheng",
            "smile_youhengheng", "smile_ding", "smile_good", "smile_ruo",
            "smile_lai", "smile_ok", "smile_buyao", "smile_ye",
            "smile_woshou", "smile_rose", "smile_xin", "smile_shangxin",
            "smile_zhong", "smile_taiyang", "smile_yueliang",
            "smile_dangao", "smile_ganbei", "smile_kafei", "smile_zhutou",
            "smile_huatong", "smile_lazhu", "smile_shandian",
            "smile_baobao", "smile_chifan", "smile_zuqiu", "smile_yusan",
            "smile_bangbangtang", "smile_qiqiu", "smile_shafa",
            "smile_feiji" };

    /**
     * Compiled drawable resource ids, 79 entries as the trailing counters show; not read by the
     * conversion code here.
     */
    public static int[] smileIds = {R.drawable.smile_hehe, // 1
            R.drawable.smile_xixi,// 2
            R.drawable.smile_haha,// 3
            R.drawable.smile_keai,// 4
            R.drawable.smile_aini,// 5
            R.drawable.smile_qinqin,// 6
            R.drawable.smile_taikaixin,// 7
            R.drawable.smile_guzhang,// 8
            R.drawable.smile_touxiao, // 9
            R.drawable.smile_zuoguilian,// 10
            R.drawable.smile_haixiu,// 11
            R.drawable.smile_ku,// 12
            R.drawable.smile_huaxin,// 13
            R.drawable.smile_qian,// 14
            R.drawable.smile_fendou,// 15
            R.drawable.smile_chijing,// 16
            R.drawable.smile_chanzui,// 17
            R.drawable.smile_landelini,// 18
            R.drawable.smile_sikao, // 19
            R.drawable.smile_xu,// 20
            R.drawable.smile_yiwen,// 21
            R.drawable.smile_han,// 22
            R.drawable.smile_kun,// 23
            R.drawable.smile_dahaqi,// 24
            R.drawable.smile_shuijiao, // 25
            R.drawable.smile_heng,// 26
            R.drawable.smile_bizui,// 27
            R.drawable.smile_bishi,// 28
            R.drawable.smile_weiqu, // 29
            R.drawable.smile_wabishi, // 30
            R.drawable.smile_shengbing,// 31
            R.drawable.smile_yun,// 32
            R.drawable.smile_tu,// 33
            R.drawable.smile_shiwang,// 34
            R.drawable.smile_kelian,// 35
            R.drawable.smile_lei,// 36
            R.drawable.smile_shuai,// 37
            R.drawable.smile_kulutou,// 38
            R.drawable.smile_zhuakuang,// 39
            R.drawable.smile_numa,// 40
            R.drawable.smile_nu,// 41
            R.drawable.smile_zuohengheng,// 42
            R.drawable.smile_youhengheng,// 43
            R.drawable.smile_doge,// 44
            R.drawable.smile_ding,// 45
            R.drawable.smile_good,// 46
            R.drawable.smile_ruo,// 47
            R.drawable.smile_lai,// 48
            R.drawable.smile_ok,// 49
            R.drawable.smile_buyao, // 50
            R.drawable.smile_ye,// 51
            R.drawable.smile_woshou,// 52
            R.drawable.smile_ainiyo, // 53
            R.drawable.smile_chajin,// 54
            R.drawable.smile_baoquan,// 55
            R.drawable.smile_quantou, // 56
            R.drawable.smile_rose,// 57
            R.drawable.smile_diaoxie,// 58
            R.drawable.smile_xin,// 59
            R.drawable.smile_shangxin, // 60
            R.drawable.smile_zhong,// 61
            R.drawable.smile_taiyang,// 62
            R.drawable.smile_yueliang,// 63
            R.drawable.smile_dangao,// 64
            R.drawable.smile_liwu,// 65
            R.drawable.smile_ganbei,// 66
            R.drawable.smile_kafei, // 67
            R.drawable.smile_zhutou,// 68
            R.drawable.smile_huatong, // 69
            R.drawable.smile_lazhu,// 70
            R.drawable.smile_shandian,// 71
            R.drawable.smile_baobao, // 72
            R.drawable.smile_chifan, // 73
            R.drawable.smile_zuqiu,// 74
            R.drawable.smile_yusan,// 75
            R.drawable.smile_bangbangtang,// 76
            R.drawable.smile_qiqiu,// 77
            R.drawable.smile_shafa,// 78
            R.drawable.smile_feiji// 79
    };

    /**
     * ImageSpan that reports the surrounding text's font metrics as its own and draws its image
     * from the ascent line, so the emoticon lines up with the text instead of sitting on the
     * baseline.
     */
    static class VerticalAlignCenterImageSpan extends ImageSpan {
        /**
         * Caches the sized drawable without holding it strongly; if it has been collected,
         * getCachedDrawable builds and sizes it again.
         */
        private WeakReference<Drawable> mDrawableRef;
        private final char[] ELLIPSIS_NORMAL = { '\u2026' }; // this is "..."
        private final char[] ELLIPSIS_TWO_DOTS = { '\u2025' }; // this is ".."

        /**
         * The drawable is loaded from the resource id by ImageSpan when getDrawable is first
         * called.
         */
        public VerticalAlignCenterImageSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        /**
         * Used by dealExpression with a drawable it has already bounded, though getCachedDrawable
         * later replaces those bounds.
         */
        public VerticalAlignCenterImageSpan(Drawable d) {
            super(d);
        }

        /**
         * Called during layout; the returned value is the horizontal space the span takes.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                Paint.FontMetricsInt fm) {
            // Fetching through the cache also sets the bounds, so the width read below is the
            // line-spacing square, not the bounds given by the caller.
            Drawable d = getCachedDrawable(paint);
            Rect rect = d.getBounds();

            // fm is null when only the width is wanted; when present, copying the paint's own
            // metrics keeps the line exactly as tall as plain text, so a taller image never
            // stretches the line.
            if (fm != null) {
                Paint.FontMetricsInt fmp = new Paint.FontMetricsInt();
                paint.getFontMetricsInt(fmp);
                fm.ascent = fmp.ascent;
                fm.descent = fmp.descent;

                fm.top = fmp.top;
                fm.bottom = fmp.bottom;
            }

            // Bounds start at 0, so right equals the width; for a 40 px line spacing the span is
            // 40 px wide.
            return rect.right;
        }

        /**
         * When layout ellipsizes text, the span's range may hold an ellipsis character instead of
         * the token, so the text is drawn instead of the image in that case.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                float x, int top, int y, int bottom, Paint paint) {
            String szText = text.toString();
            // Only the first character of the spanned range is tested; a range shorter than one
            // character would make charAt(0) throw.
            String dealText = szText.substring(start, end);

            if (ELLIPSIS_NORMAL[0] == dealText.charAt(0)
                    || ELLIPSIS_TWO_DOTS[0] == dealText.charAt(0)) {
                // save and restore keep any canvas change local to this span.
                canvas.save();
                canvas.drawText(dealText, x, y, paint);
                canvas.restore();
                return;
            }

            Drawable d = getCachedDrawable(paint);
            canvas.save();

            // Fresh metrics are read from the paint at draw time so the offset follows the current
            // text size.
            Paint.FontMetricsInt fmp = new Paint.FontMetricsInt();
            paint.getFontMetricsInt(fmp);
            int transY;
            // ascent is negative, so this moves up from the baseline to the top of the glyphs;
            // with baseline y = 40 and ascent = -30 the image's top edge lands at 10.
            transY = y + fmp.ascent;
            // Drawable bounds start at (0,0), so translating the canvas is what positions the
            // image.
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        }

        /**
         * Returns the drawable sized to a square whose side is the paint's recommended line
         * spacing, building it on first use or after the weak reference has been cleared.
         */
        private Drawable getCachedDrawable(Paint paint) {
            WeakReference<Drawable> wr = mDrawableRef;
            Drawable d = null;
            
            if (wr != null)
                d = wr.get();

            // Runs on first use and after garbage collection; the freshly obtained drawable has
            // its bounds overwritten each time.
            if (d == null) {
                d = getDrawable();
                // getFontMetricsInt(null) returns the recommended interline spacing in pixels and
                // is used for both width and height; for a value of 40 the bounds become 0,0 to
                // 40,40.
                Rect rect = new Rect(0, 0, paint.getFontMetricsInt(null), paint.getFontMetricsInt(null));
                d.setBounds(rect);
                // Stored only after sizing, so any drawable read from the cache already has the
                // square bounds.
                mDrawableRef = new WeakReference<Drawable>(d);
            }

            return d;
        }
    }

    /**
     * 处理表情转换
     * 
     */
    public static void dealExpression(Context context, SpannableString spannableString, Pattern patten)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        // The matcher walks the spannable string directly, so match offsets are the same offsets
        // used for setSpan.
        Matcher matcher = patten.matcher(spannableString);
        // A dimension resource converted to whole pixels; the image bounds below use it for both
        // width and height.
        int imgSize = context.getResources().getDimensionPixelSize(R.dimen.message_content_fs);
        // find resumes after the previous match, so spans from one pass never overlap.
        while (matcher.find()) {
            String key = matcher.group();
            // The lookup is exact, so a match the case-insensitive pattern accepts but whose
            // letters differ in case from every key, for example "[OK]" against the key "[ok]",
            // keeps no image.
            if (mSmileyTextToId.get(key) == null) {
                continue;
            }

            // Several tokens share one resource id, for example "[微笑]" and "[呵呵]", so each match
            // gets its own drawable object from the resources.
            Drawable drawable = context.getResources().getDrawable( mSmileyTextToId.get(key));
            drawable.setBounds(0, 0, imgSize, imgSize);
            // A new span per match, because one span instance can be attached to only one range.
            VerticalAlignCenterImageSpan span = new VerticalAlignCenterImageSpan(drawable);

            int start = 0;
            int end = 0;
            start = matcher.start();
            // Equals matcher.end(), since key is the whole matched text; for "[汗]" at index 5 the
            // span covers 5 to 8.
            end = start + key.length();
            
            // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the token out of the
            // image span.
            spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
    }
 
    /**
     * Returns a spannable copy of str with trailing newlines removed and emoticon spans applied,
     * where zhengze is the regex that finds candidate tokens; the input string itself is not
     * changed.
     */
    public static SpannableString getExpressionString(Context context,
            String str, String zhengze) {
        StringBuffer sb = new StringBuffer(str);
        // Removes one newline per pass, so "hi\n\n" becomes "hi"; a "\r" before a newline stops
        // the trimming at that point.
        while (sb.toString().endsWith("\n")) {
            sb = sb.replace(sb.length() - 1, sb.length(), "");
        }

        SpannableString spannableString = new SpannableString(sb.toString());
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern
        // The reflection-style exceptions declared by dealExpression are caught here, and whatever
        // spans were set before a failure stay on the returned string.
        try {
            dealExpression(context, spannableString, sinaPatten);
        } catch (Exception e) {
        }
        return spannableString;
    }

    /**
     * Builds the token-to-drawable map; several tokens share one drawable, and a repeated put for
     * the same key just replaces the earlier value.
     */
    private static HashMap<String, Integer> buildSmileyResId() {
        // The initial capacity is only a sizing hint; the map grows as entries are added.
        final HashMap<String, Integer> smileyToResId = new HashMap<String, Integer>(73);

        // Keys include the square brackets, so the caller's regex must match the brackets as part
        // of each token for lookups to succeed.
        smileyToResId.put("[微笑]", R.drawable.smile_hehe);
        smileyToResId.put("[呵呵]", R.drawable.smile_hehe);
        smileyToResId.put("[嘻嘻]", R.drawable.smile_xixi);
        smileyToResId.put("[哈哈]", R.drawable.smile_haha);
        smileyToResId.put("[可爱]", R.drawable.smile_keai);
        smileyToResId.put("[爱你]", R.drawable.smile_aini);
        smileyToResId.put("[亲亲]", R.drawable.smile_qinqin);
        smileyToResId.put("[太开心]", R.drawable.smile_taikaixin);
        smileyToResId.put("[鼓掌]", R.drawable.smile_guzhang);
        smileyToResId.put("[偷笑]", R.drawable.smile_touxiao);
        smileyToResId.put("[做鬼脸]", R.drawable.smile_zuoguilian);
        smileyToResId.put("[害羞]", R.drawable.smile_haixiu);
        smileyToResId.put("[酷]", R.drawable.smile_ku);
        smileyToResId.put("[花心]", R.drawable.smile_huaxin);
        smileyToResId.put("[钱]", R.drawable.smile_qian);
        smileyToResId.put("[吃惊]", R.drawable.smile_chijing);
        smileyToResId.put("[馋嘴]", R.drawable.smile_chanzui);
        smileyToResId.put("[懒得理你]", R.drawable.smile_landelini);
        smileyToResId.put("[思考]", R.drawable.smile_sikao);
        smileyToResId.put("[嘘]", R.drawable.smile_xu);
        smileyToResId.put("[疑问]", R.drawable.smile_yiwen);
        smileyToResId.put("[汗]", R.drawable.smile_han);
        smileyToResId.put("[困]", R.drawable.smile_kun);
        smileyToResId.put("[打哈气]", R.drawable.smile_dahaqi);
        smileyToResId.put("[睡觉]", R.drawable.smile_shuijiao);
        smileyToResId.put("[哼]", R.drawable.smile_heng);
        smileyToResId.put("[闭嘴]", R.drawable.smile_bizui);
        smileyToResId.put("[鄙视]", R.drawable.smile_bishi);
        smileyToResId.put("[顶]", R.drawable.smile_ding);
        smileyToResId.put("[委屈]", R.drawable.smile_weiqu);
        smileyToResId.put("[挖鼻屎]", R.drawable.smile_wabishi);
        smileyToResId.put("[生病]", R.drawable.smile_shengbing);
        smileyToResId.put("[晕]", R.drawable.smile_yun);
        smileyToResId.put("[吐]", R.drawable.smile_tu);
        smileyToResId.put("[失望]", R.drawable.smile_shiwang);
        smileyToResId.put("[可怜]", R.drawable.smile_kelian);
        smileyToResId.put("[泪]", R.drawable.smile_lei);
        smileyToResId.put("[衰]", R.drawable.smile_shuai);
        smileyToResId.put("[抓狂]", R.drawable.smile_zhuakuang);
        smileyToResId.put("[怒骂]", R.drawable.smile_numa);
        smileyToResId.put("[怒]", R.drawable.smile_nu);
        smileyToResId.put("[左哼哼]", R.drawable.smile_zuohengheng);
        smileyToResId.put("[右哼哼]", R.drawable.smile_youhengheng);
        smileyToResId.put("[doge]", R.drawable.smile_doge);
        smileyToResId.put("[赞]", R.drawable.smile_good);
        smileyToResId.put("[弱]", R.drawable.smile_ruo);
        smileyToResId.put("[来]", R.drawable.smile_lai);
        smileyToResId.put("[ok]", R.drawable.smile_ok);
        smileyToResId.put("[不要]", R.drawable.smile_buyao);
        smileyToResId.put("[耶]", R.drawable.smile_ye);
        smileyToResId.put("[握手]", R.drawable.smile_woshou);
        smileyToResId.put("[rose]", R.drawable.smile_rose);
        smileyToResId.put("[玫瑰]", R.drawable.smile_rose);
        smileyToResId.put("[心]", R.drawable.smile_xin);
        smileyToResId.put("[伤心]", R.drawable.smile_shangxin);
        smileyToResId.put("[钟]", R.drawable.smile_zhong);
        smileyToResId.put("[太阳]", R.drawable.smile_taiyang);
        smileyToResId.put("[月亮]", R.drawable.smile_yueliang);
        smileyToResId.put("[蛋糕]", R.drawable.smile_dangao);
        smileyToResId.put("[干杯]", R.drawable.smile_ganbei);
        smileyToResId.put("[咖啡]", R.drawable.smile_kafei);
        smileyToResId.put("[猪头]", R.drawable.smile_zhutou);
        smileyToResId.put("[话筒]", R.drawable.smile_huatong);
        smileyToResId.put("[good]", R.drawable.smile_good);
        smileyToResId.put("[玫瑰]", R.drawable.smile_rose);
        smileyToResId.put("[棒棒糖]", R.drawable.smile_bangbangtang);
        smileyToResId.put("[拥抱]", R.drawable.smile_baobao);
        smileyToResId.put("[抱抱]", R.drawable.smile_baobao);
        smileyToResId.put("[吃饭]", R.drawable.smile_chifan);
        smileyToResId.put("[飞机]", R.drawable.smile_feiji);
        smileyToResId.put("[蜡烛]", R.drawable.smile_lazhu);
        smileyToResId.put("[气球]", R.drawable.smile_qiqiu);
        smileyToResId.put("[沙发]", R.drawable.smile_shafa);
        smileyToResId.put("[闪电]", R.drawable.smile_shandian);
        smileyToResId.put("[雨伞]", R.drawable.smile_yusan);
        smileyToResId.put("[足球]", R.drawable.smile_zuqiu);
        smileyToResId.put("[锤子]", R.drawable.smile_chuizi);
        smileyToResId.put("[爱你哟]", R.drawable.smile_ainiyo);
        smileyToResId.put("[差劲]", R.drawable.smile_chajin);
        smileyToResId.put("[抱拳]", R.drawable.smile_baoquan);
        smileyToResId.put("[拳头]", R.drawable.smile_quantou);
        smileyToResId.put("[凋谢]", R.drawable.smile_diaoxie);
        smileyToResId.put("[礼物]", R.drawable.smile_liwu);
        smileyToResId.put("[骷颅头]", R.drawable.smile_kulutou);
        smileyToResId.put("[奋斗]", R.drawable.smile_fendou);

        // The result is assigned to mSmileyTextToId once, so entries added here take effect only
        // after the class is loaded again.
        return smileyToResId;
    }

}
