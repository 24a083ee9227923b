/*
 * Holds a post's repost, comment and like counts as strings, either read from JSON or set one by
 * one. Status.updateCounts copies them onto a post.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微博的转发、评论、赞数（/statuses/counts 返回）
 */
public class StatusCount implements Serializable {

    private static final long serialVersionUID = 1L;

    private String relayCount;
    private String commentCount;
    private String likeCount;

    public StatusCount() {
    }

    public StatusCount(JSONObject json) {
        // Null JSON leaves all three counts null, whereas an object with missing keys yields "0"
        // for each.
        if (json != null) {
            relayCount = json.optString("reposts", "0");
            commentCount = json.optString("comments", "0");
            likeCount = json.optString("likes", "0");
        }
    }

    public String getRelayCount() {
        return relayCount;
    }

    public void setRelayCount(String relayCount) {
        this.relayCount = relayCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }
}
