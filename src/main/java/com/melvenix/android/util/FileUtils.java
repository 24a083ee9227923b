/*
 * Builds a fixed set of folders under the external storage root, creating them once when the class
 * is first loaded, and offers file helpers around them: copying, whole-file reads, deletion, size
 * reporting and cache clearing. Sizes are summed recursively by sizeOf and turned into text by
 * formatSize. Clearing walks four of the folders and deletes their contents with
 * deleteRecursively. Streams opened here are closed through closeQuietly, so close errors never
 * change the result.
 */
package com.melvenix.android.util;

import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * SD 卡上的存储目录与文件操作
 */
public class FileUtils {

    /**
     * Every path below is derived from this root and ends with a separator, so a bare file name
     * can be appended directly, as isAttachmentFileExist does.
     */
    public static final String SDCARD_ROOT_STORE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "melvenix" + File.separator;
    /** 拍照图片 */
    public static final String SDCARD_IMAGE_STORE_DIR = SDCARD_ROOT_STORE_DIR + "images" + File.separator;
    /** 语音 */
    public static final String SDCARD_VOICE_STORE_DIR = SDCARD_ROOT_STORE_DIR + "voice" + File.separator;
    /** 下载的附件 */
    public static final String ATTACHMENT_PATH = SDCARD_ROOT_STORE_DIR + "attachment" + File.separator;
    /** 图片缓存 */
    public static final String IMAGE_PATH = SDCARD_ROOT_STORE_DIR + "imagecache" + File.separator;
    /** 录制的视频 */
    public static final String STORED_VIDEO_PATH = SDCARD_ROOT_STORE_DIR + "video" + File.separator;
    /** 加水印后的图片 */
    public static final String IMAGE_WATERMARK_PATH = SDCARD_ROOT_STORE_DIR + "watermark" + File.separator;

    static {
        // Runs once at class load; mkdirs also creates the root, and its result is ignored, so
        // later operations must not assume a folder exists.
        String[] dirs = {SDCARD_IMAGE_STORE_DIR, SDCARD_VOICE_STORE_DIR, ATTACHMENT_PATH, IMAGE_PATH,
                STORED_VIDEO_PATH, IMAGE_WATERMARK_PATH};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
    }

    public static boolean isAttachmentFileExist(String fileName) {
        return new File(ATTACHMENT_PATH + fileName).exists();
    }

    public static boolean copyFile(File source, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            in = new FileInputStream(source);
            // An existing destination is truncated and overwritten; only the overload below can
            // refuse.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            KLog.e("FileUtils", "copyFile " + source + " -> " + dest, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** overwrite 为 false 且目标已存在时不复制 */
    public static boolean copyFile(String sourcePath, String destPath, boolean overwrite) {
        File dest = new File(destPath);
        if (dest.exists() && !overwrite) {
            return false;
        }
        return copyFile(new File(sourcePath), dest);
    }

    /** 读出整个文件，失败时返回 null */
    public static byte[] readFile(String path) {
        File file = new File(path);
        // The buffer is sized from the file length up front; a missing file gives length 0 here,
        // then fails to open, so the method returns null.
        byte[] data = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so the loop keeps filling from offset until
            // the buffer is full or the stream ends.
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            KLog.e("FileUtils", "readFile " + path, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static void deleteGeneratedFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** 文件大小，如 "1.5 MB" */
    public static String getFileSize(String path) {
        return formatSize(new File(path).length());
    }

    /** 几个目录合计的大小，如 "0 B"、"12.3 MB" */
    public static String getDirSize(String... dirs) {
        long total = 0;
        for (String dir : dirs) {
            total += sizeOf(new File(dir));
        }
        return formatSize(total);
    }

    /** 视频时长 mm:ss */
    public static String getVideoFileTime(MediaPlayer mediaPlayer, String path) {
        try {
            // Resetting first lets the caller reuse one player for many files; prepare runs
            // synchronously and blocks until the file is parsed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            int seconds = mediaPlayer.getDuration() / 1000;
            // Duration is truncated to whole seconds, e.g. 125400 ms gives 125 s and "02:05".
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        } catch (IOException e) {
            return "00:00";
        }
    }

    /** 清理图片缓存、附件、视频与语音；全部删除成功返回 0，否则返回 1 */
    public static int ClearCache() {
        boolean ok = true;
        String[] dirs = {IMAGE_PATH, ATTACHMENT_PATH, STORED_VIDEO_PATH, SDCARD_VOICE_STORE_DIR};
        for (String dir : dirs) {
            // A folder that does not exist or cannot be listed yields null and is skipped, which
            // counts as success.
            File[] files = new File(dir).listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                // Using &= rather than && keeps deleting after a failure, so every entry is
                // attempted and any single failure turns the result into 1.
                ok &= deleteRecursively(f);
            }
        }
        return ok ? 0 : 1;
    }

    /** 图片缓存文件名：地址的 MD5 */
    public static String getMD5Hash(String imageUri) {
        return MD5.toMD5(imageUri);
    }

    /** 扩展名（不含点），没有时返回空串 */
    public static String getExtensionName(String fileName) {
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            // Requires a dot that is not the last character: "a.tar.gz" gives "gz", while "name."
            // and "name" give "".
            if (dot > -1 && dot < fileName.length() - 1) {
                return fileName.substring(dot + 1);
            }
        }
        return "";
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }

    private static boolean deleteRecursively(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children's results are ignored; a folder that still holds anything fails its own
                // delete below, so the returned value still reports it.
                deleteRecursively(f);
            }
        }
        return file.delete();
    }

    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        // Thresholds are powers of 1024 with up to two decimals, e.g. 1536 gives "1.5 KB" and 1023
        // gives "1023 B"; DecimalFormat uses the default locale's decimal separator.
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + " KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + " MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }
}
