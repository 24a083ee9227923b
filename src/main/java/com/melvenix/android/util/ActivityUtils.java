/*
 * Gathers UI helpers for the soft keyboard, clipboard, compound drawables, click throttling, key
 * injection, process and task state, version-based feature intros, a launcher shortcut, the news
 * web page and clickable text highlighting. Most methods are stateless; the click throttle keeps
 * static state shared by every caller. The highlight methods add spans to the given
 * SpannableString in place and then set it on the TextView.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.view.HightLightTaskClickSpan;
import com.melvenix.android.ui.view.HightLightTaskClickSpan.HightLightTaskClickListener;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 界面相关的常用操作：软键盘、复制、快捷方式、防重复点击、高亮文本等
 */
public class ActivityUtils {

    /** 两次点击的最小间隔（毫秒） */
    private static final long CLICK_INTERVAL = 800;

    private static final Pattern MENTION_PATTERN = Pattern.compile("@[^@\\s:：]+");
    /**
     * Runs from one "#" to the next: "#a# and #b#" gives "#a#" and "#b#", and a lone "#" matches
     * nothing.
     */
    private static final Pattern TOPIC_PATTERN = Pattern.compile("#[^#]+#");
    private static final Pattern URL_PATTERN = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * Time and view id of the last accepted click, read and written only inside the synchronized
     * isShouldClick.
     */
    private static long sLastClickTime;
    private static int sLastClickId;

    public static void hideInputManager(Activity activity) {
        // With nothing focused the decor view still supplies a window token for the hide call.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputManager(Context context, View view) {
        // Focusing first gives the keyboard a target view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 界面为空或正在关闭 */
    public static boolean isActivityFinishing(Context context) {
        if (context == null) {
            return true;
        }
        // Non-activity contexts, such as the application context, count as live.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /** 复制到剪贴板 */
    public static void copyText(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.showMessage(context, "已复制");
    }

    public static void setTextViewDrawableLeft(TextView textView, int resId) {
        Drawable drawable = textView.getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing without bounds, so the drawable gets its minimum size
        // here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    public static void cleanTextViewDrawable(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    /** 防止重复点击：距离上次点击超过间隔才返回 true */
    public static boolean isShouldClick() {
        // Uses id 0, so every caller of this overload shares one slot, and an id-based call in
        // between starts a new window.
        return isShouldClick(0);
    }

    /** 同一控件（id）在间隔内的再次点击返回 false */
    public static synchronized boolean isShouldClick(int viewId) {
        long now = System.currentTimeMillis();
        // Example: id 7 at 0 ms passes, at 500 ms is refused, at 900 ms passes, since a refused
        // click does not move the stored time; a click on another id always passes and restarts
        // the window.
        if (viewId == sLastClickId && now - sLastClickTime < CLICK_INTERVAL) {
            return false;
        }
        sLastClickId = viewId;
        sLastClickTime = now;
        return true;
    }

    /** 模拟按键（如表情面板的删除键），在子线程中注入 */
    public static void simulateKey(final int keyCode) {
        // sendKeyDownUpSync waits until the key is handled and cannot be called on the main
        // thread, hence the new thread; failures are only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    KLog.e("ActivityUtils", "simulateKey " + keyCode + " : " + e.getMessage());
                }
            }
        }.start();
    }

