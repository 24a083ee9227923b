/*
 * Static helpers used across the app: text and dimension conversion, query-string parsing, camera,
 * gallery and crop intents, date formatting and a gesture-lock timer. The timer is the only shared
 * state: one main-thread Handler holds a single Runnable that clears the lock-in-duration flag in
 * AppPrefs once the delay passes. startGestureCountDuration replaces any pending run and
 * cancelGestureTimer removes it. Photo helpers build intents that the caller starts with its own
 * request code. The date helpers choose a pattern by comparing calendar days and years against the
 * current time.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.client.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 杂项工具：字符串、尺寸、日期、拍照选图、手势锁计时等
 */
public class Utils {

    /** 离开应用后多久需要手势解锁（毫秒） */
    public static final long UNLOCKDURATIONTIME = 60 * 1000L;

    /**
     * Bound to the main looper, so the timer can be started from any thread and the flag is always
     * written on the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * A single shared instance; removeCallbacks cancels by object identity, so starting and
     * cancelling must both use this same Runnable.
     */
    private static final Runnable sGestureLockRunnable = new Runnable() {
        @Override
        public void run() {
            // 超过时限，回到前台时需要手势解锁
            AppPrefs.setIslockinduration(false);
        }
    };

    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest instead of truncating. 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28. At density 1.5 it gives 15.5, which truncates to 15.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 45px at density 2.0 gives 22.5 + 0.5, which casts
        // to 23.
        return (int) (pxValue / scale + 0.5f);
    }

    /** 应用退到后台时开始计时，duration 后需要手势解锁 */
    public static void startGestureCountDuration(long duration) {
        // Removing first makes repeated background events restart the countdown instead of queuing
        // several runs.
        sHandler.removeCallbacks(sGestureLockRunnable);
        sHandler.postDelayed(sGestureLockRunnable, duration);
    }

    /** 回到前台，取消计时 */
    public static void cancelGestureTimer() {
        sHandler.removeCallbacks(sGestureLockRunnable);
    }

    /** 解析 query 串（a=1&b=2）中的参数名 */
    public static Set<String> getQueryParameterNames(String query) {
        Set<String> names = new LinkedHashSet<String>();
        if (query == null) {
            return names;
        }
        // Walks the query one '&'-separated segment at a time. For "a=1&b&=3" the segments give
        // "a", then "b", then an empty name that is skipped, so the result is {a, b}.
        int start = 0;
        // do-while reads at least one segment, so "" yields an empty set and a query with no '&'
        // still yields its one name.
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;
            int separator = query.indexOf('=', start);
            // An '=' beyond the current '&' belongs to a later pair, so the name runs to the
            // segment end; a key with no '=', such as "b", is still kept.
            if (separator > end || separator == -1) {
                separator = end;
            }
            String name = query.substring(start, separator);
            if (name.length() > 0) {
                // Names are percent-decoded. The LinkedHashSet keeps first-seen order and drops
                // repeated keys.
                names.add(Uri.decode(name));
            }
            start = end + 1;
        } while (start < query.length());
        return names;
    }

    public static boolean chekSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 以当前时间命名的照片文件名 */
    public static String getPhotoFileName() {
        // Uses the device locale and second precision, so the name changes at most once per
        // second.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
    }

    public static void openPhotoFilter(Activity activity, ArrayList<StatusAttachment> attachments, int requestCode,
                                       int position) {
        Intent intent = new Intent(activity, PhotoFilterActivity.class);
        intent.putExtra(PhotoFilterActivity.PHOTOFILTER_INIT_POSITION_KEY, position);
        intent.putExtra(PhotoFilterActivity.PHOTOFILTER_SOURCE_LIST_KEY, attachments);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openCameraCapture(Activity activity, int requestCode, File file) {
        // Without mounted external storage, only a toast is shown; no camera starts, so no result
        // arrives for that request code.
        if (!chekSDCardExist()) {
            ToastUtils.showMessage(activity, activity.getResources().getString(R.string.no_sd_card), Toast.LENGTH_LONG);
        } else {
            activity.startActivityForResult(getPicFromCapture(activity, file), requestCode);
        }
    }

    /** 调用相机拍照，照片存到 file */
    public static Intent getPicFromCapture(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
        // returning a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /** 从相册选图 */
    public static Intent getPicFromSDCard(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * 裁剪图片：source 裁成正方形后存到 outFile；fromCamera 为 true 时 source 是拍照的临时文件
     */
    public static Intent cameraCrop(Context context, File outFile, Uri source, boolean fromCamera) {
        // The extras request a 1:1 crop scaled to 300×300 and saved as JPEG to outFile.
        // return-data false keeps the bitmap out of the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.putExtra("outputFormat", "JPEG");
        // Read permission is added only for gallery sources; a camera source is the caller's own
        // file.
        if (!fromCamera) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    public static String getRealPathFromURI(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: URIs already hold the path; other schemes are resolved through the content
        // resolver's DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
        // With no cursor, the URI's own path is the fallback; an empty cursor yields null. The
        // finally block closes the cursor on every return after a successful query.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }

    /** 按下、获得焦点、普通、不可用四种状态的文字颜色 */
    public static ColorStateList getColorStateList(int pressed, int focused, int normal, int unable) {
        // colors[i] pairs with states[i], and the first matching set wins. Pressed and enabled
        // gives pressed; enabled and focused gives focused; any other enabled view gives normal; a
        // disabled but focused view gives focused. The unable colour applies only to a disabled,
        // unfocused view whose window has focus. The empty set at the end catches everything else
        // with normal.
        int[] colors = new int[]{pressed, focused, normal, focused, unable, normal};
        int[][] states = new int[6][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_focused};
        states[4] = new int[]{android.R.attr.state_window_focused};
        states[5] = new int[]{};
        return new ColorStateList(states, colors);
    }

    /** 静态地图图片地址 */
    public static String getSosoMapUrl(double lat, double lon, int width, int height) {
        // Both center and marker are written in lon,lat order, the reverse of the parameter order.
        return "http://st.map.soso.com/api?size=" + width + "*" + height + "&center=" + lon + "," + lat
                + "&zoom=16&markers=" + lon + "," + lat;
    }

    /** 把系统地址对象拼成一行：各级地址行依次相连 */
    public static String formatAddress(android.location.Address address) {
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // getMaxAddressLineIndex returns -1 when there are no lines, which skips the loop. Lines
        // are joined with no separator.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line != null) {
                sb.append(line);
            }
        }
        // The feature name is used only when no address line produced any text.
        if (sb.length() == 0 && address.getFeatureName() != null) {
            sb.append(address.getFeatureName());
        }
        return sb.toString();
    }

    /** 会话列表时间：今天/昨天/前天 显示时间，更早显示日期；sendTime 为 yyyy-MM-dd HH:mm:ss */
    public static String getPrettyDatePattern(String sendTime) {
        return DateUtils.getTimelineFormatDate(sendTime);
    }

    /** 相对时间：刚刚、x分钟前、x小时前、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd HH:mm */
    public static String getRelativeDate(Date date) {
        if (date == null) {
            return "";
        }
        // A date in the future gives a negative diff, which skips both minute branches.
        long diff = System.currentTimeMillis() - date.getTime();
        // Integer division truncates: 90 seconds gives 1分钟前 and 59 minutes 59 seconds gives 59分钟前.
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // For past times an hour or more ago on the same calendar day, hours are truncated: 150
        // minutes gives 2小时前.
        if (isSameDay(now, cal)) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // now is moved back one day in place to test whether the date was yesterday.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(now, cal)) {
            return "昨天 " + getDateByFormat(date, "HH:mm");
        }
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return getDateByFormat(date, "MM-dd HH:mm");
        }
        return getDateByFormat(date, "yyyy-MM-dd HH:mm");
    }

    /** 同 getRelativeDate，但较早的日期不显示年份 */
    public static String getRelativeDateUnYear(Date date) {
        String text = getRelativeDate(date);
        // Spots the full-year result by length alone. Only the "yyyy-MM-dd HH:mm" branch of
        // getRelativeDate produces 16 characters, so only that result is reformatted without the
        // year.
        if (date != null && text.length() == "yyyy-MM-dd HH:mm".length()) {
            return getDateByFormat(date, "MM-dd HH:mm");
        }
        return text;
    }

    /** 草稿时间的格式：今天只显示时间，今年显示月日，更早带年份 */
    public static String getDatePattern(long time) {
        // Returns a pattern for the caller to format with, not formatted text.
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        if (isSameDay(now, cal)) {
            return "HH:mm";
        }
        return now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
    }

    public static String getDateByFormat(Date date, String format) {
        if (date == null) {
            return "";
        }
        // A new formatter on each call, because SimpleDateFormat instances are not thread-safe to
        // share.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** 绝对时间 yyyy-MM-dd HH:mm:ss */
    public static String getAbsouluteDateByFormat(Date date) {
        return getDateByFormat(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** 设备有 WiFi 时才可用 WiFi 自动签到 */
    public static boolean isWifiAutoEnable() {
        // Checks the hardware feature only, not whether WiFi is switched on.
        return MelvenixApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /**
     * Both year and day-of-year must match, since a day-of-year number repeats every year.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
