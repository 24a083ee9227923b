package ch.boye.httpclientandroidlib.androidextra;

/**
 * 替身：httpclientandroidlib 自带的 androidextra.Base64（该库没有可用的发布包，其余类由 httpclient 4.3 改包名而来）。
 * 只有 ShellLogoModule 用到 decode(String, int) 与 DEFAULT，交给 android.util.Base64 去做。
 */
public class Base64 {

    public static final int DEFAULT = android.util.Base64.DEFAULT;

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
