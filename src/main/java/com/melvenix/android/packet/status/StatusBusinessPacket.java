/*
 * Static factories that build request packets for status, comment, like, favorite, trend and group
 * endpoints. Each call creates a new GET or POST packet, sets its path in mInterfaceUrl and adds
 * string parameters to mHttpParameters; sending the packet is left to the caller. IDs go into
 * paths through String.format as given, without encoding, so a null ID becomes the text "null".
 * Ints are converted with String.valueOf, and optional values are added only when
 * StringUtils.hasText accepts them. Every POST packet here is built with the same constructor
 * argument, true.
 */
package com.melvenix.android.packet.status;

import com.melvenix.android.domain.Paging;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.util.PagingUtil;
import com.melvenix.android.util.StringUtils;

/**
 * 微博（动态）相关接口的组包类：微博、评论、转发、赞、收藏、话题、小组
 */
public class StatusBusinessPacket {

    /**
     * Private so the class is used only through its static methods.
     */
    private StatusBusinessPacket() {
    }

    /**
     * 获取单条微博
     *
     * @param statusId 微博ID
     * @param inboxId  从提及/评论收件箱打开时的收件ID（可为空，用于标记已读）
     */
    public static HttpClientKDCommonGetPacket showStatus(String statusId, String inboxId) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        // Example: statusId "42" gives the path "/statuses/show/42.json".
        packet.mInterfaceUrl = String.format("/statuses/show/%s.json", statusId);
        if (StringUtils.hasText(inboxId)) {
            packet.mHttpParameters.put("inbox_id", inboxId);
        }
        return packet;
    }

    /**
     * 删除微博
     */
    public static HttpClientKDCommonPostPacket destroyStatus(String statusId) {
        // Sends no parameters: the status is named only by its path.
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = String.format("/statuses/destroy/%s.json", statusId);
        return packet;
    }

    /**
     * 删除评论
     */
    public static HttpClientKDCommonPostPacket destroyComment(String commentId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        // A comment is deleted by its own ID, not by the ID of its status.
        packet.mInterfaceUrl = String.format("/statuses/comment_destroy/%s.json", commentId);
        return packet;
    }

    /**
     * 微博的评论列表
     */
    public static HttpClientKDCommonGetPacket getComments(String statusId, Paging paging) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = String.format("/statuses/comments/%s.json", statusId);
        // Paging values go into the same parameter map as any other parameters; which keys they
        // use is up to PagingUtil.
        PagingUtil.setpaging(paging, packet.mHttpParameters);
        return packet;
    }

    /**
     * 微博的转发列表
     */
    public static HttpClientKDCommonGetPacket getForwards(String statusId, Paging paging) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        // The forward and like lists follow the same pattern, differing only in the path segment.
        packet.mInterfaceUrl = String.format("/statuses/forwards/%s.json", statusId);
        PagingUtil.setpaging(paging, packet.mHttpParameters);
        return packet;
    }

    /**
     * 微博的赞列表
     */
    public static HttpClientKDCommonGetPacket getLikes(String statusId, Paging paging) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = String.format("/statuses/likes/%s.json", statusId);
        PagingUtil.setpaging(paging, packet.mHttpParameters);
        return packet;
    }

    /**
     * 微博的评论数、转发数、赞数（返回数组，每个ID一项）
     */
    public static HttpClientKDCommonGetPacket getCounts(String statusId) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/statuses/counts.json";
        // The plural key carries a single ID here, so the returned array holds one entry.
        packet.mHttpParameters.put("ids", statusId);
        return packet;
    }

    /**
     * 赞
     */
    public static HttpClientKDCommonPostPacket createLike(String statusId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        // Like and unlike differ only in their path; both are POSTs with no parameters.
        packet.mInterfaceUrl = String.format("/like/create/%s.json", statusId);
        return packet;
    }

    /**
     * 取消赞
     */
    public static HttpClientKDCommonPostPacket destroyLike(String statusId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = String.format("/like/destroy/%s.json", statusId);
        return packet;
    }

    /**
     * 收藏
     */
    public static HttpClientKDCommonPostPacket createFavorite(String statusId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        // Same shape as the like pair, under /favorites.
        packet.mInterfaceUrl = String.format("/favorites/create/%s.json", statusId);
        return packet;
    }

    /**
     * 取消收藏
     */
    public static HttpClientKDCommonPostPacket destroyFavorite(String statusId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = String.format("/favorites/destroy/%s.json", statusId);
        return packet;
    }

    /**
     * 当前用户收藏的微博
     */
    public static HttpClientKDCommonGetPacket getFavorites(int page) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/favorites.json";
        // Takes a plain page number instead of a Paging object, so no other paging value is sent.
        packet.mHttpParameters.put("page", String.valueOf(page));
        return packet;
    }

    /**
     * 指定用户发布的微博
     */
    public static HttpClientKDCommonGetPacket getUserTimeline(String userId, Paging paging) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/statuses/user_timeline.json";
        // The user goes in a parameter rather than in the path, unlike the single-status calls.
        packet.mHttpParameters.put("user_id", userId);
        PagingUtil.setpaging(paging, packet.mHttpParameters);
        return packet;
    }

    /**
     * 搜索微博
     */
    public static HttpClientKDCommonGetPacket searchStatuses(String q, int sort, int page, int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/statuses/search.json";
        packet.mHttpParameters.put("q", q);
        // sort, page and count are sent as decimal strings, e.g. page 2 and count 20 become "2"
        // and "20"; their ranges are not checked here.
        packet.mHttpParameters.put("sort", String.valueOf(sort));
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        return packet;
    }

    /**
     * 话题下的微博（groupId 不为空时只取该小组内的）
     */
    public static HttpClientKDCommonGetPacket getTrendStatus(String trendName, String groupId, Paging paging) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/trends/statuses.json";
        packet.mHttpParameters.put("trend_name", trendName);
        // When hasText rejects groupId, the group_id key is left out entirely rather than sent
        // empty.
        if (StringUtils.hasText(groupId)) {
            packet.mHttpParameters.put("group_id", groupId);
        }
        PagingUtil.setpaging(paging, packet.mHttpParameters);
        return packet;
    }

    /**
     * 指定用户关注的话题
     */
    public static HttpClientKDCommonGetPacket getTrends(String userId, Paging paging) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/trends.json";
        packet.mHttpParameters.put("user_id", userId);
        PagingUtil.setpaging(paging, packet.mHttpParameters);
        return packet;
    }

    /**
     * 一周内的热门话题
     */
    public static HttpClientKDCommonGetPacket getHotTrendsInWeek(Paging paging) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/trends/weekly.json";
        PagingUtil.setpaging(paging, packet.mHttpParameters);
        return packet;
    }

    /**
     * 发微博时可选的默认话题
     */
    public static HttpClientKDCommonGetPacket getDefaultTrends() {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        // Sends no parameters; the path alone selects the list.
        packet.mInterfaceUrl = "/trends/default.json";
        return packet;
    }

    /**
     * 搜索话题
     */
    public static HttpClientKDCommonGetPacket searchTrends(String q, int sort, int page, int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/trends/search.json";
        // Sends the same parameters as searchStatuses, to the trend search path.
        packet.mHttpParameters.put("q", q);
        packet.mHttpParameters.put("sort", String.valueOf(sort));
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(count));
        return packet;
    }

    /**
     * 关注话题，返回 {"result":true,"topicid":"..."}
     */
    public static HttpClientKDCommonPostPacket createTrendsLike(String trendName) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/trends/follow.json";
        // Following is keyed by trend name, while unfollowing below takes the trend ID, such as
        // the topicid this call returns.
        packet.mHttpParameters.put("trend_name", trendName);
        return packet;
    }

    /**
     * 取消关注话题
     */
    public static HttpClientKDCommonPostPacket destroyTrendsLike(String trendId) {
        HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
        packet.mInterfaceUrl = "/trends/destroy.json";
        // Unlike the like and favorite pairs, the ID goes in a parameter and the path is fixed.
        packet.mHttpParameters.put("trend_id", trendId);
        return packet;
    }

    /**
     * 当前用户是否已关注话题，返回 {"result":bool,"topicid":"..."}
     */
    public static HttpClientKDCommonGetPacket hasFollowed(String trendName) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/trends/is_follow.json";
        // A GET that only reads state; the name is sent as given.
        packet.mHttpParameters.put("trend_name", trendName);
        return packet;
    }

    /**
     * 当前用户加入的小组
     */
    public static HttpClientKDCommonGetPacket getJoinedGroup(Paging paging) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        // Only paging parameters are sent; unlike getTrends, no user ID is passed.
        packet.mInterfaceUrl = "/group/joined.json";
        PagingUtil.setpaging(paging, packet.mHttpParameters);
        return packet;
    }

    /**
     * 小组成员及其最新一条微博
     *
     * @param cursor 已加载的成员数
     * @param count  本次加载的成员数
     */
    public static HttpClientKDCommonGetPacket getGroupMembersAndLastStatuses(String groupId, int cursor, int count) {
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        packet.mInterfaceUrl = "/group/members_last_status.json";
        packet.mHttpParameters.put("group_id", groupId);
        // Per the parameter docs, cursor counts members already loaded, so paging by 20 sends 0
        // and 20, then 20 and 20, then 40 and 20.
        packet.mHttpParameters.put("cursor", String.valueOf(cursor));
        packet.mHttpParameters.put("count", String.valueOf(count));
        return packet;
    }
}
