/*
 * Converts text to pinyin with the HanziToPinyin tokenizer: the full lowercase spelling, the
 * lowercase initials, or those initials as phone keypad digits. getFirstPinYinCode builds on
 * getFirstPinYin, which only tokenizes when the platform collator lists the China locale.
 */
package com.dornemex.eas.eclite.commons;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 获取拼音
 * 
 * 
 */
public class PinYin {
	public static String getFullPinYin(String keyWord) {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(keyWord);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				// Non-pinyin tokens keep their original text, so Latin letters and digits pass
				// through; a null or empty token list gives an empty string.
				if (HanziToPinyin.Token.PINYIN == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * 将拼音首字母转化为 T9 键盘的key
	 * 
	 * @param keyWord
	 * @return
	 */
	public static String getFirstPinYinCode(String keyWord) {
		
		String out = "";
		String first = getFirstPinYin(keyWord).toUpperCase();

		char[] c = first.toCharArray();
		for (char cc : c) {
			// Codes 65 to 90 are the uppercase letters A to Z, mapped to the standard keypad
			// groups; for example, "LI" gives 5 then 4, so "54". Any other character, such as "#",
			// adds nothing.
			if (cc == 65 || cc == 66 || cc == 67) {
				out += "2";
			} else if (cc == 68 || cc == 69 || cc == 70) {
				out += "3";
			} else if (cc == 71 || cc == 72 || cc == 73) {
				out += "4";
			} else if (cc == 74 || cc == 75 || cc == 76) {
				out += "5";
			} else if (cc == 77 || cc == 78 || cc == 79) {
				out += "6";
			} else if (cc == 80 || cc == 81 || cc == 82 || cc == 83) {
				out += "7";
			} else if (cc == 84 || cc == 85 || cc == 86) {
				out += "8";
			} else if (cc == 87 || cc == 88 || cc == 89 || cc == 90) {
				out += "9";
			}
		}
		return out;
	}

	public static String getFirstPinYin(String source) {

		// Without the China locale the input is returned unchanged rather than reduced to
		// initials, and the same happens when tokenizing yields no tokens.
		if (Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINA)) {
			ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);
			if (tokens != null && tokens.size() != 0) {
				StringBuffer result = new StringBuffer();
				for (HanziToPinyin.Token token : tokens) {
					if (token.type == HanziToPinyin.Token.PINYIN) {
						result.append(token.target.charAt(0));
					} else {
						// Each non-pinyin token becomes a single "#", however long its source
						// text.
						result.append("#");
					}
				}
				return result.toString().toLowerCase();
			}
		}
		return source;
	}

}
