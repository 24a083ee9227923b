/*
 * Declares the table of newly joined colleagues, with no read or write helpers of its own. The
 * post-create unique index allows one row per personId, so inserting the same person twice fails,
 * and status defaults to 0.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 新同事表
 */
public class NewColleaguesCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    public static final NewColleaguesCacheItem DUMY = new NewColleaguesCacheItem();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE NewColleaguesCacheItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, personId VARCHAR NOT NULL, "
                + "name VARCHAR, photoUrl VARCHAR, department VARCHAR, jobTitle VARCHAR, status INTEGER NOT NULL DEFAULT 0, "
                + "joinTime VARCHAR)";
    }

    @Override
    public String getPostCreatSQL() {
        return "CREATE UNIQUE INDEX NewColleaguesCacheItemPID ON NewColleaguesCacheItem (personId)";
    }
}
