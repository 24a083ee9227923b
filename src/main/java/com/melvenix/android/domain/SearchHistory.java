/*
 * Plain record of one search keyword and its update time, with no behavior.
 */
package com.melvenix.android.domain;

/**
 * 搜索历史
 */
public class SearchHistory {

    public String keyWord;
    public String updateTime;
}
