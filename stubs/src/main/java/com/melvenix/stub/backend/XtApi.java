/*
 * Registers request handlers for conversation, group, contact, account, app and custom-emotion
 * paths on one shared State, keeping every record as in-memory Gson JSON. Each handler runs inside
 * synchronized(s). Handlers registered through put also resolve the caller from the request or its
 * token field, and answer errorCode 2 when neither names a person. Update times come from stamp,
 * which is strictly increasing within the process, so handlers find changes by comparing the
 * stored strings with the time a client sends back. Sending a message appends it to the group,
 * marks the sender as a reader and, when State holds a WsServer, pushes a notice to the group's
 * other online members.
 */
package com.melvenix.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.melvenix.stub.backend.Api.Handler;
import com.melvenix.stub.backend.BackendServer.Answer;
import com.melvenix.stub.backend.BackendServer.Req;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 替身后台：xt/ecLite（会话、消息、群组、通讯录）、open 与 mCloud（应用、账号、设置）的接口。
 * 群组在 State 的 groups 里：participantIds、managerIds、messages（待办消息另有 todoStatus：undo/done），stickFirst（置顶的待办会话），
 * 另有按人记下的 pushOff（关提醒）、collected（收藏）、
 * top（置顶）、formerIds（已退出）；消息记下 readBy（已读的人）、hiddenFor（为谁删掉了）与 t（进入服务器的时间）。
 * 上传的文件在 files 里，与 docrest（SnsApi）同一格式：fileId、fileName、fileExt、contentType、ownerId、threadId（群组）、
 * messageId、time、data（Base64 的原始内容）。
 */
class XtApi {

    /** 要求登录的处理器：me 是令牌对应的人 */
    interface MeHandler {
        Answer handle(Req req, JsonObject me) throws Exception;
    }

    private static final Random RANDOM = new Random();
    private static long lastMs;

    static void register(Map<String, Handler> h, final State s) {
        conversations(h, s);
        groups(h, s);
        contacts(h, s);
        account(h, s);
        apps(h, s);
        emotions(h, s);
    }

    // ---------------------------------------------------------------- 会话与消息

    private static void conversations(Map<String, Handler> h, final State s) {
        // 有变化的群组：lastUpdateTime 之后改过的、我在其中（或刚退出）的群组
        put(h, s, (req, me) -> {
            String since = req.get("lastUpdateTime");
            JsonArray list = new JsonArray();
            int unreadTotal = 0;
            for (JsonObject g : objects(s.groups())) {
                boolean member = in(g, "participantIds", id(me));
                if (member) {
                    unreadTotal += unread(g, id(me));
                }
                if ((member || (in(g, "formerIds", id(me)) && !since.isEmpty())) && changedSince(g, since)) {
                    list.add(group(s, g, id(me)));
                }
            }
            return Answer.ok(obj("updateTime", stamp(), "unreadTotal", unreadTotal, "list", list));
        }, "ecLite/convers/groupList.action");

        // 各企业是否有新消息：只有一家公司，回答我这个人员
        put(h, s, (req, me) -> {
            String since = req.get("updateTime").isEmpty() ? req.get("lastUpdateTime") : req.get("updateTime");
            boolean flag = false;
            for (JsonObject g : objects(s.groups())) {
                flag |= (in(g, "participantIds", id(me)) || in(g, "formerIds", id(me))) && changedSince(g, since);
            }
            JsonObject data = new JsonObject();
            data.add(id(me), obj("flag", flag, "addressBookLastUpdateTime", personsTime(s)));
            return Answer.ok(data);
        }, "ecLite/convers/enterpriseUnCount.action");

        // 一个群组（或与某人的单聊）在 lastUpdateTime 之后进来的消息
        put(h, s, (req, me) -> {
            JsonObject g = chat(s, req, me, false);
            if (g == null && !req.get("groupId").isEmpty()) {
                return notMember();
            }
            JsonArray list = new JsonArray();
            if (g != null) {
                for (JsonObject m : visible(g, id(me))) {
                    if (msgStamp(m).compareTo(req.get("lastUpdateTime")) > 0) {
                        list.add(message(s, m, id(me)));
                    }
                }
            }
            return Answer.ok(obj("groupId", g == null ? "" : str(g, "groupId"), "count", list.size(),
                    "unreadCount", g == null ? 0 : unread(g, id(me)), "updateTime", stamp(), "list", list));
        }, "ecLite/convers/recordTimeline.action", "ecLite/convers/public/recordTimeline.action");

        // 分页：msgId 之后（new）或之前（old，msgId 为空时取最新）的 count 条
        put(h, s, (req, me) -> {
            JsonObject g = chat(s, req, me, false);
            if (g == null && !req.get("groupId").isEmpty()) {
                return notMember();
            }
            List<JsonObject> all = g == null ? new ArrayList<JsonObject>() : visible(g, id(me));
            int count = num(req.get("count"), 20);
            int at = all.indexOf(byId(all, req.get("msgId")));
            int from;
            int to;
            boolean hasMore;
            if ("new".equals(req.get("type")) && at >= 0) {
                from = at + 1;
                to = Math.min(all.size(), from + count);
                hasMore = to < all.size();
            } else {
                to = at >= 0 ? at : all.size();
                from = Math.max(0, to - count);
                hasMore = from > 0;
            }
            JsonArray list = new JsonArray();
            for (JsonObject m : all.subList(from, to)) {
                list.add(message(s, m, id(me)));
            }
            return Answer.ok(obj("groupId", g == null ? "" : str(g, "groupId"), "count", list.size(), "hasMore", hasMore, "list", list));
        }, "ecLite/convers/messageList.action", "ecLite/convers/public/messageList.action");

        // 发消息：进群组（或与 toUserId 的单聊，没有就建一个），别的成员未读
        put(h, s, (req, me) -> {
            JsonObject g = chat(s, req, me, true);
            if (g == null) {
                return Answer.fail(1, "会话不存在", null);
            }
            JsonObject m = post(s, g, me, req, parse(req.get("param")));
            return sent(g, m);
        }, "ecLite/convers/send.action", "ecLite/convers/public/send.action");

        // 发文件、语音、图片（multipart，文件在 upload）；语音与图片客户端按位异或 0x80 后上传，这里还原
        put(h, s, (req, me) -> {
            JsonObject g = chat(s, req, me, true);
            byte[] bytes = req.files.get("upload");
            if (g == null || bytes == null) {
                return Answer.fail(1, g == null ? "会话不存在" : "没有文件", null);
            }
            int type = num(req.get("msgType"), 8);
            JsonObject file = s.addFile(id(me), type == 3 || type == 4 ? xor(bytes) : bytes, req.fileNames.get("upload"), str(g, "groupId"), "");
            JsonObject param = parse(req.get("param"));
            param = param == null ? new JsonObject() : param;
            param.add("fileId", file.get("fileId"));
            param.add("file_id", file.get("fileId")); // 文件消息的附件（MessageAttach.parseShareFile 的 picUrl，分享到工作圈用它）
            if (!param.has("name")) {
                param.add("name", file.get("fileName"));
                param.add("ext", file.get("fileExt"));
                param.addProperty("size", bytes.length);
            }
            JsonObject m = post(s, g, me, req, param);
            m.add("fileId", file.get("fileId"));
            file.add("messageId", m.get("msgId"));
            return sent(g, m);
        }, "ecLite/convers/sendFile.action", "ecLite/convers/public/sendFile.action");

        // 转发已在服务器上的图片或文件：新消息引用原消息（mgsIds）的文件
        put(h, s, (req, me) -> {
            JsonObject g = chat(s, req, me, true);
            JsonObject src = findMessage(s, me, req.get("mgsIds"));
            if (g == null || src == null) {
                return Answer.fail(1, "消息不存在", null);
            }
            JsonObject param = parse(req.get("param"));
            JsonObject m = post(s, g, me, req, param != null ? param : src.has("param") ? src.getAsJsonObject("param") : null);
            if (src.has("fileId")) {
                m.add("fileId", src.get("fileId"));
            }
            return sent(g, m);
        }, "ecLite/convers/forwardingMsg.action");

        // 语音与文件：原始内容按位异或 0x80 后回给客户端（MessageUtils.deCrypt 再异或回来）
        put(h, s, (req, me) -> {
            JsonObject f = fileOf(s, findMessage(s, me, req.get("msgId")));
            return f == null ? Answer.status(404, "no such file") : Answer.bytes(xor(content(f)), "application/octet-stream");
        }, "ecLite/convers/getFile.action", "ecLite/convers/public/getFile.action");

        // 聊天图片：原图
        put(h, s, (req, me) -> {
            JsonObject f = fileOf(s, findMessage(s, me, req.get("msgId")));
            return f == null ? Answer.status(404, "no such image") : Answer.bytes(content(f), str(f, "contentType"));
        }, "ecLite/convers/httpGetImage.action", "ecLite/convers/public/httpGetImage.action",
                "ecLite/convers/public/getImage.action");

        // 我被移出（或自己退出）的群组，客户端据此删掉本地会话
        put(h, s, (req, me) -> {
            JsonArray ids = new JsonArray();
            for (JsonObject g : objects(s.groups())) {
                if (in(g, "formerIds", id(me)) && changedSince(g, req.get("lastUpdateTime"))) {
                    ids.add(g.get("groupId"));
                }
            }
            return Answer.ok(obj("groupIds", ids, "updateTime", stamp()));
        }, "ecLite/convers/exitGroups.action");

        // 删掉一条消息（只对我）
        put(h, s, (req, me) -> {
            JsonObject g = member(s, req, me);
            JsonObject m = g == null ? null : byId(visible(g, id(me)), req.get("msgId"));
            if (m == null) {
                return Answer.fail(1, "消息不存在", null);
            }
            mark(m, "hiddenFor", id(me), true);
            touch(g);
            return Answer.ok(null);
        }, "ecLite/convers/delMessage.action");

        // 清空聊天记录（只对我：全部消息记入 hiddenFor）与全部标为已读（记入 readBy）
        markAll(h, s, "ecLite/convers/delGroupRecord.action", "hiddenFor");
        markAll(h, s, "ecLite/convers/updateState.action", "readBy");

        // 搜索聊天记录（文字）与文件：我所在群组里内容或文件名含 word 的消息（highlight 为以 <em> 标出关键字的内容），page 从 1 起，每页 count 条
        for (final String kind : new String[]{"text", "file"}) {
            put(h, s, (req, me) -> {
                String word = req.get("word");
                List<JsonObject> hits = new ArrayList<JsonObject>();
                for (JsonObject g : objects(s.groups())) {
                    if (!in(g, "participantIds", id(me))) {
                        continue;
                    }
                    for (JsonObject m : visible(g, id(me))) {
                        String text = kind.equals("text") ? (num(str(m, "msgType"), 0) == 2 ? str(m, "content") : "")
                                : (m.has("fileId") ? str(m.getAsJsonObject("param"), "name") : "");
                        if (!word.isEmpty() && text.contains(word)) {
                            hits.add(obj("group", group(s, g, id(me)), "message", message(s, m, id(me)), "highlight", strings(text.replace(word, "<em>" + word + "</em>"))));
                        }
                    }
                }
                return page(req, hits);
            }, "ecLite/convers/" + kind + "/search.action");
        }
    }

