/*
 * Caches chat bottom menu entries in the ChatBottomMenuItem table. insert_ and insert turn
 * ChatBottomMenu objects into rows, clear empties the table, and getChatBottomMenu reads every row
 * back into new ChatBottomMenu objects. All access goes through the database handle from
 * StoreManager.getInstance(). The table has no key, so inserting the same menu twice gives two
 * rows unless clear runs first.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.ChatBottomMenu;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatBottomMenuItem extends Store  {
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared instance of this Store subclass with no row data of its own; the methods that read or
     * write rows are static.
     */
    public static final ChatBottomMenuItem DUMY = new ChatBottomMenuItem();

    @Override
    public String getCreateSQL() {
        // These column names must match the keys written in insert and the names read in
        // getChatBottomMenu(Cursor); renaming one means changing all three places.
        return "CREATE TABLE ChatBottomMenuItem (MenuPicUrl VARCHAR NOT NULL , MenuName VARCHAR , url VARCHAR, titleBarColor VARCHAR,procColor VARCHAR,title VARCHAR)";
    }

    public boolean insert() {
        // Writes nothing and always returns false; rows are added only through the static
        // insert(ChatBottomMenu).
        return false;
    }

    public static void insert_(List<Object> chatBottomMenus) {
        for (Object obj : chatBottomMenus) {
            // Each element is cast to ChatBottomMenu outside insert's try block, so a non-menu
            // element throws ClassCastException and stops the loop, keeping the rows already
            // written.
            ChatBottomMenuItem.insert((ChatBottomMenu) obj);
        }
    }

    public static void insert(ChatBottomMenu cbm) {
        try {
            ContentValues values = new ContentValues();
            values.put("MenuName", StringUtils.emptyIfNull(cbm.getMenuName()));
            values.put("MenuPicUrl", StringUtils.emptyIfNull(cbm.getMenuPicUrl()));
            values.put("url", StringUtils.emptyIfNull(cbm.getUrl()));
            values.put("titleBarColor", StringUtils.emptyIfNull(cbm.getTitleBarColor()));
            values.put("procColor", StringUtils.emptyIfNull(cbm.getProcColor()));
            // The menu's light app title goes into the title column and comes back as the last
            // constructor argument on read.
            values.put("title", StringUtils.emptyIfNull(cbm.getLightAppTitle()));

            // Any exception from building or inserting the row is caught and dropped, so the
            // caller gets no sign that the row is missing.
            StoreManager.getInstance().getDb().insert("ChatBottomMenuItem", "", values);
        } catch (Exception localException) {
        } finally {}
    }

    /**
     * 清空ChatBottomMenuItem表
     */
    public static int clear() {
        // A null where clause deletes every row; the return value is the number of rows removed.
        return StoreManager.getInstance().getDb().delete("ChatBottomMenuItem", null, null);
    }

    /**
     * 得到ChatBottomMenuItem表中所有菜单数据
     */
    public static List<ChatBottomMenu> getChatBottomMenu() {
        List<ChatBottomMenu> chatBottomMenus = new ArrayList<ChatBottomMenu>();
        Cursor cursor = null;
        try {
            cursor = StoreManager.getInstance().getDb()
                    .query("ChatBottomMenuItem", null, null, null, null, null, null);
            // On an empty table getCount is 0 and the loop never runs, so an empty list is
            // returned.
            cursor.moveToFirst();
            int numRows = cursor.getCount();
            for (int i = 0; i < numRows; i++) {
                ChatBottomMenu pd = getChatBottomMenu(cursor);
                chatBottomMenus.add(pd);

                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Never null; if the query or a read throws, the list holds only the rows read before the
        // error.
        return chatBottomMenus;
    }

    /**
     * 通过对应的cursor得到对应的ChatBottomMenu数据
     */
    private static ChatBottomMenu getChatBottomMenu(Cursor cursor) {
        // Column indexes are looked up by name for each row, so column order in the table does not
        // matter.
        final String MenuName = cursor.getString(cursor.getColumnIndex("MenuName"));
        final String MenuPicUrl = cursor.getString(cursor.getColumnIndex("MenuPicUrl"));
        final String url = cursor.getString(cursor.getColumnIndex("url"));
        final String titleBarColor = cursor.getString(cursor.getColumnIndex("titleBarColor"));
        final String procColor = cursor.getString(cursor.getColumnIndex("procColor"));
        final String title = cursor.getString(cursor.getColumnIndex("title"));

        ChatBottomMenu cbm = new ChatBottomMenu(MenuName, MenuPicUrl, url, titleBarColor,
                procColor, title);
        return cbm;
    }

}
