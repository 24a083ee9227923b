/*
 * Keeps the whole fake backend as one Gson JsonObject loaded from a bundled resource, plus a map
 * from each person's derived open and oauth token strings to that person's object. That map is
 * rebuilt whenever the data is replaced, so byToken follows the current persons. Other methods
 * read or append to named arrays inside that object, creating a missing array on first access.
 * Numbered ids come from one counter that reseed leaves running.
 */
package com.melvenix.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 替身后台的状态：一家公司、部门、人员、群组与消息、应用、广告，启动时由 backend-data.json 播种，之后只在内存里变化。
 * 登录成功的人得到 openToken 与 oauth_token，后续请求据此认出是谁。
 */
public class State {

    public final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
    private int seq = 100;
    /** 长连接替身（BackendServer.start 起在 HTTP 端口 +1），发消息时向在线成员推通知 */
    WsServer ws;

    State(JsonObject data) {
        this.data = data;
        rebuildTokens();
    }

    static State seed() {
        return new State(seedData());
    }

    private static JsonObject seedData() {
        return JsonParser.parseReader(new InputStreamReader(
                State.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void rebuildTokens() {
        tokens.clear();
        for (JsonElement p : persons()) {
            JsonObject o = p.getAsJsonObject();
            tokens.put(openToken(o), o);
            tokens.put(oauthToken(o), o);
        }
    }

    /** 回到播种时的状态（数据、文件、令牌），在原对象上换，处理器与长连接看到的是同一份；id 序号接着走，新记录不与应用里已缓存的重号 */
    public synchronized void reseed() {
        JsonObject seed = seedData();
        for (String k : new java.util.ArrayList<String>(data.keySet())) {
            data.remove(k);
        }
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            data.add(e.getKey(), e.getValue());
        }
        rebuildTokens();
    }

    public synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    /** 存下一个文件（上传的、发在会话里的），回答存下的记录 */
    public JsonObject addFile(String ownerId, byte[] data, String fileName, String threadId, String messageId) {
        String name = fileName == null || fileName.isEmpty() ? "file" : fileName;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        JsonObject f = new JsonObject();
        f.addProperty("fileId", nextId("f"));
        f.addProperty("fileName", name);
        f.addProperty("fileExt", ext);
        f.addProperty("contentType", type == null ? "application/octet-stream" : type);
        f.addProperty("ownerId", ownerId);
        f.addProperty("threadId", threadId);
        f.addProperty("messageId", messageId);
        f.addProperty("time", System.currentTimeMillis());
        f.addProperty("data", Base64.getEncoder().encodeToString(data));
        array("files").add(f);
        return f;
    }

    /** 收藏的同事（addressbookFavs 里 ownerId 收藏了 personId 的记录）；add 为 true 时没有就记下，false 时去掉，null 只查 */
    public JsonObject favorite(String ownerId, String personId, Boolean add) {
        JsonObject f = null;
        for (JsonElement e : array("addressbookFavs")) {
            JsonObject o = e.getAsJsonObject();
            f = ownerId.equals(o.get("ownerId").getAsString()) && personId.equals(o.get("personId").getAsString()) ? o : f;
        }
        if (Boolean.TRUE.equals(add) && f == null) {
            f = new JsonObject();
            f.addProperty("ownerId", ownerId);
            f.addProperty("personId", personId);
            f.addProperty("time", System.currentTimeMillis());
            array("addressbookFavs").add(f);
        } else if (Boolean.FALSE.equals(add) && f != null) {
            array("addressbookFavs").remove(f);
        }
        return f;
    }

    public JsonObject company() {
        return data.getAsJsonObject("company");
    }

    public JsonArray persons() {
        return data.getAsJsonArray("persons");
    }

    public JsonArray groups() {
        return data.getAsJsonArray("groups");
    }

    public JsonArray array(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** 固定由人员 id 算出的令牌，测试按同样的规则写下登录后的状态 */
    public static String openToken(JsonObject person) {
        return "ot-" + person.get("id").getAsString();
    }

    public static String oauthToken(JsonObject person) {
        return "oa-" + person.get("id").getAsString();
    }

    public static String oauthSecret(JsonObject person) {
        return "os-" + person.get("id").getAsString();
    }

    public JsonObject byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public JsonObject find(String arrayName, String key, String value) {
        for (JsonElement e : array(arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public JsonObject person(String id) {
        JsonObject p = find("persons", "id", id);
        if (p == null) {
            p = find("persons", "openId", id);
        }
        if (p == null) {
            p = find("persons", "wbUserId", id);
        }
        return p;
    }

    public JsonObject personByAccount(String account) {
        JsonObject p = find("persons", "account", account);
        return p != null ? p : find("persons", "email", account);
    }
}
