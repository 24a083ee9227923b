/*
 * Represents a saved mark, built from server JSON or from a row of the local tag table. It can
 * turn itself into a calendar reminder model. Through checkJumpUri it opens a mark's link either
 * in the in-app web view or through the scheme handler. calendarId is filled only from the
 * database, and hasRing reports a reminder once it is non-empty.
 */
package com.melvenix.android.domain;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.LightAppJump;
import com.melvenix.android.dao.TagDataHelper.TagDBInfo;
import com.melvenix.android.util.SchemeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标记（msgassist/message/mark）
 */
public class MarkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 设置日历提醒时默认提前的分钟数 */
    private static final int DEFAULT_REMINDER_MINUTES = 10;

    public String tagId;
    public String title;
    public String titleDesc;
    public String headUrl;
    public MarkMedia media;
    public String createTime;
    public String updateTime;
    /** 系统日历中提醒事件的id */
    public String calendarId;

    public MarkInfo() {
    }

    public MarkInfo(JSONObject json) {
        // The server's "id" key becomes tagId, and media is left null when the JSON has none.
        tagId = json.optString("id");
        title = json.optString("title");
        titleDesc = json.optString("titleDesc");
        headUrl = json.optString("headUrl");
        JSONObject m = json.optJSONObject("media");
        if (m != null) {
            media = new MarkMedia(m);
        }
        createTime = json.optString("createTime");
        updateTime = json.optString("updateTime");
    }

    public static List<MarkInfo> getTagList(JSONArray array) {
        List<MarkInfo> list = new ArrayList<MarkInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not objects are skipped, and a null array gives an empty list.
                if (obj != null) {
                    list.add(new MarkInfo(obj));
                }
            }
        }
        return list;
    }

    public static MarkInfo fromCursor(Cursor c) {
        MarkInfo info = new MarkInfo();
        info.tagId = c.getString(c.getColumnIndex(TagDBInfo.tagId));
        info.title = c.getString(c.getColumnIndex(TagDBInfo.title));
        info.titleDesc = c.getString(c.getColumnIndex(TagDBInfo.titleDesc));
        info.headUrl = c.getString(c.getColumnIndex(TagDBInfo.headUrl));
        // Unlike the JSON constructor, this always creates media, filling it column by column from
        // the same row.
        info.media = new MarkMedia();
        info.media.type = c.getInt(c.getColumnIndex(TagDBInfo.type));
        info.media.text = c.getString(c.getColumnIndex(TagDBInfo.text));
        info.media.imgUrl = c.getString(c.getColumnIndex(TagDBInfo.imgUrl));
        info.media.icon = c.getString(c.getColumnIndex(TagDBInfo.icon));
        info.media.header = c.getString(c.getColumnIndex(TagDBInfo.header));
        info.media.uri = c.getString(c.getColumnIndex(TagDBInfo.uri));
        info.media.sendTime = c.getString(c.getColumnIndex(TagDBInfo.sendTime));
        info.createTime = c.getString(c.getColumnIndex(TagDBInfo.createTime));
        info.updateTime = c.getString(c.getColumnIndex(TagDBInfo.updateTime));
        info.calendarId = c.getString(c.getColumnIndex(TagDBInfo.calendarId));
        return info;
    }

    /** 是否已设置日历提醒 */
    public boolean hasRing() {
        return !TextUtils.isEmpty(calendarId);
    }

    public CalendarModel changeToCalendarModel() {
        CalendarModel cal = new CalendarModel();
        cal.title = title;
        if (media != null) {
            // Text is preferred, and an empty text falls back to the header; without media, the
            // description is not set here.
            cal.description = TextUtils.isEmpty(media.text) ? media.header : media.text;
        }
        // Every reminder is enabled and uses the fixed lead time.
        cal.hasAlarm = 1;
        cal.reminderMinutes = DEFAULT_REMINDER_MINUTES;
        return cal;
    }

    /**
     * 打开标记内容的链接：网页用内置浏览器，其他按 scheme 处理
     */
    public static void checkJumpUri(Activity act, String uri, String sendTime) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // Web links open directly and ignore sendTime.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            LightAppJump.gotoNewsWebViewActivity(act, uri, null, null);
            return;
        }
        if (!TextUtils.isEmpty(sendTime)) {
            uri += (uri.contains("?") ? "&" : "?") + SchemeUtil.SCHEME_TODOMSG_SENDTIME + "=" + Uri.encode(sendTime);
        }
        SchemeUtil.parseSchemeUri(act, uri, null);
    }
}
