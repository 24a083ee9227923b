package com.melvenix.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.stub.backend.BackendServer.Answer;
import com.melvenix.stub.backend.BackendServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 替身后台的接口：每个路径一个处理器，回答由请求与 {@link State} 算出。
 * 路径不带前导斜杠；xt 的前缀与 snsapi/网络号 已由 {@link BackendServer} 去掉。
 */
class Api {

    interface Handler {
        Answer handle(Req req) throws Exception;
    }

    static void register(Map<String, Handler> h, final State s) {
        // 版本文件：客户端与自己 raw/android.json 里的 buildNo 比较
        h.put("res/client/android/android.json", req -> {
            JsonObject v = new JsonObject();
            v.addProperty("buildNo", "100");
            v.addProperty("version", "1.0");
            return Answer.raw(v);
        });

        // 广告：按位置列出
        Handler ads = req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.array("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (req.get("location").isEmpty() || req.get("location").equals(ad.get("location").getAsString())) {
                    list.add(ad);
                }
            }
            JsonObject group = new JsonObject();
            group.add("ads", list);
            JsonArray data = new JsonArray();
            if (list.size() > 0) {
                data.add(group);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            return Answer.raw(o);
        };
        h.put("adware/rest/ad/ads.json", ads);
        h.put("openapi/client/v1/adware/rest/ad/ads.json", ads);

        // 设备授权：与授权服务器一样，一律拒绝
        h.put("bindLicence.action", req -> Answer.fail(1, "设备授权申请未通过", null));
    }

    /** 客户端用账号前 8 字节作 DES 密钥与向量加密密码再 Base64（ShellUtils.encodeLoginInfo），这里解回来 */
    static String decodePassword(String account, String encoded) {
        try {
            byte[] key = new byte[8];
            byte[] acct = account.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(acct, 0, key, 0, Math.min(8, acct.length));
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** 请求带来的令牌对应的人；没有令牌时为空 */
    static JsonObject me(State s, Req req) {
        return s.byToken(req.token());
    }
}
