/*
 * Builds ACTION_SEND intents for several outside apps and launches them. shareMediaMessage picks a
 * target from MediaMessage.shareTarget, composes the text with getShareText, and routes through
 * shareText or shareImage, which both go through buildSend and start; the SMS case uses an smsto
 * intent instead. The static helpers are package-visible so SharedHelp can reuse them without an
 * instance.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvenix.android.domain.MediaMessage;

import java.io.File;

/**
 * 分享到外部应用（QQ、微信、朋友圈、微博、短信），通过系统分享 Intent 交给对应的应用
 */
public class SharedUtil {

    public static final String PKG_QQ = "com.tencent.mobileqq";
    public static final String PKG_WECHAT = "com.tencent.mm";
    public static final String PKG_WEIBO = "com.sina.weibo";
    /** 微信“发送给朋友”与“分享到朋友圈”的界面 */
    static final String WECHAT_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    static final String WECHAT_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private Context mContext;

    public SharedUtil(Context context) {
        mContext = context;
    }

    /** shareTarget：1 QQ，2 微信，3 微博，4 短信，5 其他应用，7 朋友圈；6（应用内消息）由界面自己处理 */
    public void shareMediaMessage(MediaMessage media) {
        // After releaseShare the context is null, so every call returns here without sharing.
        if (mContext == null || media == null) {
            return;
        }
        String text = getShareText(media);
        switch (media.shareTarget) {
            case 1:
                shareText(mContext, PKG_QQ, null, text);
                break;
            case 2:
                shareText(mContext, PKG_WECHAT, WECHAT_FRIEND_UI, text);
                break;
            case 3:
                shareText(mContext, PKG_WEIBO, null, text);
                break;
            case 4:
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sms.putExtra("sms_body", text);
                start(mContext, sms);
                break;
            case 5:
                // No package is set, so the system chooser lists every app that accepts text,
                // titled with shareTitle.
                start(mContext, Intent.createChooser(buildSend(null, null, text), media.shareTitle));
                break;
            case 7:
                // A non-blank sharePhotoUrl is treated as a local file path and shared as an image
                // with the text; otherwise only text goes out.
                if (!StringUtils.isBlank(media.sharePhotoUrl)) {
                    shareImage(mContext, PKG_WECHAT, WECHAT_TIMELINE_UI, new File(media.sharePhotoUrl), text);
                } else {
                    shareText(mContext, PKG_WECHAT, WECHAT_TIMELINE_UI, text);
                }
                break;
            default:
                break;
        }
    }

    /** 界面销毁时释放对界面的引用 */
    public void releaseShare() {
        mContext = null;
    }

    private static String getShareText(MediaMessage media) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isBlank(media.shareTitle)) {
            sb.append(media.shareTitle);
        }
        if (!StringUtils.isBlank(media.shareContent)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(media.shareContent);
        }
        // The URL is skipped when title or content already contains it: title "T", content "C",
        // url "U" give "T\nC\nU", but content "see U" gives "T\nsee U".
        if (!StringUtils.isBlank(media.shareUrl) && sb.indexOf(media.shareUrl) < 0) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(media.shareUrl);
        }
        return sb.toString();
    }

    static void shareText(Context context, String pkg, String activityName, String text) {
        start(context, buildSend(pkg, activityName, text));
    }

    static void shareImage(Context context, String pkg, String activityName, File image, String text) {
        Intent intent = buildSend(pkg, activityName, text);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        intent.putExtra("Kdescription", text);
        start(context, intent);
    }

    private static Intent buildSend(String pkg, String activityName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (pkg != null) {
            // Package plus activity targets one screen, a package alone lets the system match a
            // screen inside that app, and no package leaves the intent open to any app.
            if (activityName != null) {
                intent.setComponent(new ComponentName(pkg, activityName));
            } else {
                intent.setPackage(pkg);
            }
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showMessage(context, "未安装可分享的应用");
        }
    }
}
