/*
 * Character helpers for the T9 tries and display: maps letters and digits to child-slot indexes,
 * expands a keypad digit to its letters, and renders pinyin with each word's matched prefix
 * highlighted in HTML.
 */
package com.dornemex.eas.eclite.t9;

public class T9Utils {
	
	public static int t9FirstTrie = 0;
	
	public static int t9WordTrie = 0; 
	
	/**
	 * Row k belongs to keypad digit k+2 and lists its letters followed by the digit itself.
	 */
	private static char[][] t9 = {
			{'a', 'b', 'c', '2'},
			{'d', 'e', 'f', '3'},
			{'g', 'h', 'i', '4'},
			{'j', 'k', 'l', '5'},
			{'m', 'n', 'o', '6'},
			{'p', 'q', 'r', 's', '7'},
			{'t', 'u', 'v', '8'},
			{'w', 'x', 'y', 'z', '9'},
	};
	
	/**
	 * Highlights the first match[i] chars of word i, clamped to its length; e.g. {"zhang","san"}
	 * with {2,0} wraps "Zh" in a font tag, then gives "ang San". Words past match, or all if match
	 * is null, are only capitalised.
	 */
	public static String getHtmlPinYin(String[] py, int[] match){
		StringBuffer sb = new StringBuffer();
		int i = 0;
		if(match != null){
			for(; i < py.length && i < match.length; i++){
				int ml = match[i];
				if(i > 0){
					sb.append(" ");
				}
				if(ml > 0){
					if(ml > py[i].length()){
						ml = py[i].length();
					}
					sb.append("<font color=\"#06A3EC\">").append(T9Utils.toFirstUpper(py[i].substring(0, ml))).append("</font>");
					sb.append(py[i].substring(ml));
				}else{
					sb.append(T9Utils.toFirstUpper(py[i]));
				}
			}
		}
		for(; i < py.length; i++){
			if(i > 0){
				sb.append(" ");
			}
			sb.append(T9Utils.toFirstUpper(py[i]));
		}
		return sb.toString();
	}
	
	/**
	 * Counts non-null positive entries; a null array gives 0.
	 */
	public static int getMatchWord(Integer[] match){
		int rtn = 0;
		if(match != null){
			for(int i = 0; i < match.length; i++){
				rtn += match[i] != null && match[i] > 0 ? 1 : 0;
			}
		}
		return rtn;
	}


	public static String toFirstUpper(String s){
		if(s.length() != 0 && s.charAt(0) >= 'a' && s.charAt(0) <= 'z'){
			return (char)(s.charAt(0) - 32) + s.substring(1);
		}else{
			return s;
		}
	}
	
	/**
	 * 37 slots cover getIndex's range 0..36.
	 */
	public static int getCharMaxLen(){
		return 36 + 1;
	}

	/**
	 * Letters map to 11..36 ignoring case, '0'..'9' to 1..10, anything else to 0; e.g. 'A' gives
	 * 11, '9' gives 10.
	 */
	public static int getIndex(char ch) {
		if(ch >= 'A' && ch <= 'Z'){
			return ch - 'A' + 11;
		}else if(ch >= 'a' && ch <= 'z'){
			return ch - 'a' + 11;
		}else if(ch >= '0' && ch <= '9'){
			return ch - '0' + 1;
		}
		return 0;
	}
	
	public static char[] getChars(char ch){
		if(ch >= '2' && ch <= '9'){
			// Returns the shared table row, not a copy; '0', '1' and other characters get an empty
			// array.
			return t9[ch - '2'];
		}else if(ch >= 'a' && ch <= 'z'){
			return new char[]{ch};
		}else if(ch >= 'A' && ch <= 'Z'){
			return new char[]{ch};
		}else{
			return new char[]{};
		}
	}
}
