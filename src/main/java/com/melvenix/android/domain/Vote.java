/*
 * Vote whose stored form is a JSON string in a cursor column named "json"; fromCursor rebuilds the
 * object with Gson, filling id and voteItemList by field name.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;

import java.io.Serializable;
import java.util.List;

/**
 * 投票，选项另存于投票选项表
 */
public class Vote extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    public List<VoteItem> voteItemList;

    /**
     * Reads only the current cursor row, so the caller positions the cursor and owns closing it.
     */
    public static Vote fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, Vote.class);
    }

    public String getId() {
        return id;
    }
}
