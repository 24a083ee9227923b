/*
 * One vote option stored as JSON in a cursor's "json" column and rebuilt with Gson; it carries the
 * option text, its id and the count of voters who picked it.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;

import java.io.Serializable;

/**
 * 投票的选项
 */
public class VoteItem extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    public String content;
    private int count;

    /**
     * Reads only the current row; Gson fills id, content and count by field name, and absent
     * fields keep their defaults.
     */
    public static VoteItem fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, VoteItem.class);
    }

    public String getId() {
        return id;
    }

    /** 投这一项的人数 */
    public int getCount() {
        return count;
    }
}
