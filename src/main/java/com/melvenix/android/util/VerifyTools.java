/*
 * Validation and text helpers: null and whitespace-only strings count as empty, and regular
 * expressions check email, phone and number formats. Keyword matches can be marked as colour spans
 * or as HTML font tags. The helpers keep no state; every pattern except the fixed image-extension
 * table is compiled per call.
 */
package com.melvenix.android.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 校验与文本处理：判空、手机号/邮箱、计数、关键字高亮、@提及
 */
public class VerifyTools {

    /**
     * Lower-case extensions checked by isImage, either as the whole type or as a ".ext" suffix.
     */
    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** null 转为空串并去掉首尾空白 */
    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }

    /** 附件类型（扩展名或 image/*）是否图片 */
    public static boolean isImage(String type) {
        if (isEmpty(type)) {
            return false;
        }
        // Lower-cased with Locale.US so the result does not depend on the device locale.
        // "Photo.JPG" becomes "photo.jpg" and matches ".jpg"; "image/png" matches by its prefix.
        String t = type.trim().toLowerCase(Locale.US);
        if (t.startsWith("image")) {
            return true;
        }
        for (String imageType : IMAGE_TYPES) {
            if (t.equals(imageType) || t.endsWith("." + imageType)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmail(String email) {
        return !isEmpty(email) && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
    }

    /** 中国大陆手机号：1 开头的 11 位数字 */
    public static boolean isMobileNO(String mobileNo) {
        // Needs a 1, then 3–9, then nine more digits after trimming: "13800000000" passes and
        // "12800000000" fails.
        return !isEmpty(mobileNo) && Pattern.matches("^1[3-9]\\d{9}$", mobileNo.trim());
    }

    /** 电话号码：可带 +、区号与 - 的 7 位以上数字 */
    public static boolean isPhoneNumber(String phone) {
        // Allows 7 to 20 characters: an optional plus, a digit, 5–18 digits or hyphens, and a
        // final digit. "010-1234567" passes and "12345" is too short.
        return !isEmpty(phone) && Pattern.matches("^\\+?[0-9][0-9-]{5,18}[0-9]$", phone.trim());
    }

    /** 全是数字 */
    public static boolean verifyNumber(String str) {
        // Unlike the other checks, the value is not trimmed, so " 12" fails.
        return !isEmpty(str) && Pattern.matches("^[0-9]+$", str);
    }

    /** 计数为空时显示 "0" */
    public static String getCountZero(String count) {
        return isCountNull(count) ? "0" : count;
    }

    /** 计数为空或 0 */
    public static boolean isCountNull(String count) {
        // The literal text "null" counts as empty, as does "0" with spaces around it. isEmpty runs
        // first, so trim never sees a null.
        return isEmpty(count) || "null".equalsIgnoreCase(count) || "0".equals(count.trim());
    }

    /** 结果超出限制条数，需要显示“更多” */
    public static boolean ifUpToLimitCounts(List<?> list, int limitCount) {
        return list != null && limitCount > 0 && list.size() > limitCount;
    }

    /** 把 text 中的关键字（不分大小写）标成 color */
    public static SpannableString getHighLightText(String text, String keyWord, int color) {
        return getHighLightText(text, keyWord, color, false);
    }

    /** isRegex 为 true 时 keyWord 按正则匹配 */
    public static SpannableString getHighLightText(String text, String keyWord, int color, boolean isRegex) {
        // Always returns a span, empty for null text, so callers never get null.
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (text == null || isEmpty(keyWord)) {
            return span;
        }
        // A plain keyword is quoted, so characters like "." and "+" match literally, and case is
        // ignored. A regex keyword is case-sensitive unless its own pattern sets a flag.
        Pattern pattern = isRegex ? Pattern.compile(keyWord)
                : Pattern.compile(Pattern.quote(keyWord), Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            // Zero-length matches, possible with a regex such as "a*", add no span.
            if (m.end() > m.start()) {
                span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /** 关键字用 font 标签着色的 html 串 */
    public static String getHtmlHighLightStr(String text, String keyWord, int color) {
        if (text == null) {
            return "";
        }
        if (isEmpty(keyWord)) {
            return text;
        }
        // Only the low 24 bits are printed, dropping alpha: 0xFFFF0000 becomes #FF0000.
        String font = String.format("<font color=\"#%06X\">", 0xFFFFFF & color);
        Matcher m = Pattern.compile(Pattern.quote(keyWord), Pattern.CASE_INSENSITIVE).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement stops a "$" or "\" in the matched text from being read as a group
            // reference. Each match keeps its original casing inside the tag.
            m.appendReplacement(sb, Matcher.quoteReplacement(font + m.group() + "</font>"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** 取出内容中 @ 到的名字（@名字 后跟空白或结尾） */
    public static List<String> getMentionNames(String content) {
        if (isEmpty(content)) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        // A name runs from @ to the next whitespace or @, so "@Ann@Bob hi" yields Ann and Bob. A
        // repeated name is kept once, in first-seen order.
        Matcher m = Pattern.compile("@([^@\\s]+)").matcher(content);
        while (m.find()) {
            if (!names.contains(m.group(1))) {
                names.add(m.group(1));
            }
        }
        // Returns null, not an empty list, when there are no mentions.
        return names.isEmpty() ? null : names;
    }
}
