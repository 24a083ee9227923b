/*
 * Holds one T9 search hit: a numeric id plus optional per-word match lengths. The public
 * constructor ignores its keyword and leaves match null, while the package constructor sets both.
 */
package com.dornemex.eas.eclite.t9;

/**
 * T9搜索的一个结果：结果编号（本地为人员行号），及各拼音词被匹配的长度（用于高亮，可为空）
 */
public class T9SearchResult {

    private int id;

    private int[] match;

    /**
     * @param keyword 搜索词（无匹配长度，不高亮）
     */
    public T9SearchResult(String keyword, int id) {
        this.id = id;
    }

    T9SearchResult(int id, int[] match) {
        this.id = id;
        this.match = match;
    }

    public int getId() {
        return id;
    }

    public int[] getMatch() {
        return match;
    }
}
