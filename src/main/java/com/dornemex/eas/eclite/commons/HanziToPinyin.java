/*
 * Splits text into tokens for pinyin use. Each run of ASCII characters becomes one LATIN token,
 * and each Han character that the ICU transliterator turns into something different becomes a
 * PINYIN token holding its uppercased romanization. Every other character becomes its own UNKNOWN
 * token, and one lazily created instance holds the transliterator.
 */
package com.dornemex.eas.eclite.commons;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * 汉字转拼音：把字符串切成记号，每个汉字一个 PINYIN 记号（拼音大写，不带声调），
 * 连续的拉丁字符合成一个 LATIN 记号，其余字符为 UNKNOWN
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** 原字符 */
        public String source;
        /** 拼音（LATIN、UNKNOWN 时同 source） */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        // The compound ICU transform romanizes Han with the Names variant and then reduces the
        // Latin result to plain ASCII, which is why the pinyin carries no tone marks.
        mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");
    }

    /**
     * Synchronized so that concurrent first calls build only one transliterator.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Everything below 0x80 counts as Latin, so digits, spaces and punctuation join the
            // same run; e.g. "Ab 1中" gives LATIN "Ab 1" followed by one token for 中.
            if (c < 0x80) {
                latin.append(c);
                continue;
            }
            // Pending ASCII is flushed before the non-ASCII token is emitted, so tokens keep input
            // order.
            addLatin(tokens, latin);
            String s = String.valueOf(c);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                String pinyin = mTransliterator.transliterate(s).trim().toUpperCase();
                // Falls through to UNKNOWN when transliteration yields nothing or returns the
                // character unchanged.
                if (pinyin.length() > 0 && !pinyin.equals(s)) {
                    tokens.add(new Token(Token.PINYIN, s, pinyin));
                    continue;
                }
            }
            tokens.add(new Token(Token.UNKNOWN, s, s));
        }
        // Flushes a trailing ASCII run; null input returns an empty list.
        addLatin(tokens, latin);
        return tokens;
    }

    private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
            latin.setLength(0);
        }
    }
}
