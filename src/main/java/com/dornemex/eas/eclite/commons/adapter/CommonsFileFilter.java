/*
 * File filter that accepts only regular files whose name starts with a fixed prefix; directories
 * are rejected.
 */
package com.dornemex.eas.eclite.commons.adapter;

import java.io.File;
import java.io.FileFilter;

/**
 * 按文件名前缀过滤文件
 */
public class CommonsFileFilter implements FileFilter {

    private String prefix;

    public CommonsFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().startsWith(prefix);
    }
}
