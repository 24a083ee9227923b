/*
 * Caches which persons belong to which group, one row per group and person pair, and looks groups
 * up by person. bulkUpdate deletes a group's existing rows straight from the database through
 * clear, then queues a fresh row per participant. All queued rows go to bulkInsert once the loop
 * ends, so every delete happens before any insert. queryGroupIdByPersonIds reads the same
 * ParticipantCacheItem table with a raw query.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;


import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class XTParticipantDataHelper extends AbstractDataHelper<PersonDetail> {

    public XTParticipantDataHelper(Context context) {
        super(context);
    }

    @Override
    public PersonDetail query(String id) {

        return null;
    }

    @Override
    public void bulkInsert(List<PersonDetail> datas) {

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
    public int update(PersonDetail datas) {

        return 0;
    }

    @Override
    public int deleteMore(int count) {

        return 0;
    }

    @Override
    public int delelteItem(PersonDetail datas) {

        return 0;
    }

    @Override
    protected Uri getContentUri() {

        return XTMelvenixProvider.XT_PARTICIPANT_CONTENT_URI;
    }

    private ContentValues getContentValues(String groupId, PersonDetail p) {

        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("personId", p.id);
        return values;
    }

    public int clear(String groupId) {
        // Deletes directly from the ParticipantCacheItem table via StoreManager rather than
        // through the content URI, and returns the number of rows removed.
        return StoreManager.getInstance().getDb().delete("ParticipantCacheItem", "groupId=?", new String[]{groupId});
    }

    public void bulkUpdate(List<Group> groups) {

        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (Group group : groups) {

            // A group with a null or empty participant list keeps its stored rows, since clear is
            // only reached for groups that have participants.
            if (group.paticipant == null || group.paticipant.size() == 0) {
                continue;
            }
            clear(group.groupId);
            for (PersonDetail p : group.paticipant) {
                ContentValues values = getContentValues(group.groupId, p);
                contentValues.add(values);
            }
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        // Resolves to the ContentValues[] overload of bulkInsert, not the empty List override
        // above.
        bulkInsert(contentValues.toArray(valueArray));
    }


    /**
     * Returns the group IDs containing any of the given persons, or null when the input is null or
     * empty, when every ID is empty, or when no row matches.
     */
    public static List<String> queryGroupIdByPersonIds(List<String> personIds) {

        if (personIds == null || personIds.isEmpty()) {
            return null;
        }

        List<String> groupList = null;
        String sql;
        List<String> args = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        // Empty IDs are dropped and one placeholder is added per kept ID, so placeholders and args
        // stay the same length; for a, empty, b the clause becomes personId in (?,?) with args a
        // and b.
        for (String personId : personIds) {
            if (TextUtils.isEmpty(personId)) {
                continue;
            }
            if (placeholders.length() > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
            args.add(personId);
        }

        if (args.isEmpty()) {

            return null;
        }

        // group by groupId collapses a group that matches several of the persons into one result
        // row.
        sql = " personId in (" + placeholders + ") group by groupId";
        LogUtil.i("XTParticipantDataHelper", "queryGroupIdByPersonIds-> SELECT groupId FROM ParticipantCacheItem WHERE " + sql);
        Cursor c = StoreManager.db().rawQuery("SELECT groupId FROM ParticipantCacheItem WHERE " + sql, args.toArray(new String[args.size()]));
        if (c != null && c.moveToFirst()) {
            groupList = new ArrayList<String>();
            while (!c.isAfterLast()) {
                // Rows whose groupId is null are not added to the result.
                if (null != c.getString(0)) {
                    groupList.add(c.getString(0));
                }
                c.moveToNext();
            }
        }
        c.close();

        return groupList;
    }
}
