/*
 * Maps content URIs under the base provider's AUTHORITY to table names and MIME types. The static
 * block registers each path segment with an int code when the class loads. matchTable and getType
 * then switch on the code that sUriMatcher returns and throw IllegalArgumentException for anything
 * that falls to default. Each entity is a parallel set of a code, a path constant, a content URI
 * built from the path and usually a content type, and all of them must be kept in step when one is
 * added or renamed.
 */
package com.melvenix.android.dao;

import android.net.Uri;

public class MelvenixProvider extends BaseProvider {

    private static final String TAG = "MelvenixProvider";

    /**
     * Types of the form vnd.android.cursor.dir/ follow the Android convention for a result of many
     * rows; each one is returned only from getType.
     */
    public static final String STATUS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.status";

    /**
     * The codes 0 to 13 must stay distinct, because matchTable and getType tell entities apart
     * only by this value.
     */
    private static final int STATUS = 0;

    public static final String GROUPSTATUS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.groupstatus";

    private static final int GROUPSTATUS = 1;

    public static final String GROUPS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.groups";

    private static final int GROUPS = 2;

    public static final String USER_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.user";

    private static final int USER = 3;

    public static final String INBOX_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.inbox";

    private static final int INBOX = 4;

    public static final String TODO_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.todo";

    private static final int TODO = 5;

    public static final String DRAFT_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.draft";

    private static final int DRAFT = 6;

    public static final String TOPIC_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.topic";

    private static final int TOPIC = 7;

    public static final String NETWORK_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.network";

    private static final int NETWORK = 8;

    public static final String DMTHREAD_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.dmthread";

    private static final int DMTHREAD = 9;

    public static final String DM_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.dm";

    private static final int DM = 10;

    public static final String SIGN_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.sign";

    private static final int SIGN = 11;

    public static final String DIRECTMESSAGELION_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.DirectMessageLion";

    private static final int DIRECTMESSAGELION = 12;

    /**
     * Emotion has a code and a URI but no content type constant, so getType has no case for it.
     */
    private static final int EMOTION = 13;

    public static final String PATH_STATUS = "/status";

    public static final String PATH_GROUPSTATUS = "/groupstatus";

    public static final String PATH_GROUPS = "/groups";

    /**
     * mycompany gets a path and a URI but no addURI call and no code, so it reaches none of the
     * cases in the switches below.
     */
    public static final String PATH_MYCOMPANY = "/mycompany";

    public static final String PATH_USER = "/user";

    public static final String PATH_INBOX = "/inbox";

    public static final String PATH_TODO = "/todo";

    public static final String PATH_DRAFT = "/draft";

    public static final String PATH_TOPIC = "/topic";

    public static final String PATH_NETWORK = "/network";

    public static final String PATH_DMTHREAD = "/dmthread";

    public static final String PATH_DM = "/dm";

    public static final String PATH_SIGN = "/sign";

    public static final String PATH_DIRECTMESSAGELION = "/directmessagelion";

    /**
     * Capitalized to match the Emotion segment registered in the static block and the Emotion
     * table name that matchTable returns.
     */
    public static final String PATH_EMOTION = "/Emotion";

    public static final Uri STATUS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_STATUS);

    public static final Uri GROUPSTATUS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_GROUPSTATUS);

    public static final Uri MYCOMPANY_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_MYCOMPANY);

    public static final Uri GROUPS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_GROUPS);

    public static final Uri USER_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_USER);

    public static final Uri INBOX_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_INBOX);

    public static final Uri TODO_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_TODO);

    public static final Uri DRAFT_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_DRAFT);

    public static final Uri TOPIC_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_TOPIC);

    public static final Uri NETWORK_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_NETWORK);

    public static final Uri DMTHREAD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_DMTHREAD);

    public static final Uri DM_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_DM);

    public static final Uri SIGN_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_SIGN);

    public static final Uri DIRECTMESSAGELION_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + PATH_DIRECTMESSAGELION);

    public static final Uri EMOTION_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + PATH_EMOTION);

    static {
        // The segments here are the PATH_ constants without their leading slash; if a segment
        // drifts from its constant, that URI becomes unknown to both switches.
        addURI("status", STATUS);
        addURI("groupstatus", GROUPSTATUS);
        addURI("groups", GROUPS);
        addURI("user", USER);
        addURI("inbox", INBOX);
        addURI("todo", TODO);
        addURI("draft", DRAFT);
        addURI("topic", TOPIC);
        addURI("network", NETWORK);
        addURI("dmthread", DMTHREAD);
        addURI("dm", DM);
        addURI("sign", SIGN);
        addURI("directmessagelion", DIRECTMESSAGELION);
        addURI("Emotion", EMOTION);
    }

    @Override
    protected String matchTable(Uri uri) {
        String table = "";
        switch (sUriMatcher.match(uri)) {
            case STATUS:
                table = "status_timeline";
                break;
            case GROUPSTATUS:
                table = "group_status_timeline";
                break;
            case GROUPS:
                table = "groups";
                break;
            case USER:
                table = "users";
                break;
            case INBOX:
                // Must equal InboxDBInfo.TABLE_NAME, which InboxDataHelper.deleteAll uses directly
                // without going through this provider.
                table = "inbox";
                break;
            case TODO:
                table = "todo";
                break;
            case DRAFT:
                table = "";
                break;
            case TOPIC:
                table = "";
                break;
            case NETWORK:
                table = "networks";
                break;
            case DMTHREAD:
                table = "";
                break;
            case DM:
                table = "";
                break;
            case SIGN:
                table = "";
                break;
            case DIRECTMESSAGELION:
                table = "dm_directmessagelion";
                break;
            case EMOTION:
                table = "Emotion";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public String getType(Uri uri) {
        String type = "";
        switch (sUriMatcher.match(uri)) {
            case STATUS:
                type = STATUS_CONTENT_TYPE;
                break;
            case GROUPSTATUS:
                type = GROUPSTATUS_CONTENT_TYPE;
                break;
            case GROUPS:
                type = GROUPS_CONTENT_TYPE;
                break;
            case USER:
                type = USER_CONTENT_TYPE;
                break;
            case INBOX:
                type = INBOX_CONTENT_TYPE;
                break;
            case TODO:
                type = TODO_CONTENT_TYPE;
                break;
            case DRAFT:
                type = DRAFT_CONTENT_TYPE;
                break;
            case TOPIC:
                type = TOPIC_CONTENT_TYPE;
                break;
            case NETWORK:
                type = NETWORK_CONTENT_TYPE;
                break;
            case DMTHREAD:
                type = DMTHREAD_CONTENT_TYPE;
                break;
            case DM:
                type = DM_CONTENT_TYPE;
                break;
            case SIGN:
                type = SIGN_CONTENT_TYPE;
                break;
            case DIRECTMESSAGELION:
                type = DIRECTMESSAGELION_CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }
}
