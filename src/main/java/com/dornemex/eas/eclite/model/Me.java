/*
 * Keeps the signed-in user as a lazily loaded, process-wide singleton, stored as one JSON string
 * in a private SharedPreferences file. get loads it on first use. parse updates the identity
 * fields in place and also stores the raw public-account array, while putOpenInfo replaces the
 * singleton outright. Every write goes through save, which serialises the fields, and load reads
 * them back, so a new field must be added to both to survive a restart.
 */
package com.dornemex.eas.eclite.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellAppearanceControlModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前登录人
 * 讯通身份信息来自 AuthToken 的 extraData（parse），开放平台身份信息来自登录结果（putOpenInfo），
 * 都保存在 SharedPreferences 中，重启后仍可读取。
 */
public class Me extends HeaderController.Header {

    private static final long serialVersionUID = 1L;

    /**
     * The one preferences file holds two keys: the user JSON and the public-account array.
     */
    private static final String PREFS_NAME = "xt_me";
    private static final String KEY_ME = "me";
    private static final String KEY_PUB_ACCOUNTS = "pubAccount";

    /**
     * Cached instance; it stays null until the first get or putOpenInfo.
     */
    private static Me me;

    /**
     * Fields start as empty strings, so a fresh object or a failed load yields "" rather than
     * null.
     */
    public String id = "";
    public String name = "";
    public String email = "";
    public String defaultPhone = "";
    /** 网络版用户id */
    public String userId = "";
    public String cloudpassport = "";
    public boolean isAdmin;

    public String orgId = "";
    public String openId = "";
    public String oId = "";
    public String open_eid = "";
    public String gNo = "";
    public String open_bizId = "";
    public String open_name = "";
    public String open_photoUrl = "";
    public String open_gender = "";
    public String open_companyName = "";

    /**
     * Static and synchronized, so it shares the class lock with parse and putOpenInfo, and
     * concurrent first calls load only once.
     */
    public static synchronized Me get() {
        if (me == null) {
            me = load(EContactApplication.getInstance());
        }
        return me;
    }

    /**
     * 解析 AuthToken 返回的 extraData 并保存
     */
    public static synchronized void parse(Context ctx, JSONObject json) {
        // Updates the existing instance in place, so references already handed out see the new
        // values; orgId and the open-platform fields keep their previous values.
        Me m = get();
        m.id = json.optString("id");
        m.name = json.optString("name");
        m.photoUrl = json.optString("photoUrl");
        // photoId is the MD5 of photoUrl, or empty when the address is blank, so the same address
        // always yields the same id.
        m.photoId = StringUtils.isStickBlank(m.photoUrl) ? "" : MD5.toMD5(m.photoUrl);
        m.email = json.optString("email");
        m.defaultPhone = json.optString("defaultPhone");
        m.userId = json.optString("userId");
        m.cloudpassport = json.optString("cloudpassport");
        m.isAdmin = json.optBoolean("isAdmin");
        // A missing array is stored as "[]" so that getPublicAccounts always has valid JSON to
        // parse.
        JSONArray pubAccounts = json.optJSONArray(KEY_PUB_ACCOUNTS);
        // commit writes synchronously, so the array is stored before save runs.
        prefs(ctx).edit()
                .putString(KEY_PUB_ACCOUNTS, pubAccounts == null ? "[]" : pubAccounts.toString())
                .commit();
        save(ctx, m);
    }

    /**
     * 保存开放平台身份信息
     */
    public static synchronized void putOpenInfo(Me info) {
        // The passed object replaces the singleton entirely, so values set earlier by parse are
        // lost instead of merged.
        me = info;
        save(EContactApplication.getInstance(), info);
    }

