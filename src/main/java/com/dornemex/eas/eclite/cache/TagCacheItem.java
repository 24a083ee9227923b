/*
 * Declares the table behind message tags (favorites) with a fixed column layout and no helper
 * methods. The composite index on (category, tagId) serves lookups that filter by category and
 * then tagId, and type defaults to 1 when not given.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 消息标记（收藏）表，列与TagDataHelper.TagDBInfo一致，经XTMelvenixProvider读写
 */
public class TagCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    public static final TagCacheItem DUMY = new TagCacheItem();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE TagCacheItem (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, network TEXT, category TEXT, json TEXT, "
                + "tagId TEXT, title TEXT, titleDesc TEXT, headUrl TEXT, type INTEGER NOT NULL DEFAULT 1, text TEXT, "
                + "imgUrl TEXT, icon TEXT, header TEXT, uri TEXT, sendTime TEXT, createTime TEXT, updateTime TEXT, "
                + "mediaJson TEXT, calendarId TEXT)";
    }

    @Override
    public String getPostCreatSQL() {
        return "CREATE INDEX TagCacheItemTI ON TagCacheItem (category, tagId)";
    }
}
