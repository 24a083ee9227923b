package com.melvenix.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvenix.stub.backend.BackendServer.Answer;
import com.melvenix.stub.backend.BackendServer.Req;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * 替身后台的接口：每个路径一个处理器，回答由请求与 {@link State} 算出。
 * 路径不带前导斜杠；xt 的前缀与 snsapi/网络号 已由 {@link BackendServer} 去掉。
 */
class Api {

    interface Handler {
        Answer handle(Req req) throws Exception;
    }

    static void register(Map<String, Handler> h, final State s) {
        XtApi.register(h, s);
        SnsApi.register(h, s);
        // 版本文件：客户端与自己 raw/android.json 里的 buildNo 比较；发布了新版本（状态里的 version）就给它
        h.put("res/client/android/android.json", req -> {
            if (s.data.has("version")) {
                return Answer.raw(s.data.get("version"));
            }
            JsonObject v = new JsonObject();
            v.addProperty("buildNo", "100");
            v.addProperty("version", "1.0");
            return Answer.raw(v);
        });
        // 安装包下载（新版本的 url、客户端应用的 installUrl 指向这里）：按文件名取状态 files 里的文件内容
        h.put("apk/*", req -> {
            JsonObject f = s.find("files", "fileName", req.pathId);
            return f == null ? Answer.status(404, "no such apk")
                    : Answer.bytes(Base64.getDecoder().decode(f.get("data").getAsString()), "application/vnd.android.package-archive");
        });

        // 推荐应用的二维码：本服务上 path（下载页）的地址编成 width x height 的 PNG
        h.put("public/qrcode", req -> {
            int w = Integer.parseInt(req.get("width"));
            int ht = Integer.parseInt(req.get("height"));
            BitMatrix m = new QRCodeWriter().encode("http://127.0.0.1:" + req.port + req.get("path"), BarcodeFormat.QR_CODE, w, ht);
            BufferedImage img = new BufferedImage(w, ht, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < ht; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return Answer.bytes(png.toByteArray(), "image/png");
        });

        // 广告：按位置列出（广告位 module 即所问的位置），图片与详情地址指向本服务
        Handler ads = req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.array("ads")) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                if (req.get("location").isEmpty() || req.get("location").equals(ad.get("location").getAsString())) {
                    ad.remove("picture");
                    ad.addProperty("pictureUrl", "http://127.0.0.1:" + req.port + ad.get("pictureUrl").getAsString());
                    ad.addProperty("detailUrl", "http://127.0.0.1:" + req.port + ad.get("detailUrl").getAsString());
                    list.add(ad);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("module", req.get("location"));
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
        // 广告图片：按图片地址找广告，回它的图片
        h.put("ad/*", req -> {
            JsonObject ad = s.find("ads", "pictureUrl", "/" + req.path);
            return ad == null ? Answer.status(404, "no such ad picture")
                    : Answer.bytes(Base64.getDecoder().decode(ad.get("picture").getAsString()), "image/png");
        });

        // 登录链（MCloudBusiness.remoteAuth）：账号密码 -> 认证 -> 设备授权
        h.put("openaccess/user/login", req -> {
            JsonObject p = req.get("token").isEmpty() ? s.personByAccount(req.get("userName")) : s.byToken(req.get("token"));
            if (p == null || (req.get("token").isEmpty()
                    && !p.get("password").getAsString().equals(decodePassword(req.get("userName"), req.get("password"))))) {
                return Answer.fail(1, "账号或密码错误", null);
            }
            return Answer.ok(loginData(s, p));
        });
        // 认证：没签使用协议的人先回答 7（签了记在 tosSigned）；这台设备没有授权，所有设备一律回答 5（需要设备授权），授权检查始终有效
        h.put("auth.action", req -> {
            JsonObject p = authPerson(s, req);
            if (p == null) {
                return Answer.fail(1, "用户不存在", null);
            }
            if (!p.has("tosSigned") || !p.get("tosSigned").getAsBoolean()) {
                JsonObject tos = new JsonObject();
                tos.addProperty("signed", 1);
                return Answer.fail(7, "尚未签署使用协议", tos);
            }
            JsonObject d = new JsonObject();
            d.addProperty("url", "http://127.0.0.1:" + req.port);
            d.addProperty("loginUser", p.get("account").getAsString());
            d.addProperty("opToken", s.nextId("op"));
            d.addProperty("licencePolicy", 1);
            return Answer.fail(5, "该设备尚未授权", d);
        });
        // 签署使用协议：记下这个人签过了
        h.put("signtos.action", req -> {
            JsonObject p = authPerson(s, req);
            if (p == null) {
                return Answer.fail(1, "用户不存在", null);
            }
            p.addProperty("tosSigned", true);
            return Answer.ok(new JsonObject());
        });
        // 验证用户：密码对，或是本人用令牌登录后的会话
        h.put("validate.action", req -> {
            JsonObject p = s.personByAccount(req.get("userName"));
            if (p == null || !(p.get("password").getAsString().equals(decodePassword(req.get("userName"), req.get("password")))
                    || p == s.byToken(req.token()))) {
                return Answer.fail(1, "密码错误", null);
            }
            return Answer.ok(new JsonObject());
        });
        // 设备授权：与授权服务器一样，一律拒绝
        h.put("bindLicence.action", req -> Answer.fail(1, "设备授权申请未通过", null));
        h.put("deviceLicenceApply.action", req -> Answer.fail(1, "设备授权申请未通过", null));
    }

    /** 登录成功时回给客户端的本人信息与令牌（LoginResponse 读的字段） */
    static JsonObject loginData(State s, JsonObject p) {
        JsonObject d = new JsonObject();
        d.addProperty("token", State.openToken(p));
        d.addProperty("orgId", p.get("departmentId").getAsString());
        d.addProperty("oId", p.get("id").getAsString());
        d.addProperty("openId", p.get("openId").getAsString());
        d.addProperty("eid", s.company().get("eid").getAsString());
        d.addProperty("bizId", p.get("id").getAsString());
        d.addProperty("name", p.get("name").getAsString());
        d.addProperty("photoUrl", "");
        d.addProperty("gender", p.get("gender").getAsString());
        d.addProperty("wbUserId", p.get("wbUserId").getAsString());
        d.addProperty("wbNetworkId", s.company().get("networkId").getAsString());
        d.addProperty("oauth_token", State.oauthToken(p));
        d.addProperty("oauth_token_secret", State.oauthSecret(p));
        d.addProperty("language", "zh-CN");
        d.add("enabledLanguage", s.company().get("enabledLanguage"));
        d.addProperty("partnerType", 0);
        d.add("teamAccount", teamAccounts(s, p));
        d.addProperty("bindedPhone", p.get("account").getAsString());
        d.addProperty("bindedEmail", p.get("email").getAsString());
        d.addProperty("companyName", s.company().get("name").getAsString());
        return d;
    }

    /** 认证与签协议的人：按账号；令牌登录（外部链接）没有账号，按登录刚给的 openToken 认人 */
    static JsonObject authPerson(State s, Req req) {
        return req.get("userName").isEmpty() ? s.byToken(req.token()) : s.personByAccount(req.get("userName"));
    }

    /** 我能切换到的团队账号（状态 teams 里 memberIds 含我的），带那个账号的 openToken */
    static JsonArray teamAccounts(State s, JsonObject p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.array("teams")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject account = s.person(t.get("accountId").getAsString());
            if (account != null && t.getAsJsonArray("memberIds").contains(p.get("id"))) {
                JsonObject o = new JsonObject();
                o.add("name", t.get("name"));
                o.addProperty("openToken", State.openToken(account));
                o.add("openId", account.get("openId"));
                o.addProperty("status", "1");
                o.addProperty("photoUrl", "");
                list.add(o);
            }
        }
        return list;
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
