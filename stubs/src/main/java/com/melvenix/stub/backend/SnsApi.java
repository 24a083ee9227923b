package com.melvenix.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melvenix.stub.backend.Api.Handler;
import com.melvenix.stub.backend.BackendServer.Answer;
import com.melvenix.stub.backend.BackendServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身后台：snsapi（工作圈、话题、任务、通讯簿、私信、签到）与 docrest（文件）的接口。
 * snsapi 回答裸 JSON（错误为 200 以外的 HTTP 状态），docrest 与 msgassist 回答包装 {success, error, errorCode, data}。
 * 状态存于 {@link State} 的数组（statuses、comments、topics、snsGroups、follows、tasks、attendSets、signs、dmThreads、files ...），
 * 其中人以人员 id 记，回答里的用户 id 为 wbUserId。
 */
class SnsApi {

    interface Op {
        Answer handle(Req req, JsonObject me) throws Exception;
    }

    private static final String DATE = "EEE MMM dd HH:mm:ss z yyyy";
    private static final String DATE_MS = "EEE MMM dd HH:mm:ss.SSS z yyyy";
    private static final String DAY = "yyyy-MM-dd";
    private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

    private final Map<String, Handler> h;
    private final State s;

    private SnsApi(Map<String, Handler> h, State s) {
        this.h = h;
        this.s = s;
    }

    static void register(Map<String, Handler> h, final State s) {
        SnsApi a = new SnsApi(h, s);
        a.statuses();
        a.trendsAndGroups();
        a.tasks();
        a.contacts();
        a.marks();
        a.directMessages();
        a.attendance();
        a.files();
        a.clientApps();
    }

    /** snsapi：令牌无效时 401 */
    private void on(String path, Op op) {
        h.put(path, req -> {
            synchronized (s) {
                JsonObject me = Api.me(s, req);
                return me == null ? Answer.status(401, "invalid oauth_token") : op.handle(req, me);
            }
        });
    }

    /** docrest 与 msgassist：包装回答，令牌无效时 errorCode 2 */
    private void doc(String path, Op op) {
        h.put(path, req -> {
            synchronized (s) {
                JsonObject me = Api.me(s, req);
                return me == null ? Answer.fail(2, "会话已过期", null) : op.handle(req, me);
            }
        });
    }

    // ---------------------------------------------------------------- 工作圈：微博、评论、转发、赞、收藏、文件

