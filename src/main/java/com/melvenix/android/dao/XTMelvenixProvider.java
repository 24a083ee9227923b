/*
 * Resolves content URIs under the shared authority to the local cache tables behind them and to
 * the MIME type each one reports. The static block registers six paths, pairing each with the
 * integer code that matchTable and getType switch on. Each case takes the table name from the
 * store name of the matching cache item's DUMY instance. Any URI whose code is not one of those
 * cases makes both methods throw IllegalArgumentException. The public path constants and content
 * URIs let callers build URIs aimed at this provider.
 */
package com.melvenix.android.dao;

import android.net.Uri;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TagCacheItem;

public class XTMelvenixProvider extends XTBaseProvider {

    public static final String PATH_XT_MESSAGE = "/xt_message";
    public static final String PATH_XT_TODO_NOTICE = "/xt_todo_notice";
    public static final String PATH_XT_MSG_CACHE = "/xt_msg_cache";
    public static final String PATH_XT_PARTICIPANT = "/xt_participant";
    public static final String PATH_XT_PERSON = "/xt_person";
    public static final String PATH_XT_PUBLIC_GROUP = "/xt_public_group";
    public static final String PATH_XT_TAG = "/xt_tag";

    /**
     * Match codes; they must stay distinct from one another, since the switches tell the tables
     * apart only by these values.
     */
    private static final int XT_TODO_NOTICE = 18;
    private static final int XT_MESSAGE = 13;
    private static final int XT_MSG_CACHE = 14;
    private static final int XT_PARTICIPANT = 15;
    private static final int XT_PERSON = 16;
    private static final int XT_PUBLIC_GROUP = 17;
    private static final int XT_TAG = 19;


    public static final Uri XT_TODO_NOTICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_XT_TODO_NOTICE);


    static {
        // Paths are registered without the leading slash that the PATH_ constants carry.
        addURI("xt_message", XT_MESSAGE);
        addURI("xt_msg_cache", XT_MSG_CACHE);
        addURI("xt_participant", XT_PARTICIPANT);
        addURI("xt_person", XT_PERSON);
        addURI("xt_public_group", XT_PUBLIC_GROUP);
        addURI("xt_tag", XT_TAG);
    }


    /**
     * The vnd.android.cursor.dir prefix marks each type as a set of rows rather than a single
     * item.
     */
    public static final String XT_MESSAGE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.xt_message";
    public static final Uri XT_MESSAGE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_XT_MESSAGE);

    public static final String XT_TAG_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.xt_tag";
    public static final Uri XT_TAG_CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_XT_TAG);

    public static final String XT_MSG_CACHE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.xt_msg_cache";
    public static final Uri XT_MSG_CACHE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_XT_MSG_CACHE);

    public static final String XT_PARTICIPANT_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.xt_participant";
    public static final Uri XT_PARTICIPANT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_XT_PARTICIPANT);

    public static final String XT_PERSON_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.xt_person";
    public static final Uri XT_PERSON_CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_XT_PERSON);

    public static final String XT_PUBLIC_GROUP_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.xt_public_group";
    public static final Uri XT_PUBLIC_GROUP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + PATH_XT_PUBLIC_GROUP);

    private static final String TAG = "MelvenixProvider";

    /**
     * The xt_message path reads from the group cache item's store, not a separate message store.
     */
    @Override
    protected String matchTable(Uri uri) {
        String tableName;
        switch (sUriMatcher.match(uri)) {
        case XT_MESSAGE:
            tableName = GroupCacheItem.DUMY.getStoreName();
            break;
        case XT_MSG_CACHE:
            tableName = MsgCacheItem.DUMY.getStoreName();
            break;
        case XT_PARTICIPANT:
            tableName = ParticipantCacheItem.DUMY.getStoreName();
            break;
        case XT_PERSON:
            tableName = PersonCacheItem.DUMY.getStoreName();
            break;
        case XT_PUBLIC_GROUP:
            tableName = PublicGroupCacheItem.DUMY.getStoreName();
            break;
        case XT_TAG:
            tableName = TagCacheItem.DUMY.getStoreName();
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return tableName;
    }

    /**
     * Returns the dir type declared for each registered path, using the same codes as matchTable.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
        case XT_MESSAGE:
            type = XT_MESSAGE_CONTENT_TYPE;
            break;
        case XT_MSG_CACHE:
            type = XT_MSG_CACHE_CONTENT_TYPE;
            break;
        case XT_PARTICIPANT:
            type = XT_PARTICIPANT_CONTENT_TYPE;
            break;
        case XT_PERSON:
            type = XT_PERSON_CONTENT_TYPE;
            break;
        case XT_PUBLIC_GROUP:
            type = XT_PUBLIC_GROUP_CONTENT_TYPE;
            break;
        case XT_TAG:
            type = XT_TAG_CONTENT_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

}
