/*
 * Writes person records into a local person cache from group participant lists, from a plain
 * person list, or from prepared rows. bulkUpdate first gathers participants into personMap,
 * merging lastUseTime across duplicates. It then updates every cached person by personId and
 * queues those that matched no row for one bulkInsert call. bulkUpdatePersonList does the same
 * update-then-queue step without the map. bulkUpdateALL skips the content URI and writes prepared
 * rows straight to the PersonCacheItem table inside one transaction.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class XTPersonDataHelper extends AbstractDataHelper<PersonDetail> {

    private boolean ifOuter = false;
    /**
     * Keyed by person ID and filled only by putToCache; nothing here clears it, so each bulkUpdate
     * on the same instance writes again every person cached by earlier calls.
     */
    private HashMap<String, PersonDetail> personMap;

    public XTPersonDataHelper(Context context) {
        super(context);
        personMap = new HashMap<String, PersonDetail>();
    }

    @Override
    public PersonDetail query(String id) {

        return null;
    }

    @Override
    public void bulkInsert(List<PersonDetail> datas) {

    }

    public void setIfOuter(boolean isOuter) {

        ifOuter = isOuter;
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
    public int update(PersonDetail p) {

        ContentValues values = getContentValues(p);
        // Writes all columns from getContentValues into the row with the same personId; callers
        // treat a result of 0 as no stored row yet.
        return update(values, "personId=?", new String[]{p.id});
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

        return XTMelvenixProvider.XT_PERSON_CONTENT_URI;
    }

    /**
     * pinyin, jobTitle and lastUseTime are put only when non-blank, so an update keeps the stored
     * value instead of blanking it; the other text fields are always put, through emptyIfNull.
     */
    private ContentValues getContentValues(PersonDetail p) {

        ContentValues values = new ContentValues();
        values.put("personId", StringUtils.emptyIfNull(p.id));
        values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
        values.put("name", StringUtils.emptyIfNull(p.name));
        if (!StringUtils.isBlank(p.pinyin)) {
            values.put("pinyin", StringUtils.emptyIfNull(p.pinyin));
        }
        values.put("defaultPhone", StringUtils.emptyIfNull(p.defaultPhone));
        values.put("department", StringUtils.emptyIfNull(p.department));
        if (!StringUtils.isBlank(p.jobTitle)) {
            values.put("jobTitle", StringUtils.emptyIfNull(p.jobTitle));
        }
        values.put("photoId", StringUtils.emptyIfNull(p.photoId));
        values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));
        values.put("hasOpened", p.hasOpened);
        values.put("menu", StringUtils.emptyIfNull(p.menuStr));
        values.put("state", p.state);
        values.put("note", StringUtils.emptyIfNull(p.note));
        values.put("subscribe", p.subscribe);
        values.put("share", p.share);
        values.put("fold", p.fold);
        values.put("manager", p.manager);
        values.put("reply", p.reply);
        values.put("canUnsubscribe", p.canUnsubscribe);
        values.put("oid", p.oid);
        values.put("partnerType", p.partnerType);
        values.put("orgId", p.orgId);
        if (!StringUtils.isBlank(p.lastUseTime)) {
            values.put("lastUseTime", p.lastUseTime);
        }
        return values;
    }

    /**
     * Null input is ignored. When the ID is already cached, a blank lastUseTime on the new object
     * is filled from the cached one before the new object replaces it: cached t1 plus new blank
     * gives the new object t1, while a new non-blank value wins.
     */
    private void putToCache(PersonDetail personDetail) {
        if (personDetail != null) {
            if (personMap == null) {
                personMap = new HashMap<String, PersonDetail>();
            }
            PersonDetail saveP = personMap.get(personDetail.id);
            if (saveP != null) {
                if (StringUtils.isBlank(personDetail.lastUseTime) && !StringUtils.isBlank(saveP.lastUseTime)) {
                    personDetail.lastUseTime = saveP.lastUseTime;
                }
            }

            personMap.put(personDetail.id, personDetail);
        }
    }

    public void bulkUpdate(List<Group> groups) {

        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (Group group : groups) {

            if (group.paticipant == null || group.paticipant.size() == 0) {
                continue;
            }
            // Only groups of type 1 stamp their participants with the group's last message send
            // time, which then reaches the lastUseTime column.
            boolean thisGroupIsPsColleags = group.groupType == 1 ? true : false;
            for (PersonDetail personDetail : group.paticipant) {
                if (thisGroupIsPsColleags) {
                    personDetail.lastUseTime = group.lastMsgSendTime;
                }
                putToCache(personDetail);
            }
        }
        // Walks the whole map, not just this call's participants; a count of 0 or less queues the
        // person for insert.
        Set<String> iteratorKeys = personMap.keySet();
        for (String key : iteratorKeys) {
            PersonDetail saveP = personMap.get(key);
            int updateRowCount = update(saveP);
            if (updateRowCount <= 0) {
                ContentValues values = getContentValues(saveP);
                contentValues.add(values);
            }
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        // Resolves to the ContentValues[] overload of bulkInsert, not the empty List override
        // above.
        bulkInsert(contentValues.toArray(valueArray));
    }

    public void bulkUpdatePersonList(List<PersonDetail> persons) {

        // A null or empty list does nothing; since no map is used, a person listed twice is
        // updated twice, and the later entry's values end up stored.
        if (persons != null && !persons.isEmpty()) {
            ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
            for (PersonDetail p : persons) {
                int updatedCount = update(p);
                if (updatedCount == 0) {
                    ContentValues values = getContentValues(p);
                    contentValues.add(values);
                }
            }
            ContentValues[] valueArray = new ContentValues[contentValues.size()];
            bulkInsert(contentValues.toArray(valueArray));

        }
    }

    public void bulkUpdateALL(List<ContentValues> al) {

        if (al == null || al.size() == 0) {
            return;
        }
        try {
            long t1 = System.currentTimeMillis();
            SQLiteDatabase db = StoreManager.getInstance().getDb();
            db.beginTransaction();
            try {

            for (ContentValues cv : al) {
                String personid = cv.getAsString("personId");
                // IDs starting with XT- or EXT_ go through replace, which in SQLite inserts the
                // row and removes any stored row that conflicts on a unique constraint; other IDs
                // are updated by personId and inserted only when no row matched.
                if (personid.startsWith("XT-") || personid.startsWith("EXT_")) {
                    db.replace("PersonCacheItem", null, cv);
                } else {
                    int updatedCount = db.update("PersonCacheItem", cv, "personId=?", new String[]{cv.getAsString("personId")});
                    if (updatedCount == 0) {
                        db.insert("PersonCacheItem", "", cv);
                    }
                }

            }

            // Any exception skips this line, so endTransaction rolls back the whole batch; the
            // outer catch only logs the message and the caller is not told.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            long t2 = System.currentTimeMillis();
            // Reached only when the transaction finished without an exception.
            LogUtil.v("XTPersonDataHelper", "bulkUpdateALL == " + (t2 - t1) + " ms");
        } catch (Exception e) {
            LogUtil.e("bulkUpdateALL-->PersonDetail", "" + e.getMessage());
        }
    }

}
