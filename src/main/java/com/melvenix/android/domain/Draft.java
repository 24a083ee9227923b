/*
 * Keeps an unsent or failed weibo, comment or repost, and restores it from a cursor's JSON column
 * through Gson. sessionConvertToDraft and convertToSession move a comment's text, status id,
 * creation time, photos and videos between a draft and a CommonSession. On the session side,
 * mAttachmentType bits say which attachment lists apply. Everything else is plain getters and
 * setters.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.data.prefs.UserPrefs;

import java.io.Serializable;
import java.util.ArrayList;

import ru.truba.touchgallery.bean.Picture;

/**
 * 微博草稿：待发送或发送失败的微博、转发、评论
 * mode 同 StatusNewActivity.STATUS_MODE_*（0 发微博，1 评论，2 转发，3 外部分享）
 */
public class Draft extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 同 StatusNewActivity.STATUS_MODE_REPLY */
    private static final int MODE_REPLY = 1;

    /**
     * Stays -1 until setId stores another value. The default also survives a Gson restore when the
     * stored JSON has no id, because the implicit no-argument constructor runs.
     */
    private long id = -1;
    private int mode;
    private int type;
    private String content;
    private long createAt;
    private String statusId;
    private String commentId;
    private String updateCommentPersonName;
    private String groupID;
    private String groupName;
    private String groupImgUrl;
    private String shareTarget;
    private String featureName;
    /**
     * Both coordinates default to -1 and stay that way unless set, as in drafts built by
     * sessionConvertToDraft.
     */
    private double lat = -1;
    private double lon = -1;
    private ArrayList<ImageUrl> photoAttachments;
    private ArrayList<StatusAttachment> videoAttachments;

    /** 转发的原微博 */
    public Status status;
    /** 本地列表中对应的占位微博id */
    public String currentStatusId;
    /** 由签到发起 */
    public boolean mComeFromCheckin;

    public static Draft fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, Draft.class);
    }

    /**
     * 由任务讨论中新建的消息生成评论草稿
     */
    public static Draft sessionConvertToDraft(CommonSession session) {
        Draft draft = new Draft();
        // Drafts built here are always comments; type, coordinates and group fields keep their
        // defaults.
        draft.mode = MODE_REPLY;
        draft.statusId = session.mStatusId;
        draft.content = session.mText;
        draft.createAt = session.mCreate;
        // Photos are copied only when the list exists and the photo bit is set in mAttachmentType;
        // a list whose bit is clear is ignored. Only the original picture path is kept, not the
        // thumbnail.
        if (session.mPhotos != null && (session.mAttachmentType & CommonSession.ATTACHMENT_PHOTO) > 0) {
            draft.photoAttachments = new ArrayList<ImageUrl>();
            for (Picture p : session.mPhotos) {
                draft.photoAttachments.add(new ImageUrl(p.original_pic));
            }
        }
        if (session.mAttachments != null && (session.mAttachmentType & CommonSession.ATTACHMENT_VIDEO) > 0) {
            draft.videoAttachments = new ArrayList<StatusAttachment>();
            for (Attachment a : session.mAttachments) {
                // The local path becomes the attachment's source, the thumbnail is copied, and the
                // type is forced to VIDEO.
                StatusAttachment sa = new StatusAttachment(a.getLocalPath());
                sa.setThumbUrl(a.getThumbUrl());
                sa.setType(StatusAttachment.AttachmentType.VIDEO);
                draft.videoAttachments.add(sa);
            }
        }
        return draft;
    }

    /**
     * 保存的（未发出的）评论草稿转成会话消息
     */
    public CommonSession convertToSession(CommonSession convert) {
        CommonSession session = convert != null ? convert : new CommonSession();
        // The creation time also serves as the session id: createAt 1500 gives mId "1500", so two
        // drafts made in the same millisecond share an id.
        session.mId = String.valueOf(createAt);
        session.mCreate = createAt;
        session.mStatusId = statusId;
        // The sender is always the stored current user and the state is always failed, since a
        // draft holds a message that was not sent.
        session.mUser = UserPrefs.getUser();
        session.mType = CommonSession.MessageType.ME;
        session.mMsgState = CommonSession.MSG_STATE_FAILED;
        session.mText = content;
        // Reset before the bits are ORed in below. A reused session keeps its old mPhotos or
        // mAttachments when the draft has none, but its flags then show neither kind.
        session.mAttachmentType = 0;
        if (photoAttachments != null && !photoAttachments.isEmpty()) {
            session.mPhotos = new ArrayList<Picture>();
            for (ImageUrl url : photoAttachments) {
                Picture p = new Picture();
                // The original URL and the thumbnail URL are copied separately into each picture.
                p.original_pic = url.getOriginalUrl();
                p.thumbnail_pic = url.getThumbUrl();
                session.mPhotos.add(p);
            }
            session.mAttachmentType |= CommonSession.ATTACHMENT_PHOTO;
        }
        if (videoAttachments != null && !videoAttachments.isEmpty()) {
            session.mAttachments = new ArrayList<Attachment>();
            for (StatusAttachment sa : videoAttachments) {
                Attachment a = new Attachment();
                // A video's original URL is stored as the attachment's local path, matching the
                // mapping in sessionConvertToDraft.
                a.setLocalPath(sa.getOriginalUrl());
                a.setThumbUrl(sa.getThumbUrl());
                session.mAttachments.add(a);
            }
            session.mAttachmentType |= CommonSession.ATTACHMENT_VIDEO;
        }
        return session;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getUpdateCommentPersonName() {
        return updateCommentPersonName;
    }

    public void setUpdateCommentPersonName(String updateCommentPersonName) {
        this.updateCommentPersonName = updateCommentPersonName;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImgUrl() {
        return groupImgUrl;
    }

    public void setGroupImgUrl(String groupImgUrl) {
        this.groupImgUrl = groupImgUrl;
    }

    public String getShareTarget() {
        return shareTarget;
    }

    public void setShareTarget(String shareTarget) {
        this.shareTarget = shareTarget;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public ArrayList<ImageUrl> getPhotoAttachments() {
        return photoAttachments;
    }

    public void setPhotoAttachments(ArrayList<ImageUrl> photoAttachments) {
        this.photoAttachments = photoAttachments;
    }

    public ArrayList<StatusAttachment> getVideoAttachments() {
        return videoAttachments;
    }

    public void setVideoAttachments(ArrayList<StatusAttachment> videoAttachments) {
        this.videoAttachments = videoAttachments;
    }
}
