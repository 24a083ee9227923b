/*
 * Makes sure a regular file exists at a path, creating any missing parent directories first.
 */
package com.melvenix.android.network.util;

import java.io.File;
import java.io.IOException;

/**
 * 网络层使用的文件工具
 */
public class GJFileUtil {

    /**
     * 创建文件（连同所在目录），文件已存在也算成功
     *
     * @param path 文件路径
     * @return 文件是否可用
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // A directory already at the path counts as failure; if the file appears after this
            // check, createNewFile returns false.
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