    // ---------------------------------------------------------------- 群组

    private static void groups(Map<String, Handler> h, final State s) {
        // 建群：成员为我和 userIds；只有一个人且没给群名时就是与他的单聊
        put(h, s, (req, me) -> {
            JsonArray users = ids(req, "userIds");
            users.remove(new JsonPrimitive(id(me)));
            if (users.size() == 0) {
                return Answer.fail(1, "请选择成员", null);
            }
            JsonObject g;
            if (users.size() == 1 && req.get("groupName").isEmpty()) {
                g = single(s, me, users.get(0).getAsString(), true);
            } else {
                StringBuilder names = new StringBuilder(str(me, "name"));
                JsonArray all = strings(id(me));
                for (JsonElement u : users) {
                    JsonObject p = s.person(u.getAsString());
                    if (p != null) {
                        names.append("、").append(str(p, "name"));
                        all.add(id(p));
                    }
                }
                g = newGroup(s, req.get("groupName").isEmpty() ? names.toString() : req.get("groupName"), 2, all);
                arr(g, "managerIds").add(id(me));
            }
            return Answer.ok(group(s, g, id(me)));
        }, "ecLite/convers/createGroup.action");

        // 加人：成为参与者
        put(h, s, (req, me) -> {
            JsonObject g = member(s, req, me);
            if (g == null) {
                return notMember();
            }
            for (JsonElement u : ids(req, "userIds")) {
                if (s.person(u.getAsString()) != null) {
                    mark(g, "participantIds", u.getAsString(), true);
                    mark(g, "formerIds", u.getAsString(), false);
                }
            }
            touch(g);
            return Answer.ok(group(s, g, id(me)));
        }, "ecLite/convers/addGroupUser.action");

        // 移除成员或自己退出；移除别人要是管理员；管理员走光时由剩下的第一个人接任
        put(h, s, (req, me) -> {
            JsonObject g = member(s, req, me);
            if (g == null) {
                return notMember();
            }
            JsonArray users = ids(req, "userId");
            if (!(users.size() == 1 && users.get(0).getAsString().equals(id(me))) && !in(g, "managerIds", id(me))) {
                return Answer.fail(1, "只有管理员可以移除成员", null);
            }
            for (JsonElement u : users) {
                mark(g, "participantIds", u.getAsString(), false);
                mark(g, "managerIds", u.getAsString(), false);
                mark(g, "formerIds", u.getAsString(), true);
            }
            if (arr(g, "managerIds").size() == 0 && arr(g, "participantIds").size() > 0 && num(str(g, "type"), 2) == 2) {
                arr(g, "managerIds").add(arr(g, "participantIds").get(0));
            }
            touch(g);
            return Answer.ok(null);
        }, "ecLite/convers/delGroupUser.action");

        put(h, s, (req, me) -> {
            JsonObject g = member(s, req, me);
            if (g == null || req.get("groupName").trim().isEmpty()) {
                return g == null ? notMember() : Answer.fail(1, "群组名称不能为空", null);
            }
            g.addProperty("groupName", req.get("groupName").trim());
            touch(g);
            return Answer.ok(null);
        }, "ecLite/convers/updateGroupName.action");

        // 我的开关：提醒（关时记在 pushOff）、收藏、置顶；status 1 开 0 关
        toggle(h, s, "ecLite/convers/togglePush.action", "pushOff", true);
        toggle(h, s, "ecLite/convers/toggleCollect.action", "collected", false);
        toggle(h, s, "ecLite/convers/toggleGroupTop.action", "top", false);

        // 转让管理员
        put(h, s, (req, me) -> {
            JsonObject g = member(s, req, me);
            String to = req.get("managerId");
            if (g == null || !in(g, "managerIds", id(me)) || !in(g, "participantIds", to)) {
                return Answer.fail(1, "只有管理员可以转让给群成员", null);
            }
            g.add("managerIds", strings(to));
            touch(g);
            return Answer.ok(obj("groupId", str(g, "groupId"), "managerIds", g.get("managerIds")));
        }, "ecLite/convers/transferManager");

        put(h, s, (req, me) -> {
            JsonObject g = member(s, req, me);
            return g == null ? notMember() : Answer.ok(group(s, g, id(me)));
        }, "ecLite/convers/groupInfo.action");

        // 语音会议：开（status 1）或关（0）；我已在别的群的会议里时回 101 与那个会议
        put(h, s, (req, me) -> {
            JsonObject g = member(s, req, me);
            if (g == null) {
                return notMember();
            }
            boolean open = num(req.get("status"), 1) == 1;
            for (JsonObject other : objects(s.groups())) {
                JsonObject mc = mcall(other);
                if (open && other != g && num(str(mc, "status"), 0) == 1 && in(mc, "persons", id(me))) {
                    return Answer.fail(101, "你正在另一个语音会议中", obj("groupId", str(other, "groupId"), "channelId", str(mc, "channelId")));
                }
            }
            JsonObject mc = mcall(g);
            if (!open || num(str(mc, "status"), 0) != 1) {
                // 新开的会议由服务器分配频道号（客户端打开时传的是空的）
                String channel = open && req.get("channelId").isEmpty() ? s.nextId("ch" + str(g, "groupId") + "-") : req.get("channelId");
                mc = obj("status", open ? 1 : 0, "channelId", channel, "mcallCreator", id(me),
                        "mcallStartTime", open ? System.currentTimeMillis() : 0, "micDisable", num(req.get("micDisable"), 0),
                        "persons", new JsonArray());
                g.add("mcall", mc);
                touch(g);
            }
            return Answer.ok(obj("groupId", str(g, "groupId"), "status", mc.get("status"), "mcallStartTime", mc.get("mcallStartTime"),
                    "channelId", mc.get("channelId"), "mcallCreator", mc.get("mcallCreator"), "micDisable", mc.get("micDisable")));
        }, "ecLite/convers/mcall.action");

        // 会议里的人：加入（回一个由人员位置算出的 uid）、退出、列出
        put(h, s, (req, me) -> {
            JsonObject mc = mcall(member(s, req, me));
            if (num(str(mc, "status"), 0) != 1) {
                return Answer.fail(1, "会议已结束", null);
            }
            mark(mc, "persons", id(me), true);
            return Answer.ok(obj("uid", 1000 + objects(s.persons()).indexOf(me)));
        }, "openaccess/contacts/joinSession");
        put(h, s, (req, me) -> {
            mark(mcall(member(s, req, me)), "persons", id(me), false);
            return Answer.ok(null);
        }, "openaccess/contacts/quitSession");
        put(h, s, (req, me) -> {
            JsonArray persons = arr(mcall(member(s, req, me)), "persons");
            return Answer.ok(obj("onlineCount", persons.size(), "personInfo", persons));
        }, "openaccess/contacts/getSessionPersons");

        // 按人员ID取人员（ids 为 JSON 数组）：部门、职务与联系方式（手机 P、邮箱 E）
        put(h, s, (req, me) -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : JsonParser.parseString(req.get("ids").isEmpty() ? "[]" : req.get("ids")).getAsJsonArray()) {
                JsonObject p = s.person(id.getAsString());
                if (p != null) {
                    JsonObject info = person(s, p);
                    info.addProperty("email", str(p, "email"));
                    JsonArray contact = new JsonArray();
                    contact.add(obj("name", "常用手机", "type", "P", "value", str(p, "account")));
                    contact.add(obj("name", "工作邮箱", "type", "E", "value", str(p, "email")));
                    info.add("contact", contact);
                    list.add(info);
                }
            }
            return Answer.ok(list);
        }, "openaccess/contacts/getPersonsCasvirByIds");
    }

    /** 把群组里每条消息对我记入 list（已读、删掉） */
    private static void markAll(Map<String, Handler> h, final State s, String path, final String list) {
        put(h, s, (req, me) -> {
            JsonObject g = member(s, req, me);
            if (g == null) {
                return notMember();
            }
            for (JsonObject m : objects(arr(g, "messages"))) {
                mark(m, list, id(me), true);
            }
            touch(g);
            return Answer.ok(null);
        }, path);
    }

    /** 我对群组的开关：status 1 开、0 关；offList 时数组里记的是关了的人 */
    private static void toggle(Map<String, Handler> h, final State s, String path, final String list, final boolean offList) {
        put(h, s, (req, me) -> {
            JsonObject g = member(s, req, me);
            if (g == null) {
                return notMember();
            }
            mark(g, list, id(me), (num(req.get("status"), 1) == 1) != offList);
            touch(g);
            return Answer.ok(null);
        }, path);
    }

    // ---------------------------------------------------------------- 通讯录与公共号

    private static void contacts(Map<String, Handler> h, final State s) {
        // 组织架构：orgId 为空时是根部门；下级部门带人数，本部门的人
        put(h, s, (req, me) -> orgTree(s, req, "person"), "ecLite/convers/orgTreeInfo.action");
        put(h, s, (req, me) -> orgTree(s, req, "personInfos"), "ecLite/convers/networkOrgTreeInfo.action");

        // 搜人：姓名、拼音、手机、邮箱含 word 的人，从 begin 起
        put(h, s, (req, me) -> {
            String word = req.get("word").toLowerCase();
            List<JsonObject> hits = new ArrayList<JsonObject>();
            for (JsonObject p : objects(s.persons())) {
                String text = (str(p, "name") + " " + str(p, "pinyin") + " " + str(p, "account") + " " + str(p, "email")).toLowerCase();
                if (!word.isEmpty() && text.contains(word)) {
                    // 已激活（status 带 2，待激活的是 1）
                    JsonObject o = person(s, p, me);
                    o.addProperty("hasOpened", (o.get("status").getAsInt() & 2) != 0);
                    hits.add(o);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject p : hits.subList(Math.min(hits.size(), num(req.get("begin"), 0)), hits.size())) {
                list.add(p);
            }
            return Answer.ok(obj("list", list));
        }, "ecLite/convers/searchPerson.action");

        // 联系人索引：通讯录在 lastUpdateTime 之后变过就回全部人员
        put(h, s, (req, me) -> {
            JsonArray list = new JsonArray();
            if (personsTime(s).compareTo(req.get("lastUpdateTime")) > 0) {
                for (JsonObject p : objects(s.persons())) {
                    list.add(person(s, p, me));
                }
            }
            return Answer.ok(obj("updateTime", personsTime(s), "list", list));
        }, "ecLite/personIndex.action");

        // 关注（收藏）同事：与通讯簿的收藏同记在 addressbookFavs 里，人员数据里读回
        put(h, s, (req, me) -> {
            JsonObject p = s.person(req.get("personId"));
            if (p == null) {
                return Answer.fail(1, "人员不存在", null);
            }
            s.favorite(id(me), id(p), true);
            touchPersons(s);
            return Answer.ok(null);
        }, "ecLite/convers/favorite.action");

        // 按企业号取企业名（待处理的邀请）
        anyone(h, s, req -> str(s.company(), "eid").equals(req.get("eid"))
                ? Answer.ok(obj("companyName", str(s.company(), "name"))) : Answer.fail(1, "企业不存在", null), "openaccess/newrest/getCompanyNameByEid");

        // 全部部门（选部门邀请时用）：开放平台的纯 JSON 请求不带 openToken，按企业号 eid 认公司
        anyone(h, s, req -> {
            if (!str(s.company(), "eid").equals(req.get("eid"))) {
                return Answer.fail(1, "企业不存在", null);
            }
            JsonArray list = new JsonArray();
            for (JsonObject d : objects(s.array("departments"))) {
                list.add(obj("id", str(d, "id"), "name", str(d, "name"), "parentId", str(d, "parentId"), "personCount", headCount(s, d)));
            }
            return Answer.ok(list);
        }, "openaccess/contacts/getDepartments");

        // 按手机号邀请：还不在公司里的号码成为待激活的人员（status 1），放在所选部门或根部门；同样按 eid 认公司
        anyone(h, s, req -> {
            JsonObject me = Api.me(s, req);
            if (!str(s.company(), "eid").equals(req.get("eid"))) {
                return Answer.fail(1, "企业不存在", null);
            }
            // invite 是数组，或数组的 JSON 文本；号码在 mobile（通讯录邀请）或 phone（手输号码，可带部门 orgId）
            JsonElement raw = req.json == null ? null : req.json.get("invite");
            JsonArray invites = raw instanceof JsonArray ? raw.getAsJsonArray()
                    : raw != null && raw.isJsonPrimitive() ? JsonParser.parseString(raw.getAsString()).getAsJsonArray() : new JsonArray();
            if (invites.size() == 0) {
                return Answer.fail(1, "还没有添加邀请手机号码", null);
            }
            for (JsonObject i : objects(invites)) {
                String mobile = i.has("mobile") ? str(i, "mobile") : str(i, "phone");
                if (s.personByAccount(mobile) == null) {
                    String pid = s.nextId("p");
                    s.persons().add(obj("id", pid, "openId", "open-" + pid, "wbUserId", "u-" + pid, "name", str(i, "name"),
                            "account", mobile, "password", "", "email", "", "departmentId", i.has("orgId") ? str(i, "orgId") : root(s), "jobTitle", "",
                            "gender", "0", "status", 1, "invitedBy", me == null ? "" : id(me)));
                }
            }
            touchPersons(s);
            return Answer.ok(null);
        }, "openaccess/person/mobileinvite");

        // 管理员判断（method=isadmin，data 为布尔值），其余 method 回公司参数
        put(h, s, (req, me) -> Answer.ok("isadmin".equals(req.get("method"))
                ? new JsonPrimitive(in(s.company(), "adminIds", id(me))) : s.company().get("params")), "openaccess/getAdminValue");

        // 拍照签到通知的上级：人员（userId 为微博号）的 headId；设置时 userId 为上级的微博号
        anyone(h, s, req -> {
            JsonObject head = s.person(str(s.person(req.get("userId")), "headId"));
            return Answer.ok(head == null ? null : obj("id", id(head), "name", str(head, "name"), "oId", str(head, "openId"),
                    "wbUserId", str(head, "wbUserId"), "jobTitle", str(head, "jobTitle")));
        }, "openaccess/user/getHeaderByNetworkAndUserId");
        put(h, s, (req, me) -> {
            JsonObject p = s.person(req.get("operateUserId"));
            JsonObject head = s.person(req.get("userId").split(",")[0]);
            if (p == null || head == null) {
                return Answer.fail(1, "人员不存在", null);
            }
            p.addProperty("headId", id(head));
            return Answer.ok(null);
        }, "openaccess/user/setHeader");

        // 公共号：可订阅的全部公共号（subscribe 标出我是否已关注）、一个公共号的资料、关注与取消（data 1 关注，0 取消）
        put(h, s, (req, me) -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : objects(s.array("publicAccounts"))) {
                list.add(publicAccount(a, me));
            }
            return Answer.ok(list);
        }, "ecLite/convers/pubacct/publicAccountList.action");
        put(h, s, (req, me) -> {
            JsonObject a = s.find("publicAccounts", "id", req.get("id"));
            return a == null ? Answer.fail(1, "公共号不存在", null) : Answer.ok(publicAccount(a, me));
        }, "ecLite/convers/pubacct/publicAccountInfo.action");
        put(h, s, (req, me) -> {
            JsonObject a = s.find("publicAccounts", "id", req.get("id"));
            if (a == null || (!a.get("canUnsubscribe").getAsBoolean() && num(req.get("data"), 1) == 0)) {
                return Answer.fail(1, a == null ? "公共号不存在" : "该公共号不能取消关注", null);
            }
            mark(a, "subscriberIds", id(me), num(req.get("data"), 1) == 1);
            return Answer.ok(null);
        }, "ecLite/convers/pubacct/subscribe.action");
        // 公共号管理员看到的会话：该公共号与各关注者的会话中 lastUpdateTime 之后变过的
        put(h, s, (req, me) -> {
            JsonObject a = s.find("publicAccounts", "id", req.get("publicId"));
            if (a == null || !in(a, "managerIds", id(me))) {
                return Answer.fail(1, "你不是该公共号的管理员", null);
            }
            JsonArray list = new JsonArray();
            int unreadTotal = 0;
            for (JsonObject g : objects(s.groups())) {
                if (str(g, "publicId").equals(id(a))) {
                    unreadTotal += unread(g, id(me));
                    if (changedSince(g, req.get("lastUpdateTime"))) {
                        list.add(group(s, g, id(me)));
                    }
                }
            }
            return Answer.ok(obj("updateTime", stamp(), "unreadTotal", unreadTotal, "count", list.size(), "list", list));
        }, "ecLite/convers/public/groupList.action");
        put(h, s, (req, me) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : ids(req, "ids")) {
                JsonObject a = s.find("publicAccounts", "id", e.getAsString());
                if (a != null) {
                    list.add(publicAccount(a, me));
                }
            }
            return Answer.ok(obj("list", list));
        }, "ecLite/convers/pubacct/publicAccountsInfo.action");
        // 打开公共号菜单里的轻应用前取的签名：一次性随机数、时间与我的令牌
        put(h, s, (req, me) -> Answer.ok(obj("nonce", Long.toHexString(RANDOM.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis()),
                "opentoken", State.openToken(me))), "openauth/getpubacctoken");

        // 待办消息（TodoMsgStatusUtil）：sourceMsgId 那条消息 readStatus=true 时记为我已读，todoStatus=true 时待办状态为 done
        put(h, s, (req, me) -> {
            JsonObject m = findMessage(s, me, req.get("sourceMsgId"));
            if (m == null) {
                return Answer.fail(1, "消息不存在", null);
            }
            if (Boolean.parseBoolean(req.get("readStatus"))) {
                mark(m, "readBy", id(me), true);
            }
            if (Boolean.parseBoolean(req.get("todoStatus"))) {
                m.addProperty("todoStatus", "done");
            }
            return Answer.ok(null);
        }, "pubacc/msg/changeOtherMsg", "pubacc/msg/changePubMsg");

        // 扫公共号二维码：ticket 即公共号 id（二维码内容 http://<主机>/pubacc/qrcode?ticket=<id>）；裸 JSON {success, pid, msg}
        anyone(h, s, req -> Answer.raw(s.find("publicAccounts", "id", req.get("ticket")) == null ? obj("success", false, "msg", "二维码已失效")
                : obj("success", true, "pid", req.get("ticket"))), "pubacc/pubqrcode");

        // 搜公共号：名称或简介含 word 的
        put(h, s, (req, me) -> {
            List<JsonObject> hits = new ArrayList<JsonObject>();
            for (JsonObject a : objects(s.array("publicAccounts"))) {
                if (!req.get("word").isEmpty() && (str(a, "name") + str(a, "note")).contains(req.get("word"))) {
                    hits.add(obj("group", obj("groupId", str(a, "id"), "groupName", str(a, "name"), "groupType", 4,
                            "status", in(a, "subscriberIds", id(me)) ? 3 : 1), "highlight", strings(req.get("word"))));
                }
            }
            return page(req, hits);
        }, "ecLite/convers/pubacct/search.action");
    }

    private static Answer company(State s, Req req, String key) {
        return str(s.company(), "eid").equals(req.get("eid")) ? Answer.ok(s.company().get(key)) : Answer.fail(1, "企业不存在", null);
    }

    private static Answer orgTree(State s, Req req, String personKey) {
        JsonObject d = req.get("orgId").isEmpty() ? s.find("departments", "id", root(s)) : s.find("departments", "id", req.get("orgId"));
        if (d == null) {
            return Answer.fail(1, "部门不存在", null);
        }
        JsonArray children = new JsonArray();
        for (JsonObject c : objects(s.array("departments"))) {
            if (str(c, "parentId").equals(str(d, "id"))) {
                children.add(obj("id", str(c, "id"), "name", str(c, "name"), "personCount", String.valueOf(headCount(s, c))));
            }
        }
        JsonArray persons = new JsonArray();
        for (JsonObject p : objects(s.persons())) {
            if (str(p, "departmentId").equals(str(d, "id"))) {
                persons.add(person(s, p));
            }
        }
        JsonObject parent = s.find("departments", "id", str(d, "parentId"));
        return Answer.ok(obj("id", str(d, "id"), "name", str(d, "name"), "parentId", str(d, "parentId"),
                "parentName", parent == null ? "" : str(parent, "name"), "children", children, personKey, persons));
    }

    /** 部门及其下级部门里的人数 */
    private static int headCount(State s, JsonObject d) {
        int n = 0;
        for (JsonObject p : objects(s.persons())) {
            n += str(p, "departmentId").equals(str(d, "id")) ? 1 : 0;
        }
        for (JsonObject c : objects(s.array("departments"))) {
            n += str(c, "parentId").equals(str(d, "id")) ? headCount(s, c) : 0;
        }
        return n;
    }

    private static String root(State s) {
        return str(s.find("departments", "parentId", ""), "id");
    }

    /** 公共号按人员的格式给出（PersonDetail.parse）：status 11 = 有效、已开通、公共号 */
    private static JsonObject publicAccount(JsonObject a, JsonObject me) {
        return obj("id", str(a, "id"), "name", str(a, "name"), "note", str(a, "note"), "photoUrl", "", "status", 11,
                "subscribe", in(a, "subscriberIds", id(me)), "canUnsubscribe", a.get("canUnsubscribe"), "reply", true,
                "remind", true, "manager", in(a, "managerIds", id(me)), "menu", a.has("menu") ? a.get("menu") : new JsonArray());
    }

    // ---------------------------------------------------------------- 账号、推送与设置

    private static void account(Map<String, Handler> h, final State s) {
        // 短信验证码：没有短信通道，验证码写到控制台，也按客户端读的 code 回去
        anyone(h, s, req -> smsCode(s, req.get("phone")), "openaccess/user/getcode");
        // 开放平台的纯 JSON 请求不带 openToken：按请求里的 openId 认人
        anyone(h, s, req -> {
            JsonObject me = s.find("persons", "openId", req.get("openId"));
            JsonObject other = s.personByAccount(req.get("phone"));
            return me == null ? Answer.fail(1, "用户不存在", null)
                    : other != null && other != me ? Answer.fail(1, "该手机号已被其他账号使用", null) : smsCode(s, req.get("phone"));
        }, "openaccess/user/phonebind/fetchcode");

        // 激活手机号：验证码对就回这个号码对应的人
        anyone(h, s, req -> {
            if (!codeOk(s, req.get("phone"), req.get("checkCode"), false)) {
                return Answer.fail(1, "验证码错误", null);
            }
            JsonObject p = s.personByAccount(req.get("phone"));
            return Answer.ok(obj("openId", p == null ? "" : str(p, "openId")));
        }, "openaccess/user/phoneactive");

        // 用验证码重设密码
        anyone(h, s, req -> {
            String phone = req.get("phone");
            JsonObject p = s.personByAccount(phone);
            String pwd = plain(phone, req.get("password"));
            if (!codeOk(s, phone, req.get("checkCode"), true)) {
                return Answer.fail(1, "验证码错误", null);
            }
            if (p == null || pwd.isEmpty() || !pwd.equals(plain(phone, req.get("passwordack")))) {
                return Answer.fail(1, p == null ? "该手机号尚未注册" : "两次输入的密码不一致", null);
            }
            p.addProperty("password", pwd);
            p.addProperty("status", 3);
            JsonArray companys = new JsonArray();
            companys.add(obj("id", str(s.company(), "eid"), "name", str(s.company(), "name")));
            return Answer.ok(obj("openId", str(p, "openId"), "companys", companys));
        }, "openaccess/user/phonechangepwd");

        // 密码规则（公司参数）
        anyone(h, s, req -> Answer.ok(s.company().get("passwordRule")), "openaccess/user/getpwdsetting");

        // 用旧密码改密码（两者都由账号加密）：请求带着账号与旧密码，按它们认人
        anyone(h, s, req -> {
            String account = req.get("account");
            JsonObject me = s.personByAccount(account);
            if (me == null || !str(me, "password").equals(plain(account, req.get("oldPassword")))) {
                return Answer.fail(1, "原密码错误", null);
            }
            String pwd = plain(account, req.get("newPassword"));
            if (!pwd.matches(str(s.company().getAsJsonObject("passwordRule"), "complexPwdRegex"))) {
                return Answer.fail(1, str(s.company().getAsJsonObject("passwordRule"), "complexPwdMsg"), null);
            }
            me.addProperty("password", pwd);
            return Answer.ok(null);
        }, "openaccess/newrest/changePasswordWithOldPassword");

        // 换绑手机：验证码对就把账号改成新号码
        put(h, s, (req, me) -> {
            if (!codeOk(s, req.get("phone"), req.get("checkCode"), true)) {
                return Answer.fail(1, "验证码错误", null);
            }
            me.addProperty("account", req.get("phone"));
            touchPersons(s);
            return Answer.ok(null);
        }, "openaccess/user/phoneupdate/updatePhoneAccount");

        // 绑定邮箱：用登录密码确认
        put(h, s, (req, me) -> {
            if (!str(me, "password").equals(plain(req.get("email"), req.get("password")))) {
                return Answer.fail(1, "密码错误", null);
            }
            me.addProperty("email", req.get("email"));
            touchPersons(s);
            return Answer.ok(null);
        }, "openaccess/user/emailbind/verify");

        // 免打扰：读与改（enable 1 开，from/to 为 HH:mm）
        put(h, s, (req, me) -> Answer.ok(disturb(me)), "xuntong/ecLite/convers/getDoNotDisturb");
        put(h, s, (req, me) -> {
            if (!req.get("from").matches("\\d{2}:\\d{2}") || !req.get("to").matches("\\d{2}:\\d{2}")) {
                return Answer.fail(1, "时间格式不对", null);
            }
            me.add("disturb", obj("enable", num(req.get("enable"), 0), "from", req.get("from"), "to", req.get("to")));
            return Answer.ok(disturb(me));
        }, "xuntong/ecLite/convers/updateDoNotDisturb");

        // 推送通道：按手机系统选（MIUI 小米、EMUI 华为，其余小米），设备令牌记在人员上
        put(h, s, (req, me) -> Answer.ok(new JsonPrimitive(pushType(req.get("phoneModel")))), "getPushType.action");
        put(h, s, (req, me) -> {
            JsonArray tokens = arr(me, "deviceTokens");
            removeWhere(tokens, "deviceId", req.get("deviceId"));
            tokens.add(obj("deviceId", req.get("deviceId"), "deviceToken", req.get("deviceToken"), "deviceTokenType", req.get("deviceTokenType")));
            return Answer.ok(obj("recommend", pushType(req.get("phoneModel")), "receivedTokenType", req.get("deviceTokenType")));
        }, "registerAndroidDeviceToken.action");
        put(h, s, (req, me) -> {
            removeWhere(arr(me, "deviceTokens"), "deviceToken", req.get("deviceToken"));
            return Answer.ok(null);
        }, "removeDeviceToken.action");

        // 退出登录：不再给这台设备推送
        put(h, s, (req, me) -> {
            me.add("deviceTokens", new JsonArray());
            return Answer.ok(null);
        }, "logout.action");

        // 企业的应用配置与公司参数（mCloud）：开放平台的请求不带 openToken，同样按企业号 eid 认公司
        anyone(h, s, req -> company(s, req, "appConfig"), "openaccess/getAppConfig");
        anyone(h, s, req -> company(s, req, "params"), "openadmin/getParam");
    }

    private static Answer smsCode(State s, String phone) {
        if (!phone.matches("1\\d{10}")) {
            return Answer.fail(1, "手机号码格式不对", null);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject entry = s.find("smsCodes", "phone", phone);
        if (entry == null) {
            entry = obj("phone", phone);
            s.array("smsCodes").add(entry);
        }
        entry.addProperty("code", code);
        System.out.println("短信验证码 " + phone + ": " + code);
        return Answer.ok(obj("code", code, "token", s.nextId("sms")));
    }

    /** 验证码对不对；consume 时对了就作废（激活手机号之后还要用同一验证码设密码）。客户端可能加密了验证码：以手机号为密钥 */
    private static boolean codeOk(State s, String phone, String checkCode, boolean consume) {
        JsonObject entry = s.find("smsCodes", "phone", phone);
        if (entry == null || !str(entry, "code").equals(plain(phone, checkCode))) {
            return false;
        }
        if (consume) {
            s.array("smsCodes").remove(entry);
        }
        return true;
    }

    /** ShellUtils.encodeLoginInfo 加密过的值解回来；没加密的原样 */
    private static String plain(String key, String value) {
        String p = Api.decodePassword(key, value);
        return p == null ? value : p;
    }

    private static JsonObject disturb(JsonObject me) {
        return me.has("disturb") ? me.getAsJsonObject("disturb") : obj("enable", 0, "from", "22:00", "to", "08:00");
    }

    private static String pushType(String phoneModel) {
        return phoneModel.startsWith("EMUI") ? "HuaWei" : "xiaomi";
    }

    // ---------------------------------------------------------------- 应用

    private static void apps(Map<String, Handler> h, final State s) {
        // 默认轻应用：标了 default 的
        put(h, s, (req, me) -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : objects(s.array("apps"))) {
                if (a.has("default") && a.get("default").getAsBoolean()) {
                    list.add(app(a));
                }
            }
            return Answer.ok(obj("total", list.size(), "end", true, "list", list));
        }, "defaultLightApp.action");

        // 我添加的应用
        put(h, s, (req, me) -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : arr(me, "appIds")) {
                JsonObject a = s.find("apps", "appId", id.getAsString());
                if (a != null) {
                    list.add(app(a));
                }
            }
            return Answer.ok(list);
        }, "queryUserAppList.action");

        // 应用中心：全部应用，已添加的标 deleted=false；分类取自应用的 category
        put(h, s, (req, me) -> {
            JsonArray list = new JsonArray();
            JsonArray types = new JsonArray();
            List<String> seen = new ArrayList<String>();
            for (JsonObject a : objects(s.array("apps"))) {
                list.add(app(a));
                String c = str(a, "category");
                if (!c.isEmpty() && !seen.contains(c)) {
                    seen.add(c);
                    types.add(obj("id", seen.size(), "appName", c, "appId", seen.size()));
                }
            }
            return Answer.ok(obj("total", list.size(), "end", true, "list", list, "sortedTypes", types));
        }, "appRecommendXT2.action");

        put(h, s, (req, me) -> {
            for (String id : req.get("appIds").split(",")) {
                if (s.find("apps", "appId", id.trim()) == null) {
                    return Answer.fail(1, "应用不存在", null);
                }
                mark(me, "appIds", id.trim(), true);
            }
            return Answer.ok(null);
        }, "addAppToUser.action");

        // 云应用：不在应用表里就先登记
        put(h, s, (req, me) -> {
            if (s.find("apps", "appId", req.get("appId")) == null) {
                s.array("apps").add(obj("appId", req.get("appId"), "appName", req.get("appName"), "appType", 2,
                        "url", req.get("appAdress"), "appLogo", req.get("appIcoUri"), "appDesc", ""));
            }
            mark(me, "appIds", req.get("appId"), true);
            return Answer.ok(null);
        }, "addYunAppToUser.action");

        put(h, s, (req, me) -> {
            for (String id : req.get("appIds").split(",")) {
                mark(me, "appIds", id.trim(), false);
            }
            return Answer.ok(null);
        }, "delAppFromUser.action");

        // 应用中心按名称或简介搜索
        put(h, s, (req, me) -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : objects(s.array("apps"))) {
                if (str(a, "appName").contains(req.get("key")) || str(a, "appDesc").contains(req.get("key"))) {
                    list.add(app(a));
                }
            }
            return Answer.ok(obj("total", list.size(), "end", true, "list", list));
        }, "appSearch.action");

        // 网页版扫码登录：网页二维码 http://<主机>/xuntong/qrlogin.do?qrid=<会话>；type 1 扫到、type 2 确认登录，记在 webLogins
        h.put("xuntong/qrlogin.do", req -> {
            synchronized (s) {
                JsonObject me = Api.me(s, req);
                if (me == null || req.get("qrid").isEmpty()) {
                    return Answer.status(me == null ? 401 : 400, "invalid login");
                }
                JsonObject l = s.find("webLogins", "qrid", req.get("qrid"));
                if (l == null) {
                    l = obj("qrid", req.get("qrid"));
                    s.array("webLogins").add(l);
                }
                l.addProperty("userId", id(me));
                l.addProperty("status", "2".equals(req.get("type")) ? "confirmed" : "scanned");
                return Answer.raw(l);
            }
        });

        // 轻应用地址：应用的 url 加上 urlParam 的查询参数（urlParam 是完整地址时，如扫到的轻应用码，取它的查询串），参数值按 UTF-8 编码
        put(h, s, (req, me) -> {
            JsonObject a = s.find("apps", "appId", req.get("appid"));
            if (a == null) {
                return Answer.fail(1, "应用不存在", null);
            }
            String url = str(a, "url");
            String query = req.get("urlParam").matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")
                    ? req.get("urlParam").replaceFirst("^[^?#]*\\??", "").replaceFirst("#.*", "") : req.get("urlParam");
            for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                url += (url.contains("?") ? "&" : "?") + kv[0]
                        + (kv.length > 1 ? "=" + URLEncoder.encode(BackendServer.decode(kv[1]), "UTF-8") : "");
            }
            return Answer.ok(obj("url", url, "name", str(a, "appName"), "titleBgColor", "", "titlePbColor", ""));
        }, "getLightAppURL.action");
    }

    private static JsonObject app(JsonObject a) {
        JsonArray classes = new JsonArray();
        if (!str(a, "category").isEmpty()) {
            classes.add(str(a, "category"));
        }
        return obj("appId", str(a, "appId"), "appName", str(a, "appName"), "appType", a.get("appType"), "appDesc", str(a, "appDesc"),
                "appLogo", str(a, "appLogo"), "webURL", str(a, "url"), "downloadURL", "", "appClientSchema", "",
                "appClientVersion", "", "packageName", "", "pid", "", "appClientId", 0, "appStatus", 1, "deleted", false,
                "appClasses", classes);
    }

    // ---------------------------------------------------------------- 自定义表情

    /** 按人记在 emotions 里：ownerId、fileId（先行上传到 multipart/upload.json 的文件）、fileName、time；都回答我的全部表情 */
    private static void emotions(Map<String, Handler> h, final State s) {
        put(h, s, (req, me) -> {
            JsonObject f = s.find("files", "fileId", req.get("fileId"));
            if (f == null || !id(me).equals(str(f, "ownerId"))) {
                return Answer.fail(1, "文件不存在", null);
            }
            s.array("emotions").add(obj("ownerId", id(me), "fileId", str(f, "fileId"), "fileName", req.get("fileName"),
                    "time", String.valueOf(System.currentTimeMillis())));
            return Answer.ok(emotions(s, me));
        }, "ecLite/customEmotion/add.action");
        // 删除：fileIds 以逗号分隔
        put(h, s, (req, me) -> {
            List<String> ids = java.util.Arrays.asList(req.get("fileIds").split(","));
            for (JsonObject e : objects(s.array("emotions"))) {
                if (id(me).equals(str(e, "ownerId")) && ids.contains(str(e, "fileId"))) {
                    s.array("emotions").remove(e);
                }
            }
            return Answer.ok(emotions(s, me));
        }, "ecLite/customEmotion/remove.action");
        put(h, s, (req, me) -> Answer.ok(emotions(s, me)), "ecLite/customEmotion/list.action");
    }

    private static JsonArray emotions(State s, JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonObject e : objects(s.array("emotions"))) {
            if (id(me).equals(str(e, "ownerId"))) {
                list.add(obj("fileId", str(e, "fileId"), "fileName", str(e, "fileName"), "time", str(e, "time")));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- 群组与消息的公用部分

    /** 登记要求登录的处理器：没有有效令牌时回 errorCode 2（会话过期）；对状态的读写串行进行 */
    private static void put(Map<String, Handler> h, final State s, final MeHandler m, String... paths) {
        Handler handler = req -> {
            synchronized (s) {
                JsonObject me = Api.me(s, req);
                if (me == null) {
                    me = s.byToken(req.get("token"));
                }
                return me == null ? Answer.fail(2, "会话已过期，请重新登录", null) : m.handle(req, me);
            }
        };
        for (String p : paths) {
            h.put(p, handler);
        }
    }

    /** 登记不要求登录的处理器（注册、找回密码）；对状态的读写同样串行 */
    private static void anyone(Map<String, Handler> h, final State s, final Handler m, String path) {
        h.put(path, req -> {
            synchronized (s) {
                return m.handle(req);
            }
        });
    }

    /** 请求里 groupId 指的、我在其中的群组 */
    private static JsonObject member(State s, Req req, JsonObject me) {
        JsonObject g = s.find("groups", "groupId", req.get("groupId"));
        return g != null && canSee(s, g, me) ? g : null;
    }

    /** 我是成员，或是公共号会话所属公共号的管理员 */
    private static boolean canSee(State s, JsonObject g, JsonObject me) {
        return in(g, "participantIds", id(me)) || (g.has("publicId") && in(s.find("publicAccounts", "id", str(g, "publicId")), "managerIds", id(me)));
    }

    private static Answer notMember() {
        return Answer.fail(1, "你不在该会话中", null);
    }

    /** 请求指的会话：groupId 指的群组，或我与公共号 publicId 的会话，或与 toUserId（userId）的单聊；create 时没有就建 */
    private static JsonObject chat(State s, Req req, JsonObject me, boolean create) {
        if (!req.get("groupId").isEmpty()) {
            return member(s, req, me);
        }
        JsonObject a = s.find("publicAccounts", "id", req.get("publicId"));
        if (a == null) {
            return single(s, me, req.get(req.get("toUserId").isEmpty() ? "userId" : "toUserId"), create);
        }
        for (JsonObject g : objects(s.groups())) {
            if (str(g, "publicId").equals(id(a)) && in(g, "participantIds", id(me))) {
                return g;
            }
        }
        if (!create || !in(a, "subscriberIds", id(me))) {
            return null;
        }
        JsonObject g = newGroup(s, str(a, "name"), 3, strings(id(me)));
        g.add("publicId", a.get("id"));
        return g;
    }

    /** 与某人的单聊（type 1）；create 时没有就建一个 */
    private static JsonObject single(State s, JsonObject me, String otherId, boolean create) {
        JsonObject other = s.person(otherId);
        if (other == null) {
            return null;
        }
        for (JsonObject g : objects(s.groups())) {
            if (num(str(g, "type"), 2) == 1 && in(g, "participantIds", id(me)) && in(g, "participantIds", id(other))) {
                return g;
            }
        }
        if (!create) {
            return null;
        }
        JsonArray both = strings(id(me));
        both.add(id(other));
        return newGroup(s, "", 1, both);
    }

    private static JsonObject newGroup(State s, String name, int type, JsonArray participantIds) {
        JsonObject g = obj("groupId", s.nextId("g"), "groupName", name, "type", type, "managerIds", new JsonArray(),
                "participantIds", participantIds, "messages", new JsonArray());
        touch(g);
        s.groups().add(g);
        return g;
    }

    /** 新消息进群组：发送者已读，其他成员未读；公共号管理员以公共号的名义发 */
    private static JsonObject post(State s, JsonObject g, JsonObject me, Req req, JsonObject param) {
        String from = g.has("publicId") && !in(g, "participantIds", id(me)) ? str(g, "publicId") : id(me);
        JsonObject m = obj("msgId", s.nextId("m"), "fromUserId", from, "sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "msgType", num(req.get("msgType"), 2), "content", req.get("content"), "msgLen", num(req.get("msgLen"), 0),
                "t", stamp(), "readBy", strings(id(me)));
        if (param != null) {
            m.add("param", param);
        }
        arr(g, "messages").add(m);
        g.add("updateTime", m.get("t"));
        if (s.ws != null) {
            s.ws.message(g, id(me), str(m, "t"));
        }
        return m;
    }

    private static Answer sent(JsonObject g, JsonObject m) {
        return Answer.ok(obj("groupId", str(g, "groupId"), "msgId", str(m, "msgId"), "sendTime", str(m, "sendTime"),
                "fileId", str(m, "fileId"), "unreadUserCount", arr(g, "participantIds").size() - 1));
    }

    /** 我能看到的一条消息（在我所在的群组里，没被我删掉） */
    private static JsonObject findMessage(State s, JsonObject me, String msgId) {
        for (JsonObject g : objects(s.groups())) {
            JsonObject m = canSee(s, g, me) ? byId(visible(g, id(me)), msgId) : null;
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject byId(List<JsonObject> msgs, String msgId) {
        for (JsonObject m : msgs) {
            if (str(m, "msgId").equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject fileOf(State s, JsonObject m) {
        return m == null ? null : s.find("files", "fileId", str(m, "fileId"));
    }

    /** 上传文件的原始内容 */
    private static byte[] content(JsonObject file) {
        return Base64.getDecoder().decode(str(file, "data"));
    }

    private static byte[] xor(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ 0x80);
        }
        return out;
    }

    private static List<JsonObject> visible(JsonObject g, String meId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : objects(arr(g, "messages"))) {
            if (!in(m, "hiddenFor", meId)) {
                list.add(m);
            }
        }
        return list;
    }

    private static int unread(JsonObject g, String meId) {
        int n = 0;
        for (JsonObject m : visible(g, meId)) {
            n += str(m, "fromUserId").equals(meId) || in(m, "readBy", meId) ? 0 : 1;
        }
        return n;
    }

    /** 群组按客户端读的格式（GroupListResponse、GroupDeserializerFromJson）；participant 不含我；单聊与公共号会话以对方姓名为名 */
    private static JsonObject group(State s, JsonObject g, String meId) {
        JsonArray participant = new JsonArray();
        for (JsonElement id : arr(g, "participantIds")) {
            JsonObject p = s.person(id.getAsString());
            if (p != null && !id(p).equals(meId)) {
                participant.add(person(s, p));
            }
        }
        JsonObject account = s.find("publicAccounts", "id", str(g, "publicId"));
        if (account != null) {
            // 公共号会话的对方是公共号本身：客户端以它的 id 为公共号 id（NewsWebViewActivity 的 pub_msg_read）
            participant.add(obj("id", id(account), "personId", id(account), "name", str(account, "name"), "status", 3));
        }
        int type = num(str(g, "type"), 2);
        String name = type != 2 && participant.size() > 0 ? str(participant.get(0).getAsJsonObject(), "name") : str(g, "groupName");
        int status = (in(g, "participantIds", meId) ? 1 : 0) | (in(g, "pushOff", meId) ? 0 : 2)
                | (in(g, "collected", meId) ? 8 : 0) | (in(g, "top", meId) ? 16 : 0) | (g.has("stickFirst") ? 0x40 : 0);
        JsonObject mc = mcall(g);
        List<JsonObject> msgs = visible(g, meId);
        JsonObject o = obj("groupId", str(g, "groupId"), "groupName", name, "groupType", type, "status", status, "headerUrl", "",
                "unreadCount", unread(g, meId), "fold", false, "manager", in(g, "managerIds", meId) ? 1 : 0,
                "managerIds", arr(g, "managerIds"), "mcallStatus", num(str(mc, "status"), 0),
                "param", obj("notifyDesc", "", "notifyType", 0, "mcallStatus", num(str(mc, "status"), 0),
                        "mcallStartTime", mc.has("mcallStartTime") ? mc.get("mcallStartTime") : new JsonPrimitive(0),
                        "mcallCreator", str(mc, "mcallCreator"), "channelId", str(mc, "channelId"), "micDisable", num(str(mc, "micDisable"), 0)),
                "participant", participant, "participantIds", arr(g, "participantIds"));
        if (!msgs.isEmpty()) {
            o.add("lastMsg", message(s, msgs.get(msgs.size() - 1), meId));
        }
        return o;
    }

    /** 消息按客户端读的格式（RecMessageItem.parse 与 RecMessageItemDeserializerFromJson 要 nickname、sourceMsgId、fromClientId 键） */
    private static JsonObject message(State s, JsonObject m, String meId) {
        JsonObject from = s.person(str(m, "fromUserId"));
        from = from != null ? from : s.find("publicAccounts", "id", str(m, "fromUserId"));
        boolean mine = str(m, "fromUserId").equals(meId);
        JsonObject o = obj("msgId", str(m, "msgId"), "fromUserId", str(m, "fromUserId"), "nickname", str(from, "name"),
                "sendTime", str(m, "sendTime"), "content", str(m, "content"), "msgLen", num(str(m, "msgLen"), 0),
                "msgType", num(str(m, "msgType"), 2), "status", mine || in(m, "readBy", meId) ? 1 : 0, "direction", mine ? 1 : 0,
                "sourceMsgId", "", "fromClientId", "");
        if (m.has("param")) {
            o.add("param", m.get("param"));
        }
        if (m.has("todoStatus")) {
            o.add("todoStatus", m.get("todoStatus"));
        }
        return o;
    }

    /** 人员按客户端读的格式（PersonDetail.parse、组织架构与搜人的条目）；status 3 = 有效且已开通 */
    private static JsonObject person(State s, JsonObject p) {
        JsonObject d = s.find("departments", "id", str(p, "departmentId"));
        String pinyin = str(p, "pinyin");
        return obj("id", id(p), "personId", id(p), "name", str(p, "name"), "fullPinyin", pinyin,
                "firstPinyin", pinyin.isEmpty() ? "" : pinyin.substring(0, 1), "defaultPhone", str(p, "account"),
                "defaultEmail", str(p, "email"), "department", d == null ? "" : str(d, "name"), "jobTitle", str(p, "jobTitle"),
                "job", str(p, "jobTitle"), "gender", str(p, "gender"), "photoUrl", "", "photoId", "",
                "status", num(str(p, "status"), 3), "orgUserType", 0, "wbUserId", str(p, "wbUserId"), "oid", id(p),
                "openId", str(p, "openId"), "orgId", str(p, "departmentId"), "partnerType", 0);
    }

    /** 给我看的人员：我收藏了的，status 带上收藏位 4 与 8（客户端 isFavorited 读 status 的 4，收藏列表读 hasOpened = status >> 1 的 4） */
    private static JsonObject person(State s, JsonObject p, JsonObject me) {
        JsonObject o = person(s, p);
        if (s.favorite(id(me), id(p), null) != null) {
            o.addProperty("status", o.get("status").getAsInt() | 12);
        }
        return o;
    }

    private static JsonObject mcall(JsonObject g) {
        return g != null && g.has("mcall") ? g.getAsJsonObject("mcall") : new JsonObject();
    }

    /** 按 page（从 1 起）与 count 取一页搜索结果 */
    private static Answer page(Req req, List<JsonObject> hits) {
        int count = num(req.get("count"), 10);
        int from = Math.min(hits.size(), Math.max(0, num(req.get("page"), 1) - 1) * count);
        int to = Math.min(hits.size(), from + count);
        JsonArray list = new JsonArray();
        for (JsonObject o : hits.subList(from, to)) {
            list.add(o);
        }
        return Answer.ok(obj("count", list.size(), "hasMore", to < hits.size(), "list", list));
    }

    // ---------------------------------------------------------------- 时间

    /** 单调递增、到毫秒的更新时间；客户端原样存下，下次带回来比较 */
    private static synchronized String stamp() {
        lastMs = Math.max(System.currentTimeMillis(), lastMs + 1);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastMs));
    }

    private static void touch(JsonObject g) {
        g.addProperty("updateTime", stamp());
    }

    private static boolean changedSince(JsonObject g, String since) {
        List<JsonObject> msgs = objects(arr(g, "messages"));
        String t = g.has("updateTime") ? str(g, "updateTime") : msgs.isEmpty() ? "" : msgStamp(msgs.get(msgs.size() - 1));
        return since.isEmpty() || t.compareTo(since) > 0;
    }

    private static String msgStamp(JsonObject m) {
        return m.has("t") ? str(m, "t") : str(m, "sendTime");
    }

    /** 通讯录最后变化的时间 */
    private static String personsTime(State s) {
        if (!s.data.has("personsUpdateTime")) {
            touchPersons(s);
        }
        return str(s.data, "personsUpdateTime");
    }

    private static void touchPersons(State s) {
        s.data.addProperty("personsUpdateTime", stamp());
    }

    // ---------------------------------------------------------------- JSON

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String id(JsonObject p) {
        return str(p, "id");
    }

    private static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    private static boolean in(JsonObject o, String k, String id) {
        return o.has(k) && o.get(k).isJsonArray() && o.getAsJsonArray(k).contains(new JsonPrimitive(id));
    }

    /** 把 id 放进或移出 o 的 k 数组 */
    private static void mark(JsonObject o, String k, String id, boolean on) {
        JsonArray a = arr(o, k);
        JsonPrimitive v = new JsonPrimitive(id);
        if (on && !a.contains(v)) {
            a.add(v);
        } else if (!on) {
            a.remove(v);
        }
    }

    /** 去掉数组里 k 等于 value 的对象 */
    private static void removeWhere(JsonArray a, String k, String value) {
        for (JsonObject o : objects(a)) {
            if (str(o, k).equals(value)) {
                a.remove(o);
            }
        }
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /** 列表参数：JSON 正文里的数组，或逗号分隔的表单值 */
    private static JsonArray ids(Req req, String k) {
        if (req.json != null && req.json.get(k) instanceof JsonArray) {
            return req.json.getAsJsonArray(k).deepCopy();
        }
        JsonArray a = new JsonArray();
        for (String v : req.get(k).split(",")) {
            if (!v.trim().isEmpty()) {
                a.add(v.trim());
            }
        }
        return a;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** 客户端以 JSON 文本传来的 param */
    private static JsonObject parse(String text) {
        return text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : null;
    }
}
