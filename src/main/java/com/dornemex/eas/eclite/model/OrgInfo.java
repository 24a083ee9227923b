/*
 * One organisation node, restored from a database row whose json column holds the object's Gson
 * form; getters expose the id, name, parent, head count and sort weight.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;

import java.io.Serializable;

/**
 * 组织（部门）节点
 */
public class OrgInfo extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String parentId;
    public String personCount;
    public int partnerType;
    /** 是否没有下级部门 */
    public boolean isLeaf;
    /** 同级排序 */
    public int weight;

    public static OrgInfo fromCursor(Cursor cursor) {
        // Gson fills fields by name from the stored text, so renaming a field here stops older
        // rows from filling it; a cursor without a json column gives index -1.
        return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), OrgInfo.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPersonCount() {
        return personCount;
    }

    public int getWeight() {
        return weight;
    }
}
