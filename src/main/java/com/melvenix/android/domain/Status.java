/*
 * Represents one feed post parsed from server JSON, including its author, an optional reposted
 * post, pictures, attachments and extension data. Posts read from the database go through a
 * 200-entry LruCache keyed by id, so the same id returns the same object while it stays cached.
 * The update methods write a change to this object and mirror it onto a different cached object
 * with the same id, so both copies agree.
 */
package com.melvenix.android.domain;

import android.database.Cursor;
import android.util.LruCache;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.bean.Picture;

/**
 * 微博（snsapi /statuses/*.json 返回的一条动态）
 * sendStatus：0 服务端数据，1 本地发送成功，2 发送失败，3 发送中
 */
public class Status extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

    /** 列表显示用的内存缓存，键为微博id */
    private static final LruCache<String, Status> sCache = new LruCache<String, Status>(200);

    public String id;
    public String text;
    public String source;
    public Date createdAt;
    /** 评论和点赞最后更新时间 */
    public Date updateAt;
    public User user;
    public Status retweeted_status;
    public String retweetDetails;
    public String inReplyToStatusId;
    public String inReplyToStatusText;
    public boolean isFavorited;
    public boolean isLiked;
    public boolean commentIsRead = true;
    public String postCount;
    public String replyCount;
    public String contentCount;
    public String likeCount;
    public String thumbnail_pic;
    public ArrayList<Picture> pictures = new ArrayList<Picture>();
    public ArrayList<Attachment> attachment = new ArrayList<Attachment>();
    public int attachmentCount;
    public String groupId;
    public String groupName;
    public double latitude;
    public double longitude;
    public String featureName;
    public MsgExtra msgExtra;
    public int sendStatus;

    public Status() {
    }

    public Status(JSONObject json) throws WeiboException {
        // A null object leaves every field at its default instead of throwing.
        if (json != null) {
            constructJson(json);
        }
    }

    private void constructJson(JSONObject json) throws WeiboException {
        id = json.optString("id");
        text = json.optString("text");
        source = json.optString("source");
        createdAt = JSONUtil.parseDate(json.optString("created_at"), DATE_FORMAT);
        String updated = json.optString("updated_at");
        // When updated_at is missing or empty, updateAt reuses createdAt, so updateAt is set
        // whenever createdAt is.
        updateAt = updated.length() > 0 ? JSONUtil.parseDate(updated, DATE_FORMAT) : createdAt;
        JSONObject u = json.optJSONObject("user");
        if (u != null) {
            user = new User(u);
        }
        JSONObject retweeted = json.optJSONObject("retweeted_status");
        if (retweeted != null) {
            // Reposted posts are parsed recursively through the same constructor, so their own
            // user, pictures and extension data are filled as well.
            retweeted_status = new Status(retweeted);
        }
        retweetDetails = json.optString("retweet_details");
        inReplyToStatusId = json.optString("in_reply_to_status_id");
        inReplyToStatusText = json.optString("in_reply_to_status_text");
        isFavorited = json.optBoolean("favorited");
        isLiked = json.optBoolean("liked");
        // commentIsRead defaults to true when absent, which matches the field initializer.
        commentIsRead = json.optBoolean("commentIsRead", true);
        postCount = json.optString("reposts_count", "0");
        replyCount = json.optString("comments_count", "0");
        // contentCount is kept equal to replyCount, both here and in updateCounts.
        contentCount = replyCount;
        likeCount = json.optString("like_count", "0");
        thumbnail_pic = json.optString("thumbnail_pic");
        JSONArray pics = json.optJSONArray("pictures");
        if (pics != null) {
            for (int i = 0; i < pics.length(); i++) {
                pictures.add(new Picture(pics.optJSONObject(i)));
            }
        }
        JSONArray attachs = json.optJSONArray("attachment");
        if (attachs != null) {
            for (int i = 0; i < attachs.length(); i++) {
                attachment.add(new Attachment(attachs.optJSONObject(i)));
            }
        }
        // attachmentCount is derived from the parsed list, not read from the JSON.
        attachmentCount = attachment.size();
        groupId = json.optString("group_id");
        groupName = json.optString("group_name");
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        featureName = json.optString("featurename");
        JSONObject extra = json.optJSONObject("msgExtra");
        if (extra != null) {
            msgExtra = new MsgExtra(extra);
        }
    }

    /**
     * Any element that is not an object fails the whole list. The WeiboException message includes
     * the raw input string.
     */
    public static List<Status> constructStatuses(String str) throws WeiboException {
        try {
            JSONArray list = new JSONArray(str);
            List<Status> statuses = new ArrayList<Status>(list.length());
            for (int i = 0; i < list.length(); i++) {
                statuses.add(new Status(list.getJSONObject(i)));
            }
            return statuses;
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + str, e);
        }
    }

    /**
     * 解析列表，解析失败的条目跳过
     */
    public static List<Status> listFromJson(JSONArray list) {
        List<Status> statuses = new ArrayList<Status>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    // Non-object entries produce an empty Status rather than being skipped,
                    // because optJSONObject returns null and the constructor accepts it.
                    statuses.add(new Status(list.optJSONObject(i)));
                } catch (WeiboException e) {
                    e.printStackTrace();
                }
            }
        }
        return statuses;
    }

    /**
     * 从数据库游标读取，优先使用缓存中的同一对象
     */
    public static Status fromCursor(Cursor cursor) {
        // The id column is read before the json column so that a cache hit skips the Gson parse;
        // e.g. two cursor rows for the same post return the same instance while it stays cached.
        String id = cursor.getString(cursor.getColumnIndex("id"));
        Status status = id == null ? null : sCache.get(id);
        if (status == null) {
            status = fromCursorWithoutCache(cursor);
            // A freshly parsed post is cached only when its parsed id is non-null, because
            // addToCache ignores a null id.
            addToCache(status);
        }
        return status;
    }

    public static Status fromCursorWithoutCache(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        // Gson fills fields by name from the stored json, so renaming a field stops it being read
        // from rows already in the database.
        return new Gson().fromJson(json, Status.class);
    }

    public static void addToCache(Status status) {
        if (status != null && status.id != null) {
            // put replaces any earlier object with this id, so later fromCursor calls return the
            // newer instance.
            sCache.put(status.id, status);
        }
    }

    public static void removeFromCache(String id) {
        if (id != null) {
            sCache.remove(id);
        }
    }

    /** 缓存中与本对象不同的同一条微博 */
    private Status cachedCopy() {
        Status cached = id == null ? null : sCache.get(id);
        // Returns null when this object is itself the cached one, since the field update the
        // caller already made has covered it.
        return cached == this ? null : cached;
    }

    public void updateCommentIsRead(boolean isRead) {
        commentIsRead = isRead;
        Status cached = cachedCopy();
        if (cached != null) {
            cached.commentIsRead = isRead;
        }
    }

    public void updateFavorite(boolean favorited) {
        isFavorited = favorited;
        Status cached = cachedCopy();
        if (cached != null) {
            cached.isFavorited = favorited;
        }
    }

    public void updateLiked(boolean liked) {
        isLiked = liked;
        Status cached = cachedCopy();
        if (cached != null) {
            cached.isLiked = liked;
            // The cached copy receives this object's current likeCount. A count change made before
            // this call is carried over; one made after it is not.
            cached.likeCount = likeCount;
        }
    }

    public void updateCounts(StatusCount count) {
        // All three counts are taken from the StatusCount as strings. A StatusCount built from
        // null JSON holds nulls, and those are copied as they are.
        postCount = count.getRelayCount();
        replyCount = count.getCommentCount();
        contentCount = replyCount;
        likeCount = count.getLikeCount();
        Status cached = cachedCopy();
        if (cached != null) {
            cached.postCount = postCount;
            cached.replyCount = replyCount;
            cached.contentCount = contentCount;
            cached.likeCount = likeCount;
        }
    }

    /** 只有已到服务端的微博才能评论、转发等操作 */
    public boolean isCanOperator() {
        // sendStatus 2 (failed) and 3 (sending) return false; e.g. a post still being sent cannot
        // be commented on or forwarded.
        return sendStatus == 0 || sendStatus == 1;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public Status getRetweeted_status() {
        return retweeted_status;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public String getGroupId() {
        return groupId;
    }
}
