/*
 * Plain data item for a popup list: a title, an optional drawable, resource ids and the public
 * fields callBackId, count and type, which callers set directly. The constructors resolve the
 * title and drawable from resource ids through the given Context, and equals compares drawable and
 * title identity.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class StatusPopWindowItem{
    public CharSequence mTitle;
    public Drawable mDrawable;
    public String callBackId;
    public  int titleid;
    public long count = 0;
    public int drawableId;
    public int type;
    
    public StatusPopWindowItem(){
		
	}
    
    public StatusPopWindowItem(Context context, int titleid) {
        mTitle = context.getString(titleid);
        mDrawable = null;
        this.titleid = titleid;
    }

    public StatusPopWindowItem(Context context, int titleid, int drawableId) {
        mTitle = context.getResources().getString(titleid);
        mDrawable = context.getResources().getDrawable(drawableId);
        this.drawableId = drawableId;
        this.titleid = titleid;
    }

    public StatusPopWindowItem(Context context, int titleid, Drawable drawable) {
        mTitle = context.getString(titleid);
        mDrawable = drawable;
        this.titleid = titleid;
    }
    
    /**
     * Only a text title is given here, so titleid keeps its default of 0.
     */
    public StatusPopWindowItem(Context context, String title, int drawableId) {
        mTitle = title;
        mDrawable = context.getResources().getDrawable(drawableId);
        this.drawableId = drawableId;
    }
    
    @Override
    public boolean equals(Object o) {
    	// Two items are equal when their drawableId matches and either their titleid matches or
    	// this item's non-null mTitle equals the other's. For example, items with ids (5, 7) and
    	// (5, 7) are equal whatever their titles. Any other case falls back to Object identity.
    	return (o instanceof StatusPopWindowItem && drawableId == ((StatusPopWindowItem)o).drawableId && (titleid == ((StatusPopWindowItem)o).titleid || mTitle != null && mTitle.equals(((StatusPopWindowItem)o).mTitle)))?true:super.equals(o);
    }
}