    /**
     * 当前登录人所在的公共号列表
     */
    public static List<PublicAccount> getPublicAccounts(Context ctx) {
        // Any parse failure is printed and the entries read so far are returned, so a bad element
        // cuts the list short instead of failing the call.
        List<PublicAccount> rtn = new ArrayList<PublicAccount>();
        try {
            JSONArray array = new JSONArray(prefs(ctx).getString(KEY_PUB_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                rtn.add(PublicAccount.parse(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * 当前企业是否为默认企业（应用所属公司）
     */
    public static boolean isKingdeeCompany() {
        // A blank eid never counts as the default company; otherwise it must equal the configured
        // default customer number exactly.
        String eid = get().open_eid;
        return !StringUtils.isBlank(eid)
                && eid.equals(ShellAppearanceControlModule.getInstance().getDefaultCustomerNumber());
    }

    public boolean isCurrentMe(String personId) {
        // Compares with the stored id, and a null personId gives false.
        return personId != null && personId.equals(id);
    }

    /**
     * 语音会议中自己的帐号：会议里所有人（含主持人）都以人员id为帐号
     */
    public String getIdByCallOrganizer(String callOrganizer) {
        // The argument is ignored, and the user's own id is always returned.
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * 以联系人形式表示自己
     */
    public PersonDetail getMe() {
        // Builds a new PersonDetail on each call: email goes to defaultEmail, userId to wbUserId,
        // and hasOpened is fixed at 1.
        PersonDetail person = new PersonDetail();
        person.id = id;
        person.name = name;
        person.photoId = photoId;
        person.photoUrl = photoUrl;
        person.logoBitmap = logoBitmap;
        person.defaultPhone = defaultPhone;
        person.defaultEmail = email;
        person.wbUserId = userId;
        person.oid = oId;
        person.orgId = orgId;
        person.hasOpened = 1;
        return person;
    }

    private static SharedPreferences prefs(Context ctx) {
        // A null context falls back to the application instance.
        if (ctx == null) {
            ctx = EContactApplication.getInstance();
        }
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void save(Context ctx, Me m) {
        // Any failure is printed and swallowed, so the previously stored JSON stays in place and
        // the caller is not told.
        try {
            JSONObject json = new JSONObject();
            json.put("id", m.id);
            json.put("name", m.name);
            json.put("photoUrl", m.photoUrl);
            json.put("photoId", m.photoId);
            json.put("email", m.email);
            json.put("defaultPhone", m.defaultPhone);
            json.put("userId", m.userId);
            json.put("cloudpassport", m.cloudpassport);
            json.put("isAdmin", m.isAdmin);
            json.put("orgId", m.orgId);
            json.put("openId", m.openId);
            json.put("oId", m.oId);
            json.put("open_eid", m.open_eid);
            json.put("gNo", m.gNo);
            json.put("open_bizId", m.open_bizId);
            json.put("open_name", m.open_name);
            json.put("open_photoUrl", m.open_photoUrl);
            json.put("open_gender", m.open_gender);
            json.put("open_companyName", m.open_companyName);
            // The whole user is one JSON string under KEY_ME; the public-account array is stored
            // separately.
            prefs(ctx).edit().putString(KEY_ME, json.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing or unreadable data still gives a Me object, with the fields declared here left as
     * empty strings and isAdmin false, never null.
     */
    private static Me load(Context ctx) {
        Me m = new Me();
        try {
            // The "{}" default lets a first launch parse without error.
            JSONObject json = new JSONObject(prefs(ctx).getString(KEY_ME, "{}"));
            m.id = json.optString("id");
            m.name = json.optString("name");
            m.photoUrl = json.optString("photoUrl");
            m.photoId = json.optString("photoId");
            m.email = json.optString("email");
            m.defaultPhone = json.optString("defaultPhone");
            m.userId = json.optString("userId");
            m.cloudpassport = json.optString("cloudpassport");
            m.isAdmin = json.optBoolean("isAdmin");
            m.orgId = json.optString("orgId");
            m.openId = json.optString("openId");
            m.oId = json.optString("oId");
            m.open_eid = json.optString("open_eid");
            m.gNo = json.optString("gNo");
            m.open_bizId = json.optString("open_bizId");
            m.open_name = json.optString("open_name");
            m.open_photoUrl = json.optString("open_photoUrl");
            m.open_gender = json.optString("open_gender");
            m.open_companyName = json.optString("open_companyName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }
}
