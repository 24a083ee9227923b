/*
 * Reads and writes the conversation list, choosing the table and filter from the show type set at
 * construction. `getContentUri` switches between the public-account group URI and the message URI
 * depending on that type. `selection` and the stick-first ordering feed the CursorLoader. Writes
 * go through the provider URI, StoreManager's database directly, or the cache item classes. Paths
 * that bypass the provider call `notifyChange` so the loader reloads.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 会话列表（GroupCacheItem / 公共号下的PublicGroupCacheItem）的读写
 * showType：0 会话列表，1 公共号，2 多人会话，3 某公共号下的会话，4 外部好友会话，6 最近聊天（转发选择）
 */
public class XTMessageDataHelper extends BaseDataHelper {

    /**
     * Matches group ids ending in the literal text `_ext`. The underscore is escaped because LIKE
     * treats a bare `_` as any single character.
     */
    private static final String EXT_GROUP = "groupId LIKE '%\\_ext' ESCAPE '\\'";

    /**
     * Stuck groups come first: the bitwise AND is nonzero for them and 0 for the rest. Within each
     * part, the group with the newest last message comes first.
     */
    private static final String ORDER = "(status & " + Group.STATUS_STICK_FIRST + ") DESC, lastMsgSendTime DESC";

    /**
     * Decides both the content URI and the WHERE clause. The class comment lists the values. Only
     * 3 switches tables, and any value not handled in `selection` falls back to `fold=0`.
     */
    private int mShowType;

    /**
     * Used only when the show type is 3, both as the `publicId=?` argument and when inserting into
     * the public-account table.
     */
    private String mPublicId;

    public XTMessageDataHelper(Context context) {
        this(context, 0, null);
    }

    public XTMessageDataHelper(Context context, int showType, String publicId) {
        super(context);
        mShowType = showType;
        mPublicId = publicId;
    }

    public void setPublicId(String publicId) {
        mPublicId = publicId;
    }

    /**
     * 外部好友会话与内部会话分开显示：按群组切换
     */
    public void checkChangeExtDB(boolean isExt) {
        // Entering external mode always sets type 4. Leaving it goes back to 0 only if the helper
        // is in type 4, so types 1, 2, 3 and 6 are untouched by `false`.
        if (isExt) {
            mShowType = 4;
        } else if (mShowType == 4) {
            mShowType = 0;
        }
    }

    private boolean isPublicGroup() {
        return mShowType == 3;
    }

    @Override
    protected Uri getContentUri() {
        // Type 3 reads and writes the public-account group table. Every other type uses the
        // general message table.
        return isPublicGroup() ? XTMelvenixProvider.XT_PUBLIC_GROUP_CONTENT_URI : XTMelvenixProvider.XT_MESSAGE_CONTENT_URI;
    }

    private String selection() {
        switch (mShowType) {
            case 1:
                return "groupType>=3";
            case 2:
                return "groupType=2";
            case 3:
                return "publicId=?";
            case 4:
                return EXT_GROUP;
            case 6:
                return "groupType IN (1,2)";
            default:
                // Reached for 0, 5 and any other unhandled value. It shows only conversations that
                // are not folded.
                return "fold=0";
        }
    }

    public CursorLoader getCursorLoader() {
        // Only type 3 has a `?` placeholder, so it alone gets an argument array. Its public id
        // must be set first, or the argument is null.
        return new CursorLoader(getContext(), getContentUri(), null, selection(),
                isPublicGroup() ? new String[]{mPublicId} : null, ORDER);
    }

    public static List<PersonDetail> loadPaticipant(String groupId) {
        return GroupCacheItem.loadPaticipant(groupId);
    }

    /**
     * 最近聊天的单聊与多人会话
     */
    public List<Group> getRecentChatGroups(int count) {
        // Queries GroupCacheItem directly, not the provider, so the show type and public id are
        // ignored. The count becomes the LIMIT clause, for example 10 returns at most the 10
        // latest single and multi-person chats.
        return GroupCacheItem.loadGroups("groupType IN (1,2)", null, "lastMsgSendTime DESC", String.valueOf(count));
    }

    public String queryDraftByGroupId(String groupId) {
        String draft = null;
        // The value comes from the first matching row only. It is null if the cursor is null or no
        // row matches.
        Cursor c = query(new String[]{"draftContent"}, "groupId=?", new String[]{groupId}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                draft = c.getString(0);
            }
            c.close();
        }
        return draft;
    }

    public void updateDraft(String groupId, String draft) {
        ContentValues values = new ContentValues();
        values.put("draftContent", draft);
        // The draft is written through the provider URI, so in type 3 it goes to the
        // public-account table.
        update(values, "groupId=?", new String[]{groupId});
    }

    public void clearUnreadCount(String groupId) {
        ContentValues values = new ContentValues();
        values.put("unreadCount", 0);
        update(values, "groupId=?", new String[]{groupId});
    }

    /**
     * 更新@我的未读：notifyStatus为1（已读）时清零，否则加一
     */
    public void updateMentionUnreadCount(String groupId, int notifyStatus) {
        // Raw SQL needs the table name in the text. It follows the same type 3 switch as
        // `getContentUri`.
        String table = isPublicGroup() ? "PublicGroupCacheItem" : "GroupCacheItem";
        if (notifyStatus == 1) {
            // A status of 1 resets the mention count to 0 and clears `notifyDesc` in one
            // statement.
            StoreManager.db().execSQL("UPDATE " + table + " SET mentionUnreadCount=0, notifyDesc=NULL WHERE groupId=?",
                    new Object[]{groupId});
        } else {
            // IFNULL makes a missing count start from 0. A NULL count becomes 1 and a count of 2
            // becomes 3.
            StoreManager.db().execSQL("UPDATE " + table + " SET mentionUnreadCount=IFNULL(mentionUnreadCount,0)+1 WHERE groupId=?",
                    new Object[]{groupId});
        }
        // `execSQL` bypasses the provider, so this call is what refreshes loaders on the list.
        notifyChange();
    }

    /**
     * 插入或更新会话（连同最后一条消息与成员）
     */
    public void update(Group group) {
        if (isPublicGroup()) {
            // Public-account groups are stored under the current public id.
            PublicGroupCacheItem.insertOrUpdate(mPublicId, group, false);
        } else {
            GroupCacheItem.insertOrUpdate(group);
        }
        notifyChange();
    }

    /**
     * 删除会话及其消息
     */
    public void deleteByGroupId(String groupId) {
        // The public-account branch deletes through the cache class and notifies by hand. The
        // other branch deletes through the provider and then removes the group's participant rows
        // directly.
        if (isPublicGroup()) {
            PublicGroupCacheItem.deleteGroup(groupId);
            notifyChange();
        } else {
            delete("groupId=?", new String[]{groupId});
            StoreManager.db().delete("ParticipantCacheItem", "groupId=?", new String[]{groupId});
        }
        // The group's messages are deleted in both branches.
        MsgCacheItem.delMessage(groupId);
    }

    /**
     * 更新语音会议状态
     */
    public void updateMCall(String groupId, int mCallStatus, long mCallStartTime, String mCallOrganizer, String channelId) {
        // All four call fields are written together, so passing null for the organizer or channel
        // overwrites any stored value.
        ContentValues values = new ContentValues();
        values.put("mCallStatus", mCallStatus);
        values.put("mCallStartTime", mCallStartTime);
        values.put("mCallOrganizer", mCallOrganizer);
        values.put("channelId", channelId);
        update(values, "groupId=?", new String[]{groupId});
    }
}