    private void statuses() {
        on("statuses/friends_timeline.json", (req, me) -> statusList(req, me, newest("statuses", st -> str(st, "groupId").isEmpty() && visible(st, me)
                && (id(me).equals(str(st, "userId")) || find("follows", f -> id(me).equals(str(f, "from")) && str(st, "userId").equals(str(f, "to"))) != null))));
        on("statuses/public_timeline.json", (req, me) -> statusList(req, me, newest("statuses", st -> str(st, "groupId").isEmpty() && visible(st, me))));
        on("statuses/hot_timeline.json", (req, me) -> {
            List<JsonObject> l = newest("statuses", st -> str(st, "groupId").isEmpty() && visible(st, me));
            l.sort((x, y) -> heat(y) - heat(x));
            return statusList(req, me, l);
        });
        on("statuses/bulletin_timeline.json", (req, me) -> statusList(req, me, newest("statuses", st -> str(st, "groupId").isEmpty() && visible(st, me)
                && st.has("bulletin") && st.get("bulletin").getAsBoolean())));
        on("group/statuses/timeline.json", (req, me) -> statusList(req, me, newest("statuses", st -> str(st, "groupId").equals(req.get("group_id")))));
        on("statuses/user_timeline.json", (req, me) -> {
            String uid = id(s.person(req.get("user_id")));
            return statusList(req, me, newest("statuses", st -> str(st, "userId").equals(uid) && visible(st, me)));
        });
        on("statuses/search.json", (req, me) -> statusList(req, me, newest("statuses", st -> str(st, "text").contains(req.get("q")) && visible(st, me))));
        on("favorites.json", (req, me) -> statusList(req, me, newest("statuses", st -> has(st.getAsJsonArray("favorites"), id(me)))));
        on("statuses/show/*.json", (req, me) -> withStatus(req, st -> Answer.raw(status(st, me, req))));

        // 发微博（带 group_id 时发到小组），fileids 为先行上传的文件
        Op update = (req, me) -> Answer.raw(status(post(me, req.get("status"), req.get("group_id"), "", ids(req.get("fileids")), req), me, req));
        on("statuses/update.json", update);
        on("group/statuses/update.json", update);
        on("statuses/upload.json", (req, me) -> {
            JsonArray fileIds = new JsonArray();
            for (String name : req.files.keySet()) {
                fileIds.add(str(s.addFile(id(me), req.files.get(name), req.fileNames.get(name), "", ""), "fileId"));
            }
            return Answer.raw(status(post(me, req.get("status"), "", "", fileIds, req), me, req));
        });
        on("multipart/upload.json", (req, me) -> {
            String name = req.files.keySet().iterator().next();
            JsonObject o = new JsonObject();
            o.addProperty("result", str(s.addFile(id(me), req.files.get(name), req.fileNames.get(name), "", ""), "fileId"));
            return Answer.raw(o);
        });

        // 评论：id 为微博；foward=true 时同时转发
        on("statuses/comment.json", (req, me) -> withStatus(req.get("id"), st -> {
            JsonObject c = comment(me, st, req.get("comment"), ids(req.get("fileids")));
            if (Boolean.parseBoolean(req.get("foward"))) {
                post(me, req.get("comment"), str(st, "groupId"), root(st), new JsonArray(), req);
            }
            return Answer.raw(commentJson(c, me, req));
        }));
        // 转发：is_comment 1 评论本条，2 评论原微博，3 都评论
        on("statuses/repost.json", (req, me) -> withStatus(req.get("id"), st -> {
            JsonObject rt = post(me, req.get("status"), str(st, "groupId"), root(st), new JsonArray(), req);
            int isComment = (int) num(req.get("is_comment"), 0);
            if ((isComment & 1) != 0) {
                comment(me, st, req.get("status"), new JsonArray());
            }
            JsonObject origin = s.find("statuses", "id", root(st));
            if ((isComment & 2) != 0 && origin != null && origin != st) {
                comment(me, origin, req.get("status"), new JsonArray());
            }
            return Answer.raw(status(rt, me, req));
        }));
        on("statuses/destroy/*.json", (req, me) -> withStatus(req, st -> {
            if (!id(me).equals(str(st, "userId"))) {
                return Answer.status(403, "{\"code\":40302,\"message\":\"只能删除自己的微博\"}");
            }
            JsonObject o = status(st, me, req);
            s.array("statuses").remove(st);
            for (JsonObject c : newest("comments", c -> str(c, "statusId").equals(str(st, "id")))) {
                s.array("comments").remove(c);
            }
            return Answer.raw(o);
        }));
        on("statuses/comment_destroy/*.json", (req, me) -> {
            JsonObject c = s.find("comments", "id", req.pathId);
            if (c == null) {
                return deleted();
            }
            JsonObject o = commentJson(c, me, req);
            s.array("comments").remove(c);
            return Answer.raw(o);
        });
        on("statuses/comments/*.json", (req, me) -> withStatus(req, st -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : page(newest("comments", c -> str(c, "statusId").equals(str(st, "id"))), req)) {
                a.add(commentJson(c, me, req));
            }
            return Answer.raw(a);
        }));
        on("statuses/forwards/*.json", (req, me) -> withStatus(req, st ->
                statusList(req, me, newest("statuses", x -> str(x, "retweetId").equals(str(st, "id"))))));
        // 赞的人：每个赞一条，带赞的人与时间
        on("statuses/likes/*.json", (req, me) -> withStatus(req, st -> {
            List<JsonObject> likes = new ArrayList<JsonObject>();
            for (JsonElement e : st.getAsJsonArray("likes")) {
                likes.add(0, e.getAsJsonObject());
            }
            JsonArray a = new JsonArray();
            for (JsonObject like : page(likes, req)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(st, "id") + "_" + str(like, "id"));
                o.addProperty("created_at", date(time(like), DATE));
                o.add("user", user(s.person(str(like, "id")), req));
                a.add(o);
            }
            return Answer.raw(a);
        }));
        on("statuses/counts.json", (req, me) -> {
            JsonArray a = new JsonArray();
            for (JsonElement id : ids(req.get("ids"))) {
                JsonObject st = s.find("statuses", "id", id.getAsString());
                if (st != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(st, "id"));
                    o.addProperty("comments", comments(st).size());
                    o.addProperty("reposts", reposts(st).size());
                    o.addProperty("likes", st.getAsJsonArray("likes").size());
                    a.add(o);
                }
            }
            return Answer.raw(a);
        });
        on("like/create/*.json", (req, me) -> withStatus(req, st -> {
            boolean add = like(st, me) == null;
            if (add) {
                JsonObject like = new JsonObject();
                like.addProperty("id", id(me));
                like.addProperty("time", System.currentTimeMillis());
                st.getAsJsonArray("likes").add(like);
            }
            return result(add);
        }));
        on("like/destroy/*.json", (req, me) -> withStatus(req, st -> result(st.getAsJsonArray("likes").remove(like(st, me)))));
        on("favorites/create/*.json", (req, me) -> withStatus(req, st -> {
            boolean add = !has(st.getAsJsonArray("favorites"), id(me));
            if (add) {
                st.getAsJsonArray("favorites").add(id(me));
            }
            return result(add);
        }));
        on("favorites/destroy/*.json", (req, me) -> withStatus(req, st -> result(st.getAsJsonArray("favorites").remove(new JsonPrimitive(id(me))))));

        // 文件：微博图片与附件 microblog/filesvr/{fileId}（?thumbnail 等尺寸参数原样给原图），下载记入“我的下载”
        Handler file = req -> {
            synchronized (s) {
                return download(req.pathId, Api.me(s, req));
            }
        };
        h.put("microblog/filesvr/*", file);
        h.put(s.company().get("networkId").getAsString() + "/filesvr/*", file);
    }

    private interface StatusOp {
        Answer handle(JsonObject st) throws Exception;
    }

    /** 路径中的微博；不存在（已删除）或读的人看不到（如别人的私密任务的）时 HTTP 400、code 40001 */
    private Answer withStatus(Req req, StatusOp op) throws Exception {
        return withStatus(req.pathId, st -> visible(st, Api.me(s, req)) ? op.handle(st) : deleted());
    }

    private Answer withStatus(String id, StatusOp op) throws Exception {
        JsonObject st = s.find("statuses", "id", id);
        return st == null ? deleted() : op.handle(st);
    }

    private static Answer deleted() {
        return Answer.status(400, "{\"code\":40001,\"message\":\"微博不存在或已被删除\"}");
    }

    private static Answer result(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        return Answer.raw(o);
    }

    /** 请求路径里那个工作圈的微博；列出的记为我已读（readBy） */
    private Answer statusList(Req req, JsonObject me, List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.removeIf(st -> !network(str(st, "network")).equals(network(req.network)));
        for (JsonObject st : page(list, req)) {
            a.add(status(st, me, req));
            if (!has(readBy(st), id(me))) {
                readBy(st).add(id(me));
            }
        }
        return Answer.raw(a);
    }

    /** 工作圈号，没有时为本公司的 */
    private String network(String id) {
        return id == null || id.isEmpty() ? s.company().get("networkId").getAsString() : id;
    }

    private static JsonArray readBy(JsonObject st) {
        if (!st.has("readBy")) {
            st.add("readBy", new JsonArray());
        }
        return st.getAsJsonArray("readBy");
    }

    /** 公司里的微博，或我所在小组的微博；私密任务的微博只给任务的创建人与执行人 */
    private boolean visible(JsonObject st, JsonObject me) {
        JsonObject g = s.find("snsGroups", "id", str(st, "groupId"));
        JsonObject t = "private".equals(str(st, "visibility")) ? s.find("tasks", "statusId", str(st, "id")) : null;
        return (t == null || id(me).equals(str(t, "creatorId")) || has(t.getAsJsonArray("executorIds"), id(me)))
                && (str(st, "groupId").isEmpty() || g != null && has(g.getAsJsonArray("memberIds"), id(me)));
    }

    private int heat(JsonObject st) {
        return comments(st).size() + reposts(st).size() + st.getAsJsonArray("likes").size();
    }

    private List<JsonObject> comments(JsonObject st) {
        return newest("comments", c -> str(c, "statusId").equals(str(st, "id")));
    }

    private List<JsonObject> reposts(JsonObject st) {
        return newest("statuses", x -> str(x, "retweetId").equals(str(st, "id")));
    }

    private JsonObject like(JsonObject st, JsonObject me) {
        for (JsonElement e : st.getAsJsonArray("likes")) {
            if (str(e.getAsJsonObject(), "id").equals(id(me))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 转发链的原微博 */
    private static String root(JsonObject st) {
        return str(st, "retweetId").isEmpty() ? str(st, "id") : str(st, "retweetId");
    }

    /** 记下一条微博，正文里的 #话题# 成为话题 */
    private JsonObject post(JsonObject me, String text, String groupId, String retweetId, JsonArray fileIds, Req req) {
        JsonObject st = new JsonObject();
        st.addProperty("id", s.nextId("s"));
        st.addProperty("userId", id(me));
        st.addProperty("text", text);
        st.addProperty("time", System.currentTimeMillis());
        st.addProperty("groupId", groupId);
        st.addProperty("network", network(req.network));
        st.add("fileIds", fileIds);
        st.addProperty("retweetId", retweetId);
        st.add("likes", new JsonArray());
        st.add("favorites", new JsonArray());
        st.addProperty("lat", num(req.get("lat"), 0.0));
        st.addProperty("lng", num(req.get("long"), 0.0));
        st.addProperty("address", req.get("address"));
        s.array("statuses").add(st);
        Matcher m = TOPIC.matcher(text);
        while (m.find()) {
            topic(m.group(1), true);
        }
        return st;
    }

    private JsonObject comment(JsonObject me, JsonObject st, String text, JsonArray fileIds) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s.nextId("c"));
        c.addProperty("statusId", str(st, "id"));
        c.addProperty("userId", id(me));
        c.addProperty("text", text);
        c.addProperty("time", System.currentTimeMillis());
        c.add("fileIds", fileIds);
        s.array("comments").add(c);
        return c;
    }

    /** 一条微博（Status(JSONObject) 读的键） */
    private JsonObject status(JsonObject st, JsonObject me, Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(st, "id"));
        o.addProperty("text", str(st, "text"));
        o.addProperty("source", "Android");
        o.addProperty("created_at", date(time(st), DATE));
        o.add("user", user(s.person(str(st, "userId")), req));
        JsonObject rt = s.find("statuses", "id", str(st, "retweetId"));
        if (rt != null) {
            o.add("retweeted_status", status(rt, me, req));
        }
        o.addProperty("favorited", has(st.getAsJsonArray("favorites"), id(me)));
        o.addProperty("liked", like(st, me) != null);
        o.addProperty("reposts_count", reposts(st).size());
        o.addProperty("comments_count", comments(st).size());
        o.addProperty("like_count", st.getAsJsonArray("likes").size());
        attach(o, st, req);
        JsonObject g = s.find("snsGroups", "id", str(st, "groupId"));
        o.addProperty("group_id", str(st, "groupId"));
        o.addProperty("group_name", g == null ? "" : str(g, "name"));
        o.addProperty("latitude", st.has("lat") ? st.get("lat").getAsDouble() : 0);
        o.addProperty("longitude", st.has("lng") ? st.get("lng").getAsDouble() : 0);
        o.addProperty("featurename", str(st, "address"));
        return o;
    }

    /** 一条评论（Comment(JSONObject) 与 Status.listFromJson 读的键） */
    private JsonObject commentJson(JsonObject c, JsonObject me, Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("text", str(c, "text"));
        o.addProperty("created_at", date(time(c), DATE));
        o.add("user", user(s.person(str(c, "userId")), req));
        o.addProperty("in_reply_to_status_id", str(c, "statusId"));
        JsonObject st = s.find("statuses", "id", str(c, "statusId"));
        if (st != null) {
            o.add("status", status(st, me, req));
            o.addProperty("in_reply_to_status_text", str(st, "text"));
        }
        attach(o, c, req);
        return o;
    }

    /** 图片进 pictures，其余文件进 attachment */
    private void attach(JsonObject o, JsonObject item, Req req) {
        JsonArray pictures = new JsonArray();
        JsonArray attachment = new JsonArray();
        for (JsonElement e : item.getAsJsonArray("fileIds")) {
            JsonObject f = s.find("files", "fileId", e.getAsString());
            if (f == null) {
                continue;
            }
            String url = host(req) + "/microblog/filesvr/" + str(f, "fileId");
            JsonObject p = new JsonObject();
            p.addProperty("fileId", str(f, "fileId"));
            p.addProperty("fileName", str(f, "fileName"));
            p.addProperty("contentType", str(f, "contentType"));
            if (str(f, "contentType").startsWith("image/")) {
                p.addProperty("thumbnail_pic", url + "?thumbnail");
                p.addProperty("bmiddle_pic", url + "?big");
                p.addProperty("original_pic", url);
                pictures.add(p);
            } else {
                p.addProperty("url", url);
                p.addProperty("fileSize", bytes(f).length);
                p.addProperty("downloadCount", newest("fileDownloads", d -> str(d, "fileId").equals(str(f, "fileId"))).size());
                p.addProperty("uploadTime", String.valueOf(time(f)));
                attachment.add(p);
            }
        }
        o.add("pictures", pictures);
        o.add("attachment", attachment);
        if (pictures.size() > 0) {
            o.addProperty("thumbnail_pic", str(pictures.get(0).getAsJsonObject(), "thumbnail_pic"));
        }
    }

    // ---------------------------------------------------------------- 话题与小组

    private void trendsAndGroups() {
        on("trends.json", (req, me) -> topicList(req, me, newest("topics", t -> has(t.getAsJsonArray("followers"), id(s.person(req.get("user_id")))))));
        on("trends/default.json", (req, me) -> topicList(req, me, newest("topics", t -> true)));
        on("trends/search.json", (req, me) -> topicList(req, me, newest("topics", t -> str(t, "name").contains(req.get("q")))));
        // 一周热门：近 7 天带话题的微博多的在前
        on("trends/weekly.json", (req, me) -> {
            long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
            List<JsonObject> l = newest("topics", t -> !topicStatuses(t, since).isEmpty());
            l.sort((x, y) -> topicStatuses(y, since).size() - topicStatuses(x, since).size());
            return topicList(req, me, l);
        });
        on("trends/statuses.json", (req, me) -> statusList(req, me, newest("statuses", st -> str(st, "text").contains("#" + req.get("trend_name") + "#")
                && (req.get("group_id").isEmpty() ? visible(st, me) : str(st, "groupId").equals(req.get("group_id"))))));
        on("trends/follow.json", (req, me) -> {
            JsonObject t = topic(req.get("trend_name"), true);
            if (!has(t.getAsJsonArray("followers"), id(me))) {
                t.getAsJsonArray("followers").add(id(me));
            }
            return follow(true, t);
        });
        on("trends/destroy.json", (req, me) -> {
            JsonObject t = s.find("topics", "id", req.get("trend_id"));
            return result(t != null && t.getAsJsonArray("followers").remove(new JsonPrimitive(id(me))));
        });
        on("trends/is_follow.json", (req, me) -> {
            JsonObject t = topic(req.get("trend_name"), false);
            return follow(t != null && has(t.getAsJsonArray("followers"), id(me)), t);
        });

        on("group/joined.json", (req, me) -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : page(newest("snsGroups", g -> has(g.getAsJsonArray("memberIds"), id(me))), req)) {
                a.add(group(g, req));
            }
            return Answer.raw(a);
        });
        // 小组成员与各自在小组里的最近一条微博；cursor 为已取到的人数
        on("group/members_last_status.json", (req, me) -> {
            JsonObject g = s.find("snsGroups", "id", req.get("group_id"));
            if (g == null) {
                return Answer.status(404, "{\"code\":40401,\"message\":\"小组不存在\"}");
            }
            List<JsonObject> members = new ArrayList<JsonObject>();
            for (JsonElement e : g.getAsJsonArray("memberIds")) {
                members.add(s.person(e.getAsString()));
            }
            JsonArray users = new JsonArray();
            for (JsonObject p : page(members, req)) {
                JsonObject u = user(p, req);
                List<JsonObject> last = newest("statuses", st -> str(st, "groupId").equals(str(g, "id")) && str(st, "userId").equals(id(p)));
                if (!last.isEmpty()) {
                    u.add("status", status(last.get(0), me, req));
                }
                users.add(u);
            }
            return users(users);
        });
    }

    private Answer follow(boolean result, JsonObject topic) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("topicid", topic == null ? "" : str(topic, "id"));
        return Answer.raw(o);
    }

    private JsonObject topic(String name, boolean create) {
        JsonObject t = s.find("topics", "name", name);
        if (t == null && create) {
            t = new JsonObject();
            t.addProperty("id", s.nextId("t"));
            t.addProperty("name", name);
            t.addProperty("time", System.currentTimeMillis());
            t.add("followers", new JsonArray());
            s.array("topics").add(t);
        }
        return t;
    }

    private List<JsonObject> topicStatuses(JsonObject t, long since) {
        return newest("statuses", st -> time(st) > since && str(st, "text").contains("#" + str(t, "name") + "#"));
    }

    /** 话题（Topic(JSONObject) 读的键）：status 为带这个话题的最近一条微博 */
    private Answer topicList(Req req, JsonObject me, List<JsonObject> topics) {
        long day = System.currentTimeMillis() - 24L * 3600 * 1000;
        JsonArray a = new JsonArray();
        for (JsonObject t : page(topics, req)) {
            List<JsonObject> sts = topicStatuses(t, 0);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("tagId", str(t, "id"));
            o.addProperty("name", str(t, "name"));
            o.addProperty("hot", topicStatuses(t, System.currentTimeMillis() - 7L * 24 * 3600 * 1000).size() >= 2);
            o.addProperty("new", time(t) > day);
            o.addProperty("createTime", date(time(t), DATE));
            JsonObject st = new JsonObject();
            if (sts.isEmpty()) {
                st.addProperty("text", "");
                st.addProperty("created_at", date(time(t), DATE));
                st.add("user", new JsonObject());
            } else {
                st = status(sts.get(0), me, req);
            }
            o.add("status", st);
            a.add(o);
        }
        return Answer.raw(a);
    }

    /** 小组（Group(JSONObject) 读的键） */
    private JsonObject group(JsonObject g, Req req) {
        List<JsonObject> sts = newest("statuses", st -> str(st, "groupId").equals(str(g, "id")));
        JsonObject detail = new JsonObject();
        detail.addProperty("needAudit", false);
        detail.add("creator", user(s.person(str(g, "creatorId")), req));
        detail.addProperty("createTime", time(g));
        detail.addProperty("updateTime", sts.isEmpty() ? time(g) : time(sts.get(0)));
        detail.addProperty("messageCount", sts.size());
        detail.addProperty("memberCount", g.getAsJsonArray("memberIds").size());
        detail.addProperty("docmentCount", 0);
        JsonObject o = new JsonObject();
        o.addProperty("id", str(g, "id"));
        o.addProperty("name", str(g, "name"));
        o.addProperty("profile_image_url", "");
        o.addProperty("description", str(g, "description"));
        o.addProperty("bulletin", str(g, "bulletin"));
        o.addProperty("type", "public");
        o.add("detail", detail);
        o.addProperty("latestMsgContent", sts.isEmpty() ? "" : str(sts.get(0), "text"));
        return o;
    }

    // ---------------------------------------------------------------- 任务与待办、@ 与评论提醒

    private void tasks() {
        // 待办：status 为 undo / done / ignore；toOrFrom=1 时为我建的任务；分页按 max_time（上一页最后一条的 updateDate）
        on("todo/list.json", (req, me) -> {
            boolean created = "1".equals(req.get("toOrFrom"));
            String state = req.get("status");
            List<JsonObject> tasks = newest("tasks", t -> created ? id(me).equals(str(t, "creatorId"))
                    : has(t.getAsJsonArray("executorIds"), id(me)) && (state.isEmpty() || state.equals(todoState(t, me))));
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("undoCount", newest("tasks", t -> has(t.getAsJsonArray("executorIds"), id(me)) && "undo".equals(todoState(t, me))).size());
            o.addProperty("doneCount", newest("tasks", t -> has(t.getAsJsonArray("executorIds"), id(me)) && "done".equals(todoState(t, me))).size());
            o.addProperty("ignoreCount", 0);
            o.addProperty("itemstotal", tasks.size());
            JsonArray items = new JsonArray();
            for (JsonObject t : page(tasks, req)) {
                items.add(todo(t, me, req));
            }
            o.add("items", items);
            return Answer.raw(o);
        });
        on("task/show/*.json", (req, me) -> withTask(req, t -> {
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.add("task", task(t, req));
            return Answer.raw(o);
        }));
        on("task/finish/*.json", (req, me) -> withTask(req, t -> {
            if (!has(t.getAsJsonArray("finishedIds"), id(me))) {
                t.getAsJsonArray("finishedIds").add(id(me));
            }
            t.addProperty("time", System.currentTimeMillis());
            return taskResult(t, req);
        }));
        on("task/cancelfinishtasknew/*.json", (req, me) -> withTask(req, t -> {
            t.getAsJsonArray("finishedIds").remove(new JsonPrimitive(id(me)));
            t.addProperty("time", System.currentTimeMillis());
            return taskResult(t, req);
        }));
        // 由微博建任务：任务的讨论即这条微博的评论；executors 为 wbUserId，逗号分隔
        on("task/create/microblog.json", (req, me) -> withStatus(req.get("microblogId"), st -> newTask(req, me, str(st, "id"))));
        // 任务页新建、由微博内容建的任务：与由微博建的一样挂在一条微博上（发在任务的小组里，私密的只给建的人与执行人看），任务的讨论即它的评论
        on("task/create.json", (req, me) -> {
            JsonObject st = post(me, req.get("content"), req.get("groupId"), "", new JsonArray(), req);
            st.addProperty("visibility", req.get("visibility"));
            return newTask(req, me, str(st, "id"));
        });
        // 改任务：内容、截止时间与执行人
        on("task/update/*.json", (req, me) -> withTask(req, t -> {
            setTask(t, req);
            return taskResult(t, req);
        }));

        // 提醒：别人对我微博的评论（Comment），及提到我的微博与评论（Metion）；type 为逗号分隔的类型
        on("inbox/messages.json", (req, me) -> {
            String types = req.get("type").isEmpty() ? "Comment,Metion" : req.get("type");
            String at = "@" + str(me, "name");
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject c : newest("comments", c -> !id(me).equals(str(c, "userId")))) {
                JsonObject st = s.find("statuses", "id", str(c, "statusId"));
                boolean mine = st != null && id(me).equals(str(st, "userId"));
                if (types.contains("Comment") && mine || types.contains("Metion") && !mine && str(c, "text").contains(at)) {
                    items.add(inbox(mine ? "Comment" : "Metion", c, st, me, req));
                }
            }
            if (types.contains("Metion")) {
                for (JsonObject st : newest("statuses", st -> !id(me).equals(str(st, "userId")) && str(st, "text").contains(at))) {
                    items.add(inbox("Metion", st, st, me, req));
                }
            }
            items.sort((x, y) -> Long.compare(time(y), time(x)));
            JsonArray a = new JsonArray();
            for (JsonObject o : page(items, req)) {
                o.remove("time");
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("total", items.size());
            o.add("items", a);
            return Answer.raw(o);
        });
    }

    private interface TaskOp {
        Answer handle(JsonObject t) throws Exception;
    }

    private Answer newTask(Req req, JsonObject me, String statusId) {
        JsonObject t = new JsonObject();
        t.addProperty("id", s.nextId("k"));
        t.addProperty("statusId", statusId);
        t.addProperty("creatorId", id(me));
        t.add("finishedIds", new JsonArray());
        // 共享范围只在新建时定：visibility（network / private），groupId 为小组
        t.addProperty("visibility", req.get("visibility"));
        t.addProperty("groupId", req.get("groupId"));
        setTask(t, req);
        s.array("tasks").add(t);
        return taskResult(t, req);
    }

    /** 请求里的内容、截止时间与执行人（wbUserId，逗号分隔）写进任务 */
    private void setTask(JsonObject t, Req req) {
        t.addProperty("content", req.get("content"));
        JsonArray executors = new JsonArray();
        for (JsonElement e : ids(req.get("executors"))) {
            JsonObject p = s.person(e.getAsString());
            if (p != null) {
                executors.add(id(p));
            }
        }
        t.add("executorIds", executors);
        t.addProperty("needFinish", parseDate(req.get("needFinishDate")));
        t.addProperty("time", System.currentTimeMillis());
    }

    private Answer withTask(Req req, TaskOp op) throws Exception {
        JsonObject t = s.find("tasks", "id", req.pathId);
        return t == null ? Answer.status(404, "{\"code\":40402,\"message\":\"任务不存在\"}") : op.handle(t);
    }

    private Answer taskResult(JsonObject t, Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("task", task(t, req));
        return Answer.raw(o);
    }

    private static String todoState(JsonObject t, JsonObject me) {
        return has(t.getAsJsonArray("finishedIds"), id(me)) ? "done" : "undo";
    }

    /** 任务（Task(JSONObject) 读 task 里的键） */
    private JsonObject task(JsonObject t, Req req) {
        JsonObject creator = s.person(str(t, "creatorId"));
        JsonArray executors = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("executorIds")) {
            JsonObject x = new JsonObject();
            x.add("user", user(s.person(e.getAsString()), req));
            x.addProperty("isFinish", has(t.getAsJsonArray("finishedIds"), e.getAsString()));
            x.addProperty("isDirector", false);
            executors.add(x);
        }
        boolean done = t.getAsJsonArray("finishedIds").size() >= t.getAsJsonArray("executorIds").size();
        JsonObject o = new JsonObject();
        o.addProperty("taskNewId", str(t, "id"));
        o.addProperty("status", done ? 1 : 0);
        o.addProperty("content", str(t, "content"));
        o.addProperty("statusId", str(t, "statusId"));
        o.addProperty("microblogId", str(t, "statusId"));
        o.addProperty("needFinishDate", date(t.get("needFinish").getAsLong(), DATE_MS));
        o.addProperty("finishDate", done ? date(time(t), DATE_MS) : "");
        o.addProperty("createDate", date(time(t), DATE_MS));
        o.addProperty("sourceType", 0);
        o.addProperty("visibility", str(t, "visibility"));
        o.addProperty("groupId", str(t, "groupId"));
        o.addProperty("groupName", str(s.find("snsGroups", "id", str(t, "groupId")), "name"));
        o.add("createUser", user(creator, req));
        o.addProperty("directorId", str(creator, "wbUserId"));
        o.addProperty("directorName", str(creator, "name"));
        o.addProperty("hasViewDetailPermission", true);
        o.add("executors", executors);
        o.add("attachment", new JsonArray());
        return o;
    }

    /** 一条待办（TodoMessage 读的键）：fromId 为任务 id */
    private JsonObject todo(JsonObject t, JsonObject me, Req req) {
        JsonObject creator = s.person(str(t, "creatorId"));
        JsonObject st = s.find("statuses", "id", str(t, "statusId"));
        String when = date(time(t), DATE_MS);
        JsonObject o = new JsonObject();
        o.addProperty("todoId", str(t, "id") + "_" + id(me));
        o.addProperty("networkId", s.company().get("networkId").getAsString());
        o.addProperty("fromType", "task");
        o.addProperty("createDate", when);
        o.addProperty("updateDate", when);
        o.addProperty("actDate", when);
        o.addProperty("fromId", str(t, "id"));
        o.addProperty("title", str(creator, "name"));
        o.addProperty("content", str(t, "content"));
        o.addProperty("contentHead", str(creator, "name") + "：");
        o.addProperty("connectType", "task");
        o.addProperty("toUserId", str(me, "wbUserId"));
        o.addProperty("fromUserId", str(creator, "wbUserId"));
        o.addProperty("actName", "");
        o.addProperty("status", todoState(t, me));
        o.addProperty("taskCommentCount", st == null ? 0 : comments(st).size());
        o.add("fromUser", user(creator, req));
        o.add("toUser", user(me, req));
        o.add("action", new JsonArray());
        return o;
    }

    /** 一条提醒（InboxMessage 读的键）；time 只用于排序与分页 */
    private JsonObject inbox(String type, JsonObject item, JsonObject st, JsonObject me, Req req) {
        JsonObject from = s.person(str(item, "userId"));
        JsonObject g = s.find("snsGroups", "id", str(st, "groupId"));
        JsonObject feed = new JsonObject();
        feed.addProperty("type", type);
        feed.addProperty("content", str(item, "text"));
        feed.addProperty("groupId", str(st, "groupId"));
        feed.addProperty("groupName", g == null ? "" : str(g, "name"));
        feed.add("senderUser", user(from, req));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(item, "id"));
        o.addProperty("networkId", s.company().get("networkId").getAsString());
        o.addProperty("userId", str(me, "wbUserId"));
        o.addProperty("createTime", date(time(item), DATE_MS));
        o.addProperty("updateTime", date(time(item), DATE_MS));
        o.addProperty("isUnRead", false);
        o.addProperty("type", type);
        o.addProperty("content", str(item, "text"));
        o.addProperty("refId", str(st, "id"));
        o.addProperty("groupId", str(st, "groupId"));
        o.addProperty("groupName", g == null ? "" : str(g, "name"));
        o.addProperty("refUserId", str(from, "wbUserId"));
        o.addProperty("refUserName", str(from, "name"));
        o.add("latestFeed", feed);
        o.addProperty("time", time(item));
        return o;
    }

    // ---------------------------------------------------------------- 通讯簿、用户、关注、工作圈、邀请、反馈

    private void contacts() {
        on("addressbook/member_list_simple.json", (req, me) -> addressbook(req, me, personsWhere(p -> true)));
        on("addressbook/favorite_list_simple.json", (req, me) -> addressbook(req, me, personsWhere(p -> favorite(me, p) != null)));
        on("addressbook/search_simple.json", (req, me) -> addressbook(req, me, personsWhere(p -> str(p, "name").contains(req.get("q"))
                || str(p, "pinyin").contains(req.get("q")) || str(p, "account").contains(req.get("q")) || str(p, "email").contains(req.get("q")))));
        on("addressbook/*.json", (req, me) -> {
            JsonObject p = s.person(req.pathId);
            if (p == null) {
                return Answer.status(404, "{\"code\":40403,\"message\":\"用户不存在\"}");
            }
            JsonObject o = new JsonObject();
            o.add("addressbook", card(p, me, req, true));
            return Answer.raw(o);
        });
        on("addressbook/favorite.json", (req, me) -> {
            JsonObject p = s.person(req.get("addressBookId"));
            return favResult(p != null && s.favorite(id(me), id(p), true) != null);
        });
        on("addressbook/unfavorite.json", (req, me) -> {
            JsonObject p = s.person(req.get("addressBookId"));
            return favResult(p != null && s.favorite(id(me), id(p), false) != null);
        });

        on("users/show/*.json", (req, me) -> {
            JsonObject p = s.person(req.pathId);
            return p == null ? Answer.status(404, "{\"code\":40403,\"message\":\"用户不存在\"}") : Answer.raw(user(p, req));
        });
        on("users/search.json", (req, me) -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : page(personsWhere(p -> str(p, "name").contains(req.get("q")) || str(p, "email").contains(req.get("q"))), req)) {
                a.add(user(p, req));
            }
            return Answer.raw(a);
        });
        // 关注的人与粉丝：{"users":[...]}，cursor 为已取到的人数
        on("statuses/friends.json", (req, me) -> relation(req, "from", "to"));
        on("statuses/followers.json", (req, me) -> relation(req, "to", "from"));
        on("friendships/create.json", (req, me) -> {
            JsonObject p = s.person(req.get("user_id"));
            if (p != null && following(me, p) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("from", id(me));
                f.addProperty("to", id(p));
                s.array("follows").add(f);
            }
            return p == null ? Answer.status(404, "{\"code\":40403,\"message\":\"用户不存在\"}") : Answer.raw(user(p, req));
        });
        on("friendships/destroy.json", (req, me) -> {
            JsonObject p = s.person(req.get("user_id"));
            s.array("follows").remove(p == null ? null : following(me, p));
            return p == null ? Answer.status(404, "{\"code\":40403,\"message\":\"用户不存在\"}") : Answer.raw(user(p, req));
        });

        // 工作圈：本公司，再加 networks 里我在其中（memberIds）的团队与社区（id、name、type）；
        // 未读数为那个工作圈里别人发的、我看得到而还没在时间线里列出过的微博
        on("network/tree_list.json", (req, me) -> {
            JsonObject company = new JsonObject();
            company.add("id", s.company().get("networkId"));
            company.add("name", s.company().get("name"));
            company.addProperty("type", "COMPANY");
            List<JsonObject> mine = new ArrayList<JsonObject>();
            mine.add(company);
            mine.addAll(newest("networks", n -> has(n.getAsJsonArray("memberIds"), id(me))));
            JsonArray a = new JsonArray();
            for (JsonObject n : mine) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(n, "id"));
                o.addProperty("name", str(n, "name"));
                o.addProperty("sub_domain_name", str(n, "id"));
                o.addProperty("type", str(n, "type"));
                o.addProperty("isALLowInto", "1");
                o.addProperty("message_count", newest("statuses", st -> network(str(st, "network")).equals(str(n, "id"))
                        && !str(st, "userId").equals(id(me)) && visible(st, me) && !has(readBy(st), id(me))).size());
                a.add(o);
            }
            return Answer.raw(a);
        });

        // 退出请求路径里那个团队或社区前问是否要转让管理权：我是那里唯一的管理员（adminIds）时要
        on("team/isNeedNextAdmin.json", (req, me) -> {
            JsonObject n = find("networks", x -> str(x, "id").equals(req.network));
            return result(n != null && n.getAsJsonArray("adminIds").equals(ids(id(me))));
        });
        // 退出工作圈：从请求路径里那个团队或社区的 memberIds、adminIds 去掉我，adminUserIds 里的人成为管理员；本公司不能退出
        on("team/sign-out.json", (req, me) -> {
            JsonObject n = find("networks", x -> str(x, "id").equals(req.network) && has(x.getAsJsonArray("memberIds"), id(me)));
            if (n == null) {
                return Answer.status(400, "{\"code\":40001,\"message\":\"不能退出该工作圈\"}");
            }
            n.getAsJsonArray("memberIds").remove(new JsonPrimitive(id(me)));
            n.getAsJsonArray("adminIds").remove(new JsonPrimitive(id(me)));
            n.getAsJsonArray("adminIds").addAll(ids(req.get("adminUserIds")));
            return Answer.raw(n);
        });

        // 邀请链接：记下令牌，invite/c/getUserByToken 由令牌认出邀请人；带 invite_phone 时只记下被邀请的号码
        on("invite/getShortLink.json", (req, me) -> {
            JsonObject inv = new JsonObject();
            inv.addProperty("token", s.nextId("inv"));
            inv.addProperty("personId", id(me));
            inv.addProperty("type", req.get("type"));
            inv.addProperty("phone", req.get("invite_phone"));
            inv.addProperty("name", req.get("invite_name"));
            inv.addProperty("time", System.currentTimeMillis());
            s.array("invites").add(inv);
            if (!req.get("invite_phone").isEmpty()) {
                return Answer.ok(null);
            }
            JsonObject d = new JsonObject();
            d.addProperty("url", host(req) + "/invite/c/" + str(inv, "token"));
            d.addProperty("timeline", date(time(inv) + 7L * 24 * 3600 * 1000, "yyyy-MM-dd HH:mm"));
            d.addProperty("title", str(me, "name") + "邀请你加入" + s.company().get("name").getAsString());
            d.addProperty("description", "点击链接加入团队，一起工作");
            return Answer.ok(d);
        });
        h.put("invite/c/getUserByToken", req -> {
            synchronized (s) {
                JsonObject inv = s.find("invites", "token", req.get("token"));
                if (inv == null) {
                    return Answer.status(404, "{\"code\":40404,\"message\":\"邀请已失效\"}");
                }
                JsonObject p = s.person(str(inv, "personId"));
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                o.addProperty("username", str(p, "name"));
                o.addProperty("photoPath", photo(p, req));
                o.addProperty("companyName", s.company().get("name").getAsString());
                return Answer.raw(o);
            }
        });

        on("users/feedback.json", (req, me) -> {
            JsonObject f = new JsonObject();
            f.addProperty("personId", id(me));
            f.addProperty("title", req.get("title"));
            f.addProperty("content", req.get("content"));
            f.addProperty("subType", req.get("subType"));
            f.addProperty("time", System.currentTimeMillis());
            s.array("feedbacks").add(f);
            return result(true);
        });
        // 推送的设备令牌：每人一个，登录后登记，退出时去掉
        on("client/store_device.json", (req, me) -> {
            JsonObject d = find("deviceTokens", x -> id(me).equals(str(x, "personId")));
            if (d == null) {
                d = new JsonObject();
                d.addProperty("personId", id(me));
                s.array("deviceTokens").add(d);
            }
            d.addProperty("deviceToken", req.get("device_token"));
            d.addProperty("appVersion", req.get("app_version"));
            return result(true);
        });
        on("client/remove_device.json", (req, me) -> result(s.array("deviceTokens").remove(find("deviceTokens", x -> id(me).equals(str(x, "personId"))))));
    }

    private List<JsonObject> personsWhere(Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : s.persons()) {
            if (p.test(e.getAsJsonObject())) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private JsonObject favorite(JsonObject me, JsonObject p) {
        return s.favorite(id(me), id(p), null);
    }

    private JsonObject following(JsonObject me, JsonObject p) {
        return find("follows", f -> id(me).equals(str(f, "from")) && id(p).equals(str(f, "to")));
    }

    /** 收藏结果：客户端读的键就写作 reuslt */
    private static Answer favResult(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("reuslt", String.valueOf(ok));
        return Answer.raw(o);
    }

    private Answer relation(Req req, String self, String other) {
        String uid = id(s.person(req.get("user_id")));
        List<JsonObject> l = personsWhere(p -> find("follows", f -> uid.equals(str(f, self)) && id(p).equals(str(f, other))) != null);
        JsonArray users = new JsonArray();
        for (JsonObject p : page(l, req)) {
            users.add(user(p, req));
        }
        return users(users);
    }

    private static Answer users(JsonArray users) {
        JsonObject o = new JsonObject();
        o.add("users", users);
        return Answer.raw(o);
    }

    /** 通讯簿列表 {sumCount, list}；getblog=true 时带各人最近一条微博 */
    private Answer addressbook(Req req, JsonObject me, List<JsonObject> persons) {
        JsonArray list = new JsonArray();
        for (JsonObject p : page(persons, req)) {
            list.add(card(p, me, req, Boolean.parseBoolean(req.get("getblog"))));
        }
        JsonObject o = new JsonObject();
        o.addProperty("sumCount", persons.size());
        o.add("list", list);
        return Answer.raw(o);
    }

    /** 通讯簿里的一个人（AddressBook(JSONObject) 读的键），id 为人员 id */
    private JsonObject card(JsonObject p, JsonObject me, Req req, boolean withStatus) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(p));
        o.addProperty("userId", str(p, "wbUserId"));
        o.addProperty("name", str(p, "name"));
        o.addProperty("department", department(p));
        o.addProperty("jobTitle", str(p, "jobTitle"));
        o.addProperty("headUrl", photo(p, req));
        o.addProperty("collect", favorite(me, p) != null);
        JsonArray mobiles = new JsonArray();
        mobiles.add(str(p, "account"));
        o.add("mobiles", mobiles);
        JsonArray emails = new JsonArray();
        emails.add(str(p, "email"));
        o.add("emails", emails);
        o.add("phones", new JsonArray());
        List<JsonObject> last = newest("statuses", st -> str(st, "userId").equals(id(p)) && visible(st, me));
        if (withStatus && !last.isEmpty()) {
            o.add("status", status(last.get(0), me, req));
        }
        return o;
    }

    // ---------------------------------------------------------------- 标记与合并转发的聊天记录（msgassist，包装回答）

    private void marks() {
        // 标记列表：direction=1 从最新取，0 取 id 之后更早的；more=1 表示还有
        doc("msgassist/message/mark/list.json", (req, me) -> {
            List<JsonObject> all = newest("marks", m -> id(me).equals(str(m, "ownerId")));
            List<JsonObject> l = new ArrayList<JsonObject>();
            boolean after = "1".equals(req.get("direction")) || req.get("id").isEmpty() || "null".equals(req.get("id"));
            for (JsonObject m : all) {
                if (after) {
                    l.add(m);
                }
                after |= str(m, "id").equals(req.get("id"));
            }
            int size = (int) num(req.get("pagesize"), 10);
            JsonArray list = new JsonArray();
            for (JsonObject m : l.subList(0, Math.min(size, l.size()))) {
                list.add(mark(m));
            }
            JsonObject d = new JsonObject();
            d.addProperty("more", l.size() > size ? 1 : 0);
            d.add("list", list);
            return Answer.ok(d);
        });
        // 标记一条会话消息（params.messageId、groupId）或一件待办（params.title、text、uri、icon）
        doc("msgassist/message/mark/create.json", (req, me) -> {
            JsonObject params = req.json != null && req.json.has("params") ? req.json.getAsJsonObject("params") : new JsonObject();
            JsonObject group = s.find("groups", "groupId", str(params, "groupId"));
            JsonObject msg = message(group, str(params, "messageId"));
            JsonObject m = new JsonObject();
            m.addProperty("id", s.nextId("mk"));
            m.addProperty("ownerId", id(me));
            m.addProperty("time", System.currentTimeMillis());
            m.addProperty("markType", (int) num(req.get("markType"), 1));
            if (msg != null) {
                JsonObject from = s.person(str(msg, "fromUserId"));
                m.addProperty("title", from == null ? "" : str(from, "name"));
                m.addProperty("titleDesc", str(group, "groupName"));
                m.addProperty("headUrl", from == null ? "" : photo(from, req));
                m.addProperty("text", str(msg, "content"));
                m.addProperty("sendTime", str(msg, "sendTime"));
            } else {
                m.addProperty("title", str(params, "title"));
                m.addProperty("titleDesc", str(params, "appId"));
                m.addProperty("headUrl", str(params, "icon"));
                m.addProperty("text", str(params, "text"));
                m.addProperty("uri", str(params, "uri"));
                m.addProperty("icon", str(params, "icon"));
            }
            s.array("marks").add(m);
            return Answer.ok(mark(m));
        });
        doc("msgassist/message/mark/delete.json", (req, me) -> {
            JsonObject m = find("marks", x -> str(x, "id").equals(req.get("id")) && id(me).equals(str(x, "ownerId")));
            return m != null && s.array("marks").remove(m) ? Answer.ok(null) : Answer.fail(1, "标记不存在", null);
        });
        doc("msgassist/message/merge/create.json", (req, me) -> {
            JsonObject m = new JsonObject();
            m.addProperty("mergeId", s.nextId("mg"));
            m.addProperty("groupId", req.get("groupId"));
            m.addProperty("time", System.currentTimeMillis());
            m.add("msgIds", req.json != null && req.json.has("mergeMsgIds") ? req.json.getAsJsonArray("mergeMsgIds") : new JsonArray());
            s.array("merges").add(m);
            return Answer.ok(new JsonPrimitive(str(m, "mergeId")));
        });
        // 合并转发的记录：那些消息，每条与标记同样的结构
        doc("msgassist/message/merge/get.json", (req, me) -> {
            JsonObject m = s.find("merges", "mergeId", req.get("mergeId"));
            if (m == null) {
                return Answer.fail(1, "聊天记录不存在", null);
            }
            JsonObject group = s.find("groups", "groupId", str(m, "groupId"));
            JsonArray a = new JsonArray();
            for (JsonElement e : m.getAsJsonArray("msgIds")) {
                JsonObject msg = message(group, e.getAsString());
                if (msg != null) {
                    JsonObject from = s.person(str(msg, "fromUserId"));
                    JsonObject r = new JsonObject();
                    r.addProperty("id", str(msg, "msgId"));
                    r.addProperty("title", from == null ? "" : str(from, "name"));
                    r.addProperty("titleDesc", str(group, "groupName"));
                    r.addProperty("headUrl", from == null ? "" : photo(from, req));
                    r.addProperty("text", str(msg, "content"));
                    r.addProperty("sendTime", str(msg, "sendTime"));
                    r.addProperty("time", time(m));
                    media(r, msg, req);
                    a.add(mark(r));
                }
            }
            return Answer.ok(a);
        });
    }

    private static JsonObject message(JsonObject group, String msgId) {
        if (group != null && group.has("messages")) {
            for (JsonElement e : group.getAsJsonArray("messages")) {
                if (msgId.equals(str(e.getAsJsonObject(), "msgId"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** 聊天记录里一条消息的类别与内容（MarkMedia：1 文本，2 图片，3 文件与图文，4 语音，5 视频），按消息的 msgType 与 param */
    private static void media(JsonObject r, JsonObject msg, Req req) {
        JsonObject param = msg.has("param") && msg.get("param").isJsonObject() ? msg.getAsJsonObject("param") : new JsonObject();
        String url = host(req) + "/microblog/filesvr/" + str(param, "fileId");
        switch ((int) num(str(msg, "msgType"), 2)) {
            case 3:
                r.addProperty("markType", 4);
                break;
            case 4:
                r.addProperty("markType", 2);
                r.addProperty("imgUrl", url);
                break;
            case 20:
                r.addProperty("markType", 5);
                r.addProperty("text", param.toString());
                break;
            case 6:
            case 7:
            case 8:
            case 10:
                boolean file = param.has("fileId");
                r.addProperty("markType", 3);
                r.addProperty("header", file ? str(param, "name") : str(param, "title"));
                r.addProperty("text", file ? str(param, "size") : str(param, "content"));
                r.addProperty("icon", file ? str(param, "ext") : str(param, "thumbUrl"));
                r.addProperty("uri", file ? url : str(param, "url"));
                break;
            default:
                r.addProperty("markType", 1);
        }
    }

    /** 一条标记（MarkInfo(JSONObject) 读的键） */
    private static JsonObject mark(JsonObject m) {
        JsonObject media = new JsonObject();
        media.addProperty("type", m.has("markType") ? m.get("markType").getAsInt() : 1);
        media.addProperty("text", str(m, "text"));
        media.addProperty("imgUrl", str(m, "imgUrl"));
        media.addProperty("icon", str(m, "icon"));
        media.addProperty("header", m.has("header") ? str(m, "header") : str(m, "title"));
        media.addProperty("uri", str(m, "uri"));
        media.addProperty("sendTime", str(m, "sendTime"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(m, "id"));
        o.addProperty("title", str(m, "title"));
        o.addProperty("titleDesc", str(m, "titleDesc"));
        o.addProperty("headUrl", str(m, "headUrl"));
        o.add("media", media);
        o.addProperty("createTime", date(time(m), "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("updateTime", date(time(m), "yyyy-MM-dd HH:mm:ss"));
        return o;
    }

    // ---------------------------------------------------------------- 私信会话

    private void directMessages() {
        // 会话列表：我参与且未删除的会话，新的在前；threads_top 另列置顶的
        on("direct_messages/threads.json", (req, me) -> {
            JsonObject o = new JsonObject();
            o.add("threads", threads(req, me, false));
            return Answer.raw(o);
        });
        on("direct_messages/threads_top.json", (req, me) -> {
            JsonObject o = new JsonObject();
            o.add("threads", threads(req, me, false));
            o.add("top_threads", threads(req, me, true));
            return Answer.raw(o);
        });
        on("direct_messages/thread/*.json", (req, me) -> withThread(req, me, t -> Answer.raw(thread(t, me, req))));
        // 一个会话的消息，旧的在前；since_id 之后的新消息或 max_id 之前的旧消息
        on("direct_messages/thread/*/messages.json", (req, me) -> withThread(req, me, t -> {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonElement e : t.getAsJsonArray("messages")) {
                l.add(0, e.getAsJsonObject());
            }
            JsonArray a = new JsonArray();
            List<JsonObject> page = page(l, req);
            for (int i = page.size() - 1; i >= 0; i--) {
                a.add(dm(page.get(i), t, req));
            }
            return Answer.raw(a);
        }));
        // 新会话：participants 为 wbUserId，逗号分隔；回答第一条消息（带 thread_id）
        on("direct_messages/new_multi.json", (req, me) -> {
            JsonObject t = new JsonObject();
            t.addProperty("id", s.nextId("dt"));
            t.addProperty("subject", "");
            t.addProperty("creatorId", id(me));
            JsonArray ps = new JsonArray();
            ps.add(id(me));
            for (JsonElement e : ids(req.get("participants"))) {
                JsonObject p = s.person(e.getAsString());
                if (p != null && !has(ps, id(p))) {
                    ps.add(id(p));
                }
            }
            t.add("participantIds", ps);
            t.add("tops", new JsonArray());
            t.add("hidden", new JsonArray());
            t.add("messages", new JsonArray());
            s.array("dmThreads").add(t);
            return Answer.raw(dm(say(t, me, req), t, req));
        });
        on("direct_messages/thread/*/new_msg.json", (req, me) -> withThread(req, me, t -> Answer.raw(dm(say(t, me, req), t, req))));
        on("direct_messages/top_thread/*.json", (req, me) -> withThread(req, me, t -> {
            if (!has(t.getAsJsonArray("tops"), id(me))) {
                t.getAsJsonArray("tops").add(id(me));
            }
            return result(true);
        }));
        on("direct_messages/cancel_top_thread/*.json", (req, me) -> withThread(req, me, t -> result(t.getAsJsonArray("tops").remove(new JsonPrimitive(id(me))))));
        on("direct_messages/delete_thread/*.json", (req, me) -> withThread(req, me, t -> {
            t.getAsJsonArray("hidden").add(id(me));
            return result(true);
        }));
        on("direct_messages/update_subject.json", (req, me) -> {
            req.pathId = req.get("threadId");
            return withThread(req, me, t -> {
                t.addProperty("subject", req.get("subject"));
                return Answer.raw(thread(t, me, req));
            });
        });
        on("direct_messages/quit_thread/*.json", (req, me) -> withThread(req, me, t -> {
            t.getAsJsonArray("participantIds").remove(new JsonPrimitive(id(me)));
            return result(true);
        }));
        // 只有会话的发起人能请人出去
        on("direct_messages/kick_participant/*.json", (req, me) -> withThread(req, me, t -> {
            JsonObject p = s.person(req.get("userId"));
            if (!id(me).equals(str(t, "creatorId")) || p == null) {
                return Answer.status(403, "{\"code\":40303,\"message\":\"无权移除该成员\"}");
            }
            t.getAsJsonArray("participantIds").remove(new JsonPrimitive(id(p)));
            return Answer.raw(thread(t, me, req));
        }));
    }

    private interface ThreadOp {
        Answer handle(JsonObject t) throws Exception;
    }

    private Answer withThread(Req req, JsonObject me, ThreadOp op) throws Exception {
        JsonObject t = s.find("dmThreads", "id", req.pathId);
        return t == null || !has(t.getAsJsonArray("participantIds"), id(me))
                ? Answer.status(404, "{\"code\":40405,\"message\":\"会话不存在\"}") : op.handle(t);
    }

    private JsonArray threads(Req req, JsonObject me, boolean top) {
        JsonArray a = new JsonArray();
        for (JsonObject t : page(newest("dmThreads", t -> has(t.getAsJsonArray("participantIds"), id(me))
                && !has(t.getAsJsonArray("hidden"), id(me)) && has(t.getAsJsonArray("tops"), id(me)) == top), req)) {
            a.add(thread(t, me, req));
        }
        return a;
    }

    /** 记下一条私信；会话的时间随之更新，删除过这个会话的人重新看到它 */
    private JsonObject say(JsonObject t, JsonObject me, Req req) {
        JsonObject m = new JsonObject();
        m.addProperty("id", s.nextId("dm"));
        m.addProperty("senderId", id(me));
        m.addProperty("text", req.get("text"));
        m.addProperty("time", System.currentTimeMillis());
        t.getAsJsonArray("messages").add(m);
        t.addProperty("time", time(m));
        t.add("hidden", new JsonArray());
        return m;
    }

    /** 一个会话（DirectMessageLion(JSONObject) 读的键） */
    private JsonObject thread(JsonObject t, JsonObject me, Req req) {
        JsonArray ms = t.getAsJsonArray("messages");
        JsonArray participants = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("participantIds")) {
            participants.add(user(s.person(e.getAsString()), req));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(t, "id"));
        o.addProperty("subject", str(t, "subject"));
        o.addProperty("multi", participants.size() > 2);
        o.addProperty("isMyThread", id(me).equals(str(t, "creatorId")));
        o.addProperty("unread_count", 0);
        o.addProperty("updated_at", time(t));
        if (ms.size() > 0) {
            o.add("latest_dm", dm(ms.get(ms.size() - 1).getAsJsonObject(), t, req));
        }
        o.add("participants", participants);
        return o;
    }

    /** 一条私信（DirectMessage(JSONObject) 读的键）；recipient 为会话里另一个人（多人会话时第一个） */
    private JsonObject dm(JsonObject m, JsonObject t, Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(m, "id"));
        o.addProperty("thread_id", str(t, "id"));
        o.addProperty("text", str(m, "text"));
        o.addProperty("created_at", time(m));
        o.add("sender", user(s.person(str(m, "senderId")), req));
        for (JsonElement e : t.getAsJsonArray("participantIds")) {
            if (!e.getAsString().equals(str(m, "senderId"))) {
                o.add("recipient", user(s.person(e.getAsString()), req));
                break;
            }
        }
        return o;
    }

    // ---------------------------------------------------------------- 签到与签到点

    private void attendance() {
        // 签到：位置签到、WiFi 签到（ssid）、拍照签到（photoId 为先行上传的文件）、离线补签（clockInTime）
        Op sign = (req, me) -> {
            // WiFi 自动签到只认签到点关联的 WiFi（wifis 为 ssid|bssid，逗号分隔）
            if ("auto".equals(req.get("clockInType")) && (req.get("bssid").isEmpty()
                    || find("attendSets", a -> str(a, "wifis").contains("|" + req.get("bssid"))) == null)) {
                return Answer.raw(failure("不是签到点关联的 WiFi"));
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", s.nextId("sn"));
            g.addProperty("personId", id(me));
            g.addProperty("time", req.get("clockInTime").isEmpty() ? System.currentTimeMillis() : num(req.get("clockInTime"), 0));
            g.addProperty("featurename", req.get("featurename"));
            g.addProperty("featurenamedetail", req.get("featurenamedetail"));
            g.addProperty("latitude", num(req.get("latitude"), 0.0));
            g.addProperty("longitude", num(req.get("longitude"), 0.0));
            g.addProperty("photoId", req.get("photoId"));
            g.addProperty("remark", req.get("remark"));
            g.addProperty("clockInType", req.get("clockInType"));
            g.addProperty("ssid", req.get("ssid"));
            s.array("signs").add(g);
            return Answer.raw(signJson(g));
        };
        on("attendance/sign.json", sign);
        // 补充一次签到的地点、备注与类型
        on("attendance/update_sign.json", (req, me) -> {
            JsonObject g = find("signs", x -> str(x, "id").equals(req.get("id")) && id(me).equals(str(x, "personId")));
            if (g == null) {
                return Answer.raw(failure("签到记录不存在"));
            }
            for (String k : new String[]{"featurename", "featurenamedetail", "remark", "clockInType", "photoId"}) {
                if (req.params.containsKey(k)) {
                    g.addProperty(k, req.get(k));
                }
            }
            return Answer.raw(signJson(g));
        });
        // 今天的签到，新的在前
        on("attendance/list_sign.json", (req, me) -> {
            String today = date(System.currentTimeMillis(), DAY);
            JsonArray a = new JsonArray();
            for (JsonObject g : newest("signs", g -> id(me).equals(str(g, "personId")) && today.equals(date(time(g), DAY)))) {
                a.add(signJson(g));
            }
            return Answer.raw(a);
        });
        // type：0 没有设了 WiFi 的签到点，1 有
        on("attendance/isWiFiClockInAvaliable.json", (req, me) -> {
            JsonObject d = new JsonObject();
            d.addProperty("type", find("attendSets", a -> !str(a, "wifis").isEmpty()) == null ? 0 : 1);
            return wrapped(d);
        });
        on("attendance/listAttendanceSets.json", (req, me) -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : s.array("attendSets")) {
                a.add(checkPoint(e.getAsJsonObject()));
            }
            return wrapped(a);
        });
        on("attendance/findAttendSet4Edit.json", (req, me) -> {
            JsonObject a = s.find("attendSets", "id", req.get("attendSetId"));
            return a == null ? Answer.raw(failure("签到点不存在")) : wrapped(checkPoint(a));
        });
        // 新建或修改签到点：positions 为 名称|地址|经度|纬度|偏差，attendanceTimes 为 上班起|上班止|下班起|下班止|范围
        on("attendance/saveOrUpdateAttendSet.json", (req, me) -> {
            JsonObject a = s.find("attendSets", "id", req.get("attendSetID"));
            if (a == null) {
                a = new JsonObject();
                a.addProperty("id", s.nextId("as"));
                s.array("attendSets").add(a);
            }
            String[] pos = (req.get("positions") + "||||").split("\\|", -1);
            a.addProperty("positionName", pos[0]);
            a.addProperty("address", pos[1]);
            a.addProperty("lng", num(pos[2], 0.0));
            a.addProperty("lat", num(pos[3], 0.0));
            a.addProperty("offset", num(pos[4], 0.0));
            a.addProperty("alias", req.get("alias"));
            a.addProperty("wifis", req.get("wifis"));
            a.addProperty("attendanceTimes", req.get("attendanceTimes"));
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("id", str(a, "id"));
            o.add("data", checkPoint(a));
            return Answer.raw(o);
        });
        // 不是管理员的人请管理员把一个位置设为签到点：记下申请，交给公司的管理员
        on("attendance/notifyNetworkAfterAddAttendSet.json", (req, me) -> {
            JsonObject a = new JsonObject();
            a.addProperty("id", s.nextId("ap"));
            a.addProperty("userId", id(me));
            a.addProperty("positionName", req.get("positionName"));
            a.addProperty("address", req.get("address"));
            a.add("adminIds", s.company().get("adminIds"));
            a.addProperty("time", System.currentTimeMillis());
            s.array("attendSetApplies").add(a);
            return Answer.raw(a);
        });
        on("attendance/delAttendanceSet.json", (req, me) -> {
            JsonObject a = s.find("attendSets", "id", req.get("attendSetID"));
            return a != null && s.array("attendSets").remove(a) ? wrapped(null) : Answer.raw(failure("签到点不存在"));
        });
        // 上下班提醒：保存与读回本人的设置
        on("attendance/set/clockin_remind.json", (req, me) -> {
            JsonObject r = find("clockinReminds", x -> id(me).equals(str(x, "personId")));
            if (r == null) {
                r = new JsonObject();
                s.array("clockinReminds").add(r);
            }
            r.addProperty("personId", id(me));
            for (String k : new String[]{"startIsRemind", "endIsRemind", "startWorkRemind", "endWorkRemind",
                    "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
                r.addProperty(k, req.get(k));
            }
            return wrapped(remind(r));
        });
        on("attendance/get/clockin_remind.json", (req, me) -> {
            JsonObject r = find("clockinReminds", x -> id(me).equals(str(x, "personId")));
            return wrapped(r == null ? new JsonObject() : remind(r));
        });
        // 签到给谁看：groups 为选中的小组（-1 为全公司），unGroups 为我所在的其余小组
        on("attendance/list_group.json", (req, me) -> {
            JsonArray selected = scope(me);
            JsonArray groups = new JsonArray();
            JsonArray unGroups = new JsonArray();
            if (has(selected, "-1")) {
                JsonObject company = new JsonObject();
                company.addProperty("id", "-1");
                company.addProperty("name", s.company().get("name").getAsString());
                groups.add(company);
            }
            for (JsonObject g : newest("snsGroups", g -> has(g.getAsJsonArray("memberIds"), id(me)))) {
                (has(selected, str(g, "id")) ? groups : unGroups).add(group(g, req));
            }
            JsonObject o = new JsonObject();
            o.add("groups", groups);
            o.add("unGroups", unGroups);
            return Answer.raw(o);
        });
        on("attendance/update/user_group.json", (req, me) -> {
            JsonObject r = find("attendanceScopes", x -> id(me).equals(str(x, "personId")));
            if (r == null) {
                r = new JsonObject();
                r.addProperty("personId", id(me));
                s.array("attendanceScopes").add(r);
            }
            r.add("groups", ids(req.get("groups")));
            return wrapped(null);
        });
    }

    private JsonArray scope(JsonObject me) {
        JsonObject r = find("attendanceScopes", x -> id(me).equals(str(x, "personId")));
        if (r != null) {
            return r.getAsJsonArray("groups");
        }
        JsonArray company = new JsonArray();
        company.add("-1");
        return company;
    }

    private static JsonObject remind(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.remove("personId");
        return o;
    }

    /** 签到（Sign(JSONObject) 读的键） */
    private static JsonObject signJson(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("id", str(g, "id"));
        o.addProperty("time", time(g));
        o.addProperty("featurename", str(g, "featurename"));
        o.addProperty("featurenamedetail", str(g, "featurenamedetail"));
        o.addProperty("latitude", g.get("latitude").getAsDouble());
        o.addProperty("longitude", g.get("longitude").getAsDouble());
        o.addProperty("photoId", str(g, "photoId"));
        o.addProperty("remark", str(g, "remark"));
        o.addProperty("clockInType", str(g, "clockInType"));
        return o;
    }

    /** 签到点（CheckPointInfo(JSONObject) 读的键，另带编辑用的时间、范围与 WiFi） */
    private static JsonObject checkPoint(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("lat", a.get("lat").getAsDouble());
        o.addProperty("lng", a.get("lng").getAsDouble());
        o.addProperty("positionName", str(a, "positionName"));
        o.addProperty("positionNameRemark", str(a, "alias"));
        o.addProperty("address", str(a, "address"));
        o.addProperty("offset", a.get("offset").getAsDouble());
        o.addProperty("attendanceTimes", str(a, "attendanceTimes"));
        o.addProperty("wifis", str(a, "wifis"));
        return o;
    }

    /** 签到接口的包装：{success, data} */
    private static Answer wrapped(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (data != null) {
            o.add("data", data);
        }
        return Answer.raw(o);
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errorMessage", message);
        return o;
    }

    // ---------------------------------------------------------------- 文件（docrest，包装回答）

    /** 旧的应用页签：客户端应用列表（clientApps），调起需授权的应用前取授权参数；服务号消息的阅读记录 */
    private void clientApps() {
        on("client/user_applications.json", (req, me) -> Answer.raw(s.array("clientApps")));
        on("client/fire_invoke_url.json", (req, me) -> {
            JsonObject app = find("clientApps", a -> str(a, "key").equals(req.get("target_key")));
            if (app == null) {
                return Answer.status(404, "no such app");
            }
            JsonObject o = new JsonObject();
            o.addProperty("auth_param", "key=" + str(app, "key") + "&user=" + str(me, "wbUserId") + "&network=" + s.company().get("networkId").getAsString());
            return Answer.raw(o);
        });
        on("infocollect/pub_msg_read.json", (req, me) -> {
            JsonObject r = new JsonObject();
            r.addProperty("pubId", req.get("pub_id"));
            r.addProperty("msgId", req.get("msg_id"));
            r.addProperty("userId", id(me));
            s.array("pubMsgReads").add(r);
            return Answer.raw(r);
        });
    }

    private void files() {
        // 我的文件：type=stow 收藏的，download 下载过的，recent 二者与我上传的；fileExt 只取某种文件
        doc("docrest/doc/user/showmydoc", (req, me) -> {
            String type = req.get("type");
            return docList(req, me, f -> ("stow".equals(type) || "recent".equals(type)) && stow(me, f) != null
                    || ("download".equals(type) || "recent".equals(type)) && downloadOf(me, f) != null
                    || "recent".equals(type) && id(me).equals(str(f, "ownerId")));
        });
        // 我上传的：一个目录的内容 {boxs: 文件夹, docs: 文件}（KdFile 读的形状），文件夹不分
        Op myDocs = (req, me) -> {
            JsonObject d = new JsonObject();
            d.add("boxs", new JsonArray());
            d.add("docs", docs(req, me, f -> id(me).equals(str(f, "ownerId"))));
            return Answer.ok(d);
        };
        doc("docrest/doc/user/myDocs", myDocs);
        doc("docrest/doc/user/myDocs.json", myDocs);
        // 一个会话里某人（dedicatorId 为 wbUserId）分享的文件
        doc("docrest/doc/user/showalluploadfile", (req, me) -> {
            JsonObject p = s.person(req.get("dedicatorId"));
            return docList(req, me, f -> str(f, "threadId").equals(req.get("threadId")) && (p == null || id(p).equals(str(f, "ownerId"))));
        });
        // 会话里近 7 天的文件，分我没看过的与看过的
        doc("docrest/doc/user/servendayfile", (req, me) -> {
            long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
            JsonArray read = new JsonArray();
            JsonArray noRead = new JsonArray();
            for (JsonObject f : newest("files", f -> str(f, "threadId").equals(req.get("threadId")) && time(f) > since)) {
                (downloadOf(me, f) != null ? read : noRead).add(docInfo(f, me, req));
            }
            JsonObject d = new JsonObject();
            d.add("noReadFile", noRead);
            d.add("readFile", read);
            return Answer.ok(d);
        });
        // 会话里的文件，qryType：0 文档，1 图片，4 其他
        doc("docrest/doc/user/listmessagefile", (req, me) -> docList(req, me, f -> str(f, "threadId").equals(req.get("threadId"))
                && kind(f) == (int) num(req.get("qryType"), 0)));
        doc("docrest/doc/user/checkDelMyDoc", (req, me) -> {
            JsonObject f = find("files", x -> str(x, "fileId").equals(req.get("docId")) && id(me).equals(str(x, "ownerId")));
            return f != null && s.array("files").remove(f) ? Answer.ok(null) : Answer.fail(1, "文件不存在或不是你上传的", null);
        });
        doc("docrest/doc/user/deldownload", (req, me) -> {
            JsonObject f = s.find("files", "fileId", req.get("fileId"));
            boolean removed = false;
            for (JsonObject d = f == null ? null : downloadOf(me, f); d != null; d = downloadOf(me, f)) {
                removed = s.array("fileDownloads").remove(d);
            }
            return removed ? Answer.ok(null) : Answer.fail(1, "下载记录不存在", null);
        });
        doc("docrest/doc/user/cancelStow", (req, me) -> {
            JsonObject f = s.find("files", "fileId", req.get("fileId"));
            return f != null && s.array("fileStows").remove(stow(me, f)) ? Answer.ok(null) : Answer.fail(1, "没有收藏这个文件", null);
        });
        doc("docrest/doc/user/stowfile.json", (req, me) -> {
            JsonObject f = s.find("files", "fileId", req.get("fileId"));
            if (f == null) {
                return Answer.fail(1, "文件不存在", null);
            }
            if (stow(me, f) == null) {
                JsonObject st = new JsonObject();
                st.addProperty("personId", id(me));
                st.addProperty("fileId", str(f, "fileId"));
                st.addProperty("time", System.currentTimeMillis());
                s.array("fileStows").add(st);
            }
            return Answer.ok(null);
        });
        // 读过（下载过）这个文件的人
        doc("docrest/doc/user/showallreadusers", (req, me) -> {
            JsonArray a = new JsonArray();
            List<String> seen = new ArrayList<String>();
            for (JsonObject d : newest("fileDownloads", d -> str(d, "fileId").equals(req.get("fileId")))) {
                JsonObject p = s.person(str(d, "personId"));
                if (!seen.contains(id(p))) {
                    seen.add(id(p));
                    JsonObject u = new JsonObject();
                    u.addProperty("name", str(p, "name"));
                    u.addProperty("userId", str(p, "wbUserId"));
                    u.addProperty("personId", id(p));
                    u.addProperty("photoUrl", photo(p, req));
                    u.addProperty("hasOpened", true);
                    a.add(u);
                }
            }
            return Answer.ok(a);
        });
        // 把会话里的文件转到别的会话（fthreadIds 逗号分隔）
        doc("docrest/doc/user/forwardoc", (req, me) -> {
            JsonObject f = s.find("files", "fileId", req.get("fileId"));
            if (f == null) {
                return Answer.fail(1, "文件不存在", null);
            }
            for (JsonElement t : ids(req.get("fthreadIds"))) {
                s.addFile(id(me), bytes(f), str(f, "fileName"), t.getAsString(), "");
            }
            return Answer.ok(null);
        });
        // 下载：JSON {fileId}，回答文件本身
        h.put("docrest/doc/user/downloadfile", req -> {
            synchronized (s) {
                return download(req.get("fileId"), Api.me(s, req));
            }
        });
    }

    private Answer docList(Req req, JsonObject me, Predicate<JsonObject> p) {
        return Answer.ok(docs(req, me, p));
    }

    private JsonArray docs(Req req, JsonObject me, Predicate<JsonObject> p) {
        String ext = req.get("fileExt");
        List<JsonObject> l = newest("files", f -> p.test(f) && (ext.isEmpty() || str(f, "fileExt").startsWith(ext)));
        int size = (int) num(req.get("pageSize"), 20);
        int from = Math.max(0, (int) num(req.get("pageIndex"), 1) - 1) * size;
        JsonArray a = new JsonArray();
        for (JsonObject f : l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))) {
            a.add(docInfo(f, me, req));
        }
        return a;
    }

    /** 文件类别：1 图片，0 文档，4 其他 */
    private static int kind(JsonObject f) {
        if (str(f, "contentType").startsWith("image/")) {
            return 1;
        }
        return str(f, "fileExt").matches("(?i)docx?|xlsx?|pptx?|pdf|txt|wps") ? 0 : 4;
    }

    /** 一个文件（KdDocInfos(JSONObject) 读的键） */
    private JsonObject docInfo(JsonObject f, JsonObject me, Req req) {
        JsonObject owner = s.person(str(f, "ownerId"));
        JsonObject o = new JsonObject();
        o.addProperty("fileId", str(f, "fileId"));
        o.addProperty("fileName", str(f, "fileName"));
        o.addProperty("fileExt", str(f, "fileExt"));
        o.addProperty("length", bytes(f).length);
        o.addProperty("contentType", str(f, "contentType"));
        o.addProperty("uploadDate", date(time(f), "yyyy-MM-dd HH:mm:ss"));
        // 客户端按 Unix 秒读（DateUtil.fromUnixTime）
        o.addProperty("time", String.valueOf(time(f) / 1000));
        o.addProperty("userId", str(owner, "wbUserId"));
        o.addProperty("userName", str(owner, "name"));
        o.addProperty("ownerName", str(owner, "name"));
        o.addProperty("personId", id(owner));
        o.addProperty("groupId", str(f, "threadId"));
        o.addProperty("threadId", str(f, "threadId"));
        o.addProperty("messageId", str(f, "messageId"));
        o.addProperty("msgId", str(f, "messageId"));
        o.addProperty("downloadUrl", host(req) + "/microblog/filesvr/" + str(f, "fileId"));
        o.addProperty("read", downloadOf(me, f) != null);
        o.addProperty("isEncrypted", false);
        return o;
    }

    private JsonObject stow(JsonObject me, JsonObject f) {
        return find("fileStows", x -> id(me).equals(str(x, "personId")) && str(f, "fileId").equals(str(x, "fileId")));
    }

    private JsonObject downloadOf(JsonObject me, JsonObject f) {
        return find("fileDownloads", x -> id(me).equals(str(x, "personId")) && str(f, "fileId").equals(str(x, "fileId")));
    }

    private static byte[] bytes(JsonObject f) {
        return Base64.getDecoder().decode(str(f, "data"));
    }

    /** 文件本身；认得出请求人时记入他的下载 */
    private Answer download(String fileId, JsonObject me) {
        JsonObject f = s.find("files", "fileId", fileId);
        if (f == null) {
            return Answer.status(404, "no such file: " + fileId);
        }
        if (me != null) {
            JsonObject d = new JsonObject();
            d.addProperty("personId", id(me));
            d.addProperty("fileId", fileId);
            d.addProperty("time", System.currentTimeMillis());
            s.array("fileDownloads").add(d);
        }
        return Answer.bytes(bytes(f), str(f, "contentType"));
    }

    // ---------------------------------------------------------------- 共用

    /** 微博用户（User(JSONObject) 读的键），id 为 wbUserId */
    private JsonObject user(JsonObject p, Req req) {
        JsonObject o = new JsonObject();
        if (p == null) {
            return o;
        }
        o.addProperty("id", str(p, "wbUserId"));
        o.addProperty("name", str(p, "name"));
        o.addProperty("screen_name", str(p, "name"));
        o.addProperty("profile_image_url", photo(p, req));
        o.addProperty("email", str(p, "email"));
        o.addProperty("department", department(p));
        o.addProperty("jobTitle", str(p, "jobTitle"));
        o.addProperty("companyName", s.company().get("name").getAsString());
        o.addProperty("domain", s.company().get("networkId").getAsString());
        o.addProperty("partnerType", 0);
        // 所问的工作圈（请求路径里的网络号）的类型：本公司为 COMPANY，其余取 networks 里的 type
        JsonObject n = find("networks", x -> str(x, "id").equals(req.network));
        o.addProperty("defaultNetworkType", n == null ? "COMPANY" : str(n, "type"));
        return o;
    }

    private String department(JsonObject p) {
        JsonObject d = s.find("departments", "id", str(p, "departmentId"));
        return d == null ? "" : str(d, "name");
    }

    private static String photo(JsonObject p, Req req) {
        return host(req) + "/space/c/photo/load?userId=" + id(p);
    }

    private static String host(Req req) {
        return "http://127.0.0.1:" + req.port;
    }

    private static String id(JsonObject person) {
        return person == null ? "" : str(person, "id");
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long time(JsonObject o) {
        return o.has("time") ? o.get("time").getAsLong() : 0;
    }

    private static boolean has(JsonArray a, String value) {
        return a.contains(new JsonPrimitive(value));
    }

    private static double num(String v, double dflt) {
        try {
            return v.isEmpty() ? dflt : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static long num(String v, long dflt) {
        return (long) num(v, (double) dflt);
    }

    /** 逗号分隔的 id */
    private static JsonArray ids(String csv) {
        JsonArray a = new JsonArray();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                a.add(id.trim());
            }
        }
        return a;
    }

    private static String date(long t, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(t));
    }

    /** 截止时间：毫秒数，或客户端的 EEE MMM dd HH:mm:ss.SSS z yyyy；都不是时为此刻 */
    private static long parseDate(String v) {
        try {
            return new SimpleDateFormat(DATE_MS, Locale.ENGLISH).parse(v).getTime();
        } catch (java.text.ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v).getTime();
            } catch (java.text.ParseException e2) {
                return num(v, System.currentTimeMillis());
            }
        }
    }

    private JsonObject find(String array, Predicate<JsonObject> p) {
        for (JsonElement e : s.array(array)) {
            if (p.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 数组里满足条件的对象，新的在前（同一时刻后加的在前） */
    private List<JsonObject> newest(String array, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        JsonArray a = s.array(array);
        for (int i = a.size() - 1; i >= 0; i--) {
            if (p.test(a.get(i).getAsJsonObject())) {
                l.add(a.get(i).getAsJsonObject());
            }
        }
        l.sort((x, y) -> Long.compare(time(y), time(x)));
        return l;
    }

    /**
     * 一页（列表新的在前）：since_id 之前（更新的）、max_id 之后（更旧的），since_time/max_time 按 time 过滤（都不含边界），
     * 再按 cursor（已取条数）或 page（从 1 起）与 count（默认 20）取。
     */
    private static List<JsonObject> page(List<JsonObject> l, Req req) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        boolean after = req.get("max_id").isEmpty();
        long since = num(req.get("since_time"), 0L);
        long max = num(req.get("max_time"), 0L);
        for (JsonObject o : l) {
            String id = o.has("id") ? str(o, "id") : null;
            if (id != null && id.equals(req.get("since_id"))) {
                break;
            }
            if (after && (since <= 0 || time(o) > since) && (max <= 0 || time(o) < max)) {
                r.add(o);
            }
            after |= id != null && id.equals(req.get("max_id"));
        }
        int count = (int) num(req.get("count"), 20L);
        int from = req.params.containsKey("cursor") ? (int) num(req.get("cursor"), 0L) : ((int) num(req.get("page"), 1L) - 1) * count;
        from = Math.min(Math.max(from, 0), r.size());
        return r.subList(from, Math.min(from + count, r.size()));
    }
}
