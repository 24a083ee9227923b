/*
 * Two diagnostic helpers. checkPort scans the kernel TCP tables, first /proc/net/tcp and then
 * /proc/net/tcp6, for an ESTABLISHED connection owned by this app's UID to a given remote port.
 * dumpClientInfo writes another package's version, install times, requested permissions and
 * services to a text file, and reports the outcome with a toast. Read and write failures are
 * logged rather than thrown: a table that cannot be read counts as having no connection.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * 推送诊断：长连接检测、导出应用的客户端信息
 */
public class BaiduPushUtils {

    private static final String TAG = "BaiduPushUtils";

    /**
     * 本应用是否有一条连到远端 port 端口、已建立（ESTABLISHED）的 TCP 连接
     */
    public static boolean checkPort(int port) {
        return hasEstablished("/proc/net/tcp", port) || hasEstablished("/proc/net/tcp6", port);
    }

    private static boolean hasEstablished(String procFile, int port) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(procFile));
            // The first line is the column header and is skipped.
            String line = reader.readLine(); // 表头
            int myUid = Process.myUid();
            while ((line = reader.readLine()) != null) {
                // sl local_address rem_address st tx_queue:rx_queue tr:tm->when retrnsmt uid ...
                String[] fields = line.trim().split("\\s+");
                // Lines with fewer than 8 columns cannot hold a uid and are skipped.
                if (fields.length < 8) {
                    continue;
                }
                String remote = fields[2];
                // The port after the colon is hexadecimal: "0100007F:1F90" gives 0x1F90 = 8080.
                int remotePort = Integer.parseInt(remote.substring(remote.indexOf(':') + 1), 16);
                // In the kernel's state codes, "01" is TCP_ESTABLISHED, and the uid column is
                // decimal.
                if (remotePort == port && "01".equals(fields[3]) && Integer.parseInt(fields[7]) == myUid) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any parse error ends the scan of this file as not found, and checkPort still goes on
            // to scan the tcp6 table.
            LogUtil.e(TAG, "read " + procFile + " failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
        return false;
    }

    /**
     * 把应用 pkgName 的版本、安装时间、权限与服务写到本应用外部文件目录下的 <包名>_info.txt
     */
    public static void dumpClientInfo(Context context, String pkgName) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
            sb.append("package: ").append(pkgName).append('\n');
            sb.append("versionName: ").append(info.versionName).append('\n');
            sb.append("versionCode: ").append(info.versionCode).append('\n');
            sb.append("firstInstallTime: ").append(new Date(info.firstInstallTime)).append('\n');
            sb.append("lastUpdateTime: ").append(new Date(info.lastUpdateTime)).append('\n');
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    sb.append("permission: ").append(permission).append('\n');
                }
            }
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    sb.append("service: ").append(service.name).append(service.exported ? " (exported)" : "")
                            .append('\n');
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // For a missing package only a toast is shown and no file is written.
            Toast.makeText(context, "未找到应用 " + pkgName, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File out = new File(dir, pkgName + "_info.txt");
        FileWriter writer = null;
        try {
            // FileWriter without append replaces any earlier dump for the same package.
            writer = new FileWriter(out);
            writer.write(sb.toString());
            Toast.makeText(context, "已导出到 " + out.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            LogUtil.e(TAG, "dumpClientInfo failed", e);
            Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }
}
