/*
 * Wraps one entry of a folder listing; KdFile fills exactly one of the two fields and leaves the
 * other null.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 文件列表的一项：文件夹或文件，二者其一不为空
 */
public class KdDirOrFile implements Serializable {

    private static final long serialVersionUID = 1L;

    public KdDocBoxs dirInfo;
    public KdDocInfos fileInfo;

    public KdDirOrFile() {
    }

    public KdDirOrFile(KdDocBoxs dirInfo, KdDocInfos fileInfo) {
        this.dirInfo = dirInfo;
        this.fileInfo = fileInfo;
    }
}
