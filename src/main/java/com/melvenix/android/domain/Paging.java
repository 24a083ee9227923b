/*
 * Carries paging parameters for list requests. The no-argument constructor leaves page and count
 * at -1 and both ids null, which the class comment reads as not sent.
 */
package com.melvenix.android.domain;

/**
 * 分页参数：page、count、since_id、max_id，-1 或空表示不传
 */
public class Paging {

    private int page = -1;
    private int count = -1;
    private String sinceId;
    private String maxId;

    public Paging() {
    }

    /**
     * sinceId and maxId stay null here. Only maxId can be set later, because sinceId has no
     * setter.
     */
    public Paging(int page, int count) {
        this.page = page;
        this.count = count;
    }

    public Paging(int page, int count, String sinceId, String maxId) {
        this.page = page;
        this.count = count;
        this.sinceId = sinceId;
        this.maxId = maxId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSinceId() {
        return sinceId;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }
}
