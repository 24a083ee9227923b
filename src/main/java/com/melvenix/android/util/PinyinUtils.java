/*
 * Turns a string into a lowercase initials key by splitting it into tokens with a pinyin
 * converter.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.commons.HanziToPinyin;

import java.util.ArrayList;

/**
 * 拼音首字母
 */
public class PinyinUtils {

    /** 每个汉字取拼音首字母，其他字符原样保留，结果为小写，如 "张三abc" -> "zsabc" */
    public static String pinyinFirstLetter(String source) {
        if (source == null) {
            return "";
        }
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin.Token token : tokens) {
            // Only tokens recognized as pinyin are shortened to one letter; every other token is
            // copied whole.
            if (token.type == HanziToPinyin.Token.PINYIN) {
                sb.append(token.target.charAt(0));
            } else {
                sb.append(token.source);
            }
        }
        return sb.toString().toLowerCase();
    }
}
