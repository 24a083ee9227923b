/*
 * Shares text, an image, or a title-description-link block to the friend or timeline screen of the
 * app named by SharedUtil.PKG_WECHAT, through SharedUtil's static helpers. Image bytes are first
 * written to a timestamped JPEG in the Activity's external cache folder, because the share intent
 * carries a file Uri rather than bytes. The Activity given to the constructor or setActivity
 * serves both as the storage context and as the launcher.
 */
package com.melvenix.android.util;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

/**
 * 轻应用发起的微信分享：文字、图片、图文链接，发给朋友或分享到朋友圈
 */
public class SharedHelp {

    private Activity mActivity;

    public SharedHelp(Activity activity) {
        mActivity = activity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void shareText2WX(boolean toTimeline, String text) {
        SharedUtil.shareText(mActivity, SharedUtil.PKG_WECHAT, getWxUI(toTimeline), text);
    }

    public void shareImg2WX(boolean toTimeline, byte[] imageData) {
        File image = saveImage(imageData);
        // Null or empty bytes, or a failed write, give null and nothing is shared.
        if (image != null) {
            SharedUtil.shareImage(mActivity, SharedUtil.PKG_WECHAT, getWxUI(toTimeline), image, "");
        }
    }

    /** 图文链接：有缩略图时连图带文字分享，否则只分享文字与链接 */
    public void shareRichText2WX(boolean toTimeline, String title, String description, byte[] thumbData,
                                 String webpageUrl) {
        // Joined with newlines, e.g. title "A", description "B" and url "u" give "A\nB\nu".
        String text = title + "\n" + description + "\n" + webpageUrl;
        File thumb = saveImage(thumbData);
        if (thumb != null) {
            SharedUtil.shareImage(mActivity, SharedUtil.PKG_WECHAT, getWxUI(toTimeline), thumb, text);
        } else {
            SharedUtil.shareText(mActivity, SharedUtil.PKG_WECHAT, getWxUI(toTimeline), text);
        }
    }

    private static String getWxUI(boolean toTimeline) {
        return toTimeline ? SharedUtil.WECHAT_TIMELINE_UI : SharedUtil.WECHAT_FRIEND_UI;
    }

    private File saveImage(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        File file = new File(mActivity.getExternalCacheDir(), "wx_share_" + System.currentTimeMillis() + ".jpg");
        try {
            org.apache.commons.io.FileUtils.writeByteArrayToFile(file, data);
            return file;
        } catch (IOException e) {
            KLog.e("SharedHelp", "save share image failed", e);
            return null;
        }
    }
}
