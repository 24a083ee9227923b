/*
 * Helpers for one external office app and for file types. They check through the package manager
 * whether the package in ENTERPRISE_WPS_PACKAGE is installed, open the configured installer URL in
 * a browser, and match a file's lowercased extension against a server-supplied allow list or a
 * fixed picture list.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

import java.util.Locale;

/**
 * 金山 WPS 企业版相关：是否已安装、下载安装包、可打开的文件类型
 */
public class Util {

    /** WPS 企业版包名 */
    public static final String ENTERPRISE_WPS_PACKAGE = "com.kingsoft.moffice_pro";

    private static final String[] PICTURE_EXTS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    public static boolean isInstallEnterpriseWps() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception becomes false.
            MelvenixApplication.getContext().getPackageManager().getPackageInfo(ENTERPRISE_WPS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 用浏览器下载管理员配置的 WPS 企业版安装包 */
    public static void downloadWps(Activity activity) {
        AndroidUtils.startBrowser(activity, ShellSPConfigModule.getInstance().getWpsApkUrl());
    }

    /** 文件扩展名是否在允许应用内打开的类型里（由服务器下发，如 "doc,docx,pdf"） */
    public static boolean IsSupportFile(String fileName) {
        String ext = getExt(fileName);
        String allowed = ShellContextParamsModule.getInstance().getAppAllowedDownloadFileExt();
        if (ext.length() == 0 || allowed == null) {
            return false;
        }
        // The list is lowercased and split on runs of commas, semicolons, pipes or whitespace, and
        // a leading dot is dropped, so "Report.DOCX" matches ".doc; .DOCX".
        for (String item : allowed.toLowerCase(Locale.US).split("[,;|\\s]+")) {
            if (item.startsWith(".")) {
                item = item.substring(1);
            }
            if (item.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPicture(String path) {
        String ext = getExt(path);
        for (String pictureExt : PICTURE_EXTS) {
            if (pictureExt.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    private static String getExt(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot, lowercased. A name without a dot, or one ending in a
        // dot, gives an empty string, which neither check accepts.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
