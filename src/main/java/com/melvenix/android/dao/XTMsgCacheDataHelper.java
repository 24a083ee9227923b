/*
 * Keeps a local cache of each group's latest message in step with a list of groups, through the
 * URI returned by getContentUri. bulkUpdate turns each group's lastMsg into a row keyed by group
 * ID and message ID. It tries an in-place update first and collects the rows that matched nothing.
 * It then hands all of them to bulkInsert in a single call.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.dornemex.eas.eclite.cache.MsgAttachCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class XTMsgCacheDataHelper extends AbstractDataHelper<RecMessageItem> {

    public XTMsgCacheDataHelper(Context context) {
        super(context);
    }

    @Override
    public RecMessageItem query(String id) {
        return null;
    }

    @Override
    public void bulkInsert(List<RecMessageItem> datas) {

    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    @Override
    public int update(RecMessageItem datas) {
        return 0;
    }

    @Override
    public int deleteMore(int count) {
        return 0;
    }

    @Override
    public int delelteItem(RecMessageItem datas) {
        return 0;
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.XT_MSG_CACHE_CONTENT_URI;
    }

    /**
     * groupId comes from the caller rather than the item; only nickname is passed through
     * emptyIfNull, and the other fields are put as they are.
     */
    private ContentValues getContentValues(String groupId, RecMessageItem item) {

        ContentValues values = new ContentValues();
        values.put("msgId", item.msgId);
        values.put("groupId", groupId);
        values.put("fromUserId", item.fromUserId);
        values.put("nickname", StringUtils.emptyIfNull(item.nickname));
        values.put("sendTime", item.sendTime);
        values.put("msgLen", item.msgLen);
        values.put("msgType", item.msgType);
        values.put("status", item.status);
        values.put("content", item.content);
        values.put("direction", item.direction);
        values.put("isGif", item.isGif);
        values.put("notifyDesc", item.notifyDesc);
        values.put("notifyType", item.notifyType);
        values.put("notifyStatus", item.notifyStatus);
        values.put("bgType", item.bgType);
        values.put("paramJson", item.paramJson);
        return values;
    }

    public int update(String groupId, RecMessageItem item) {
        ContentValues values = getContentValues(groupId, item);
        // Matches on both group ID and message ID; bulkUpdate reads a returned count of 0 as no
        // stored row for this message yet.
        return update(values, "groupid=? and msgId=?", new String[]{groupId, item.msgId});
    }

    /**
     * Groups with a null lastMsg are skipped. With three groups where the first has no lastMsg,
     * the second's row exists and the third's does not, only the third's row reaches bulkInsert,
     * while the attachment update runs for the second and third.
     */
    public void bulkUpdate(List<Group> groups) {

        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (Group group : groups) {

            if (group.lastMsg == null) {
                continue;
            }
            int updatedCount = update(group.groupId, group.lastMsg);
            if (updatedCount == 0) {
                ContentValues values = getContentValues(group.groupId, group.lastMsg);
                contentValues.add(values);
            }
            MsgAttachCacheItem.updateMsgAttach(group.lastMsg.msgId, group.lastMsg.param);
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        // Resolves to the ContentValues[] overload of bulkInsert, not the List<RecMessageItem>
        // override above; the array is empty when every row was updated.
        bulkInsert(contentValues.toArray(valueArray));
    }
}
