/*
 * Serializes one object graph into a named file in the app's internal files directory and reads it
 * back, so a read returns what the last successful save wrote, for the caller to cast.
 */
package com.melvenix.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化的数据存到应用私有目录下的文件，或从中读出
 */
public class FileSaveManager {

    public static Object getInfosFromFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // A missing file is a normal case and returns null without logging, unlike a read failure.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            KLog.e("FileSaveManager", "read " + fileName, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // 忽略
                }
            }
        }
    }

    public static boolean saveInfosToFile(Context context, String fileName, Object infos) {
        ObjectOutputStream out = null;
        try {
            // Opening the output stream truncates an existing file before anything is written.
            out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)));
            // Any non-serializable object in the graph throws here and is reported as false.
            out.writeObject(infos);
            return true;
        } catch (Exception e) {
            KLog.e("FileSaveManager", "save " + fileName, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // 忽略
                }
            }
        }
    }
}