    /** 应用是否不在前台 */
    public static boolean isBackgroundRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                // Only the process named after the package is checked; any importance other than
                // foreground, e.g. visible, counts as background, as does no matching entry.
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /** 栈顶界面是否属于本应用 */
    public static boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; an empty list or missing top activity gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
    }

    /**
     * 是否新装或大版本（前两位版本号变化）更新，是则应显示功能介绍；并记下当前版本
     */
    public static boolean is_new_or_big_update() {
        // The current version is saved before comparing, so a second call in the same version
        // returns false.
        String lastVersion = AppPrefs.getVersion_name();
        String curVersion = AndroidUtils.getVersionName();
        AppPrefs.setVersion_name(curVersion);
        // Example: "3.2.1" after "3.2.0" gives "3.2" twice, false; after "3.1.9" it gives true. A
        // missing stored version yields an empty key, so a first run returns true.
        return !majorPart(curVersion).equals(majorPart(lastVersion));
    }

    private static String majorPart(String version) {
        if (version == null) {
            return "";
        }
        String[] parts = version.split("\\.");
        // Fewer than two parts, e.g. "5", keeps the whole string.
        return parts.length >= 2 ? parts[0] + "." + parts[1] : version;
    }

    /** 在桌面添加启动快捷方式 */
    public static void addShortCut(Activity activity) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
        // Asks the launcher not to add a second icon when one already exists.
        shortcut.putExtra("duplicate", false);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launch intent names StartActivity explicitly, with the main action and launcher
        // category.
        launch.setComponent(new ComponentName(activity.getPackageName(), StartActivity.class.getName()));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
        activity.sendBroadcast(shortcut);
    }

    public static void gotoNewsWebActivity(Activity activity, String url, String title) {
        activity.startActivity(getNewsWebIntent(activity, url, title));
    }

    public static void gotoNewsWebActivityForResult(Activity activity, String url, String title, int requestCode) {
        activity.startActivityForResult(getNewsWebIntent(activity, url, title), requestCode);
    }

    private static Intent getNewsWebIntent(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, NewsWebViewActivity.class);
        intent.putExtra(NewsWebViewActivity.EXTRA_WEBVIEWURL, url);
        intent.putExtra(NewsWebViewActivity.EXTRA_TITLENAME, title);
        return intent;
    }

    /**
     * 把 spannable 中的 clickStr 标成可点的高亮文字，点击交给 listener
     */
    public static void makeHigthLightTaskText(TextView textView, SpannableString spannable, String clickStr,
                                              HightLightTaskClickListener listener) {
        String text = spannable.toString();
        // Only the first occurrence is highlighted; if clickStr is absent the text is still set,
        // unchanged.
        int start = text.indexOf(clickStr);
        if (start >= 0) {
            spannable.setSpan(new HightLightTaskClickSpan(clickStr,
                            textView.getResources().getColor(R.color.high_text_color), listener),
                    start, start + clickStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod routes taps on the text to its clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable);
    }

    /**
     * 高亮内容中的 @提及、#话题# 与网址，各自用给定颜色，点击分别交给对应的 listener（可为空）
     */
    public static void makeHigthLightTaskText(Activity activity, TextView textView, SpannableString spannable,
                                              HightLightTaskClickListener mentionListener,
                                              HightLightTaskClickListener topicListener,
                                              HightLightTaskClickListener urlListener,
                                              int mentionColorRes, int topicColorRes, int urlColorRes,
                                              boolean hasUnderline) {
        // Each pass scans the whole text on its own, so overlapping matches, such as an "@" inside
        // a URL, get a span from each pass.
        setHighLightSpans(activity, spannable, MENTION_PATTERN, mentionListener, mentionColorRes, hasUnderline);
        setHighLightSpans(activity, spannable, TOPIC_PATTERN, topicListener, topicColorRes, hasUnderline);
        setHighLightSpans(activity, spannable, URL_PATTERN, urlListener, urlColorRes, hasUnderline);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable);
    }

    private static void setHighLightSpans(Activity activity, SpannableString spannable, Pattern pattern,
                                          HightLightTaskClickListener listener, int colorRes, boolean hasUnderline) {
        // Setting spans leaves the characters unchanged, so offsets found in this copy stay valid
        // for the spannable.
        Matcher m = pattern.matcher(spannable.toString());
        int color = activity.getResources().getColor(colorRes);
        while (m.find()) {
            spannable.setSpan(new HightLightTaskClickSpan(m.group(), color, listener, hasUnderline),
                    m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
