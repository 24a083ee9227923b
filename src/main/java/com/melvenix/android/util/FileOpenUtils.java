/*
 * Opens a local file with a view intent typed from its extension. When an office service is
 * connected, the intent is pinned to the package in Util.ENTERPRISE_WPS_PACKAGE with read-only
 * extras.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import cn.wps.moffice.service.OfficeService;
import util.Util;

/**
 * 用系统中能处理该类型的应用打开本地文件；已连上 WPS 企业版服务时交给 WPS 企业版只读打开
 */
public class FileOpenUtils {

    public void openFile(String fileName, File file, Activity activity, OfficeService officeService) {
        if (file == null || !file.exists()) {
            ToastUtils.showMessage(activity, "文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The given fileName is preferred for the type, which matters when the stored file's own
        // name lacks the real extension.
        intent.setDataAndType(Uri.fromFile(file), getMimeType(fileName != null ? fileName : file.getName()));
        if (officeService != null) {
            intent.setPackage(Util.ENTERPRISE_WPS_PACKAGE);
            intent.putExtra("OpenMode", "ReadOnly");
            intent.putExtra("ThirdPackage", activity.getPackageName());
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No matching app, including a pinned package that is not installed, shows a toast
            // instead of throwing.
            ToastUtils.showMessage(activity, "没有可以打开该文件的应用");
        }
    }

    private static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
        // APKs get the package-archive type so the installer can take them.
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }
}
