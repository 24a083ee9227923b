/*
 * Parses a comment from JSON: author, nested pictures and attachments, and an optional location.
 * `convertToSession` turns the result into a CommonSession for the discussion view. The attachment
 * type there is built as bit flags: one flag for pictures, one chosen from the first attachment's
 * content type, and one for location.
 */
package com.melvenix.android.domain;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.truba.touchgallery.bean.Picture;

/**
 * 微博评论（/statuses/comment.json、comments 返回）
 */
public class Comment {

    /**
     * The pattern is weekday name, month name, day, 24-hour time, time zone, then four-digit year.
     */
    private static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

    public String id;
    public String text;
    public Date createdAt;
    public User user;
    /** 所评论的微博id */
    public String statusId;
    public ArrayList<Picture> pictures = new ArrayList<Picture>();
    public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    public double latitude;
    public double longitude;
    public String featureName;

    public Comment(JSONObject json) throws WeiboException {
        id = json.optString("id");
        text = json.optString("text");
        // The date is parsed with the pattern above. `getCreatedAt` maps a null result to 0.
        createdAt = JSONUtil.parseDate(json.optString("created_at"), DATE_FORMAT);
        JSONObject u = json.optJSONObject("user");
        if (u != null) {
            user = new User(u);
        }
        JSONObject status = json.optJSONObject("status");
        if (status != null) {
            // The commented status id comes only from the nested `status` object. Without one it
            // stays null.
            statusId = status.optString("id");
        }
        JSONArray pics = json.optJSONArray("pictures");
        if (pics != null) {
            for (int i = 0; i < pics.length(); i++) {
                pictures.add(new Picture(pics.optJSONObject(i)));
            }
        }
        // The key is singular (`attachment`), unlike `pictures`.
        JSONArray attachs = json.optJSONArray("attachment");
        if (attachs != null) {
            for (int i = 0; i < attachs.length(); i++) {
                attachments.add(new Attachment(attachs.optJSONObject(i)));
            }
        }
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        // The key is lower-case `featurename`. `optString` gives an empty string when it is
        // missing, and `convertToSession` relies on that for its `length` check.
        featureName = json.optString("featurename");
    }

    /**
     * A null array gives an empty list. An element that is not an object reaches the constructor
     * as null, and `optString` on that null throws.
     */
    public static List<Comment> constructComments(JSONArray array) throws WeiboException {
        List<Comment> comments = new ArrayList<Comment>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                comments.add(new Comment(array.optJSONObject(i)));
            }
        }
        return comments;
    }

    public long getCreatedAt() {
        // A missing or unparsed date returns 0 instead of throwing.
        return createdAt == null ? 0 : createdAt.getTime();
    }

    /**
     * 转成会话消息，convert 不为空时填入它
     */
    public CommonSession convertToSession(CommonSession convert) {
        // Passing an existing session fills and returns it, so list rows can be reused. Passing
        // null creates a new one.
        CommonSession session = convert != null ? convert : new CommonSession();
        session.mId = id;
        session.mServiceID = id;
        session.mStatusId = statusId;
        session.mCreate = getCreatedAt();
        session.mUser = user;
        // The comment counts as the current user's when its author id equals the logged-in user's
        // id. A comment with no user is always treated as someone else's.
        boolean isMe = user != null && user.id.equals(UserPrefs.getUser().id);
        session.mType = isMe ? CommonSession.MessageType.ME : CommonSession.MessageType.OTHER;
        session.mMsgState = isMe ? CommonSession.MSG_STATE_SENT : CommonSession.MSG_STATE_RECEIVED;
        session.mText = text;
        // The flags are reset first, so a reused session loses any flags from its previous
        // contents.
        session.mAttachmentType = 0;
        if (!pictures.isEmpty()) {
            session.mPhotos = pictures;
            session.mAttachmentType |= CommonSession.ATTACHMENT_PHOTO;
        }
        if (!attachments.isEmpty()) {
            session.mAttachments = attachments;
            // Only the first attachment's content type is checked. For example, `audio/amr` first
            // with pictures also present gives 0x10 | 2 = 0x12.
            String contentType = attachments.get(0).getContentType();
            if (contentType != null && contentType.startsWith("video")) {
                session.mAttachmentType |= CommonSession.ATTACHMENT_VIDEO;
            } else if (contentType != null && contentType.startsWith("audio")) {
                session.mAttachmentType |= CommonSession.ATTACHMENT_VOICE;
            } else {
                // A missing content type, or one that is not video or audio, counts as a file.
                session.mAttachmentType |= CommonSession.ATTACHMENT_FILE;
            }
        }
        // Location is attached only when there is a place name and at least one coordinate is
        // nonzero. A comment at exactly 0,0 gets no location flag.
        if (featureName.length() > 0 && (latitude != 0 || longitude != 0)) {
            session.mLat = latitude;
            session.mLon = longitude;
            session.mFeatureName = featureName;
            session.mAttachmentType |= CommonSession.ATTACHMENT_LOCATION;
        }
        return session;
    }
}
