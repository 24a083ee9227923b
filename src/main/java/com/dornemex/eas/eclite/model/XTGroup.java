/*
 * Keeps one shared PersonDetail for the fixed ID "XT-10000" in a static field and makes sure it
 * carries a logo bitmap. get() fills the field lazily, from the store-backed person cache when a
 * StoreManager instance exists and otherwise as a new PersonDetail with that ID. The logo comes
 * from the header cache, from the bundled icon (which is then written to the header cache), or
 * from a background download. put() and isXTGroup() can replace the field with a group's first
 * participant, so whichever of these ran last decides what get() returns.
 */
package com.dornemex.eas.eclite.model;

import android.graphics.Bitmap;
import android.os.Looper;

import com.melvenix.lib.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

public class XTGroup {
    public static final String ID = "XT-10000";
    /**
     * Shared by every method here; once it is non-null, get() returns it without any reload.
     */
    public static PersonDetail person;

    /**
     * Only warms the shared field; the returned person is discarded.
     */
    public static void load() {
        get();
    }

    public static PersonDetail get() {
        if (person == null) {
            // With no StoreManager instance the cache is skipped and null leads to building a
            // default person below.
            person = StoreManager.getInstance() != null ? Cache.getPersonDetail(ID) : null;
            if (person == null) {
                // The new person gets the ID as both id and photoId before the header cache is
                // asked for its logo.
                person = new PersonDetail();
                person.id = ID;
                person.photoId = ID;
                try {
                    Bitmap bit = HeaderController.Cache.getFromCache(person);
                    if (null != bit) {
                        person.logoBitmap = bit;
                    }
                    //本地没有头像,则加载默认的
                    else {
                        // No cached logo: the bundled icon is used and its bytes are cached, so
                        // the next lookup finds it there.
                        person.logoBitmap = AndroidUtils.Image.getBitmapFromResourceDrawable(R.drawable.icon);
                        HeaderController.Cache.cache(person, AndroidUtils.Image.bitmap2bytes(person.logoBitmap));
                    }
                } catch (Exception e) {
                    // A failure is only printed; the person is still stored and returned, possibly
                    // without a logo.
                    e.printStackTrace();
                }

            } else {
                try {
                    Bitmap bit = HeaderController.Cache.getFromCache(person);
                    if (null != bit) {
                        person.logoBitmap = bit;
                    }
                    //本地没有头像,则自动去服务器下载
                    else {
                        // The download runs asynchronously, so this call returns the person with
                        // logoBitmap still null.
                        downloadLogo(person);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return person;
    }


    /**
     * A null group is ignored; the shared person is replaced only when there is none, the group's
     * photoId differs from it, or it has no logo. Replacement takes the first participant, so the
     * list must not be empty then.
     */
    public static void put(Group group) {
        if (group != null)
            if (person == null || !group.photoId.equals(person.photoId) || person.logoBitmap == null) {
                person = group.paticipant.get(0);
                if (person.logoBitmap == null) {
                    try {
                        // Cache failures are ignored, so a missing logo falls through to the
                        // download below.
                        person.logoBitmap = HeaderController.Cache.getFromCache(group.paticipant.get(0));
                    } catch (Exception e) {
                    }
                }
                if (person.logoBitmap == null) {
                    downloadLogo(person);
                }

            }
    }

    /**
     * Starts a new thread per call; Looper.prepare gives that thread a Looper before
     * HeaderController.doDownload runs on it.
     */
    private static void downloadLogo(final PersonDetail person) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                HeaderController.doDownload(person);
            }
        }).start();
    }

    /**
     * Only the first participant is checked and an empty list gives false; on a match that
     * participant also becomes the shared person, e.g. ids ["XT-10000","u1"] give true and person
     * is the first one.
     */
    public static boolean isXTGroup(Group group) {
        boolean result = false;
        if (!group.paticipant.isEmpty()) {
            PersonDetail p = group.paticipant.get(0);
            if (XTGroup.ID.equals(p.id)) {
                result = true;
                person = p;
            }
        }
        return result;
    }


}
