/*
 * Abstract helper for records of type T: it keeps an optional category string and declares the
 * cursor loader, lookup by id, batch insert, update and delete operations that each subclass must
 * implement.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import java.util.List;

public abstract class AbstractDataHelper<T> extends BaseDataHelper {
    /**
     * Stays null when the one-argument constructor is used, so getCategory then returns null.
     */
    protected String mCategory;
    public AbstractDataHelper(Context context){
        super(context);
    }
    public AbstractDataHelper(Context context, String category){
        super(context);
        this.mCategory=category;
    }
    public String getCategory(){
        return this.mCategory;
    }
    public abstract CursorLoader getCursorLoader();
    public abstract T query(String id);
	public abstract void bulkInsert(List<T> datas);
    public abstract int update(T data);
    public abstract int delelteItem(T data);
    public abstract int deleteAll();
    public abstract int deleteMore(int count);
}
