/*
 * Estimates a recording's duration by walking frame headers from byte 6: each header's bits pick
 * how far to step to the next one, and the frame count is multiplied by 20.
 */
package com.melvenix.android.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AMRUtil {

	
    public static long getAmrDuration(File file) throws IOException {
        long duration = -1;
        // Indexed by bits 3 to 6 of a header byte, and each step is the entry plus 1. For example,
        // byte 0x3C gives index 7, entry 31 and a step of 32, while a zero entry steps 1 byte.
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();//文件的长度
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;
            byte[] datas = new byte[1];//初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // When a read comes up short, the fallback is (length - 6) / 650; the frames
                    // already counted are added to it below.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            // duration starts at -1, so when the loop ends because pos passed length, the result
            // is frameCount * 20 - 1.
            duration += frameCount * 20;//帧数*20
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }

        return duration;
    }
	
}
