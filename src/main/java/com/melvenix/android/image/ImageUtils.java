/*
 * Static image helpers. They build download URLs for message images and documents, seed Glide's
 * disk cache with local files, resolve and place photo files, and read and write EXIF rotation.
 * Decoding samples by a power of two, and pictures are compressed into temp files for upload.
 * Decoding paths size images through computeSampleSize before decoding, and writes go through
 * writeBitmap; copy backs both the cache seeding and the album move. Many failures come back as
 * null, false or the original path instead of exceptions, so callers must check results.
 */
package com.melvenix.android.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.signature.StringSignature;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.glide.common.GlideConfiguration;
import com.melvenix.android.util.FileUtils;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.truba.touchgallery.bean.ImageInfo;
import ru.truba.touchgallery.bean.Picture;

/**
 * 图片工具：读写图片文件、旋转角度、压缩、相册、缓存和图片地址
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /** 讯通消息图片的取图接口 */
    private static final String XT_IMAGE_ACTION = "/ecLite/convers/httpGetImage.action";
    /**
     * Endpoint used instead of XT_IMAGE_ACTION whenever a publicId is given.
     */
    private static final String XT_PUBLIC_IMAGE_ACTION = "/ecLite/convers/public/httpGetImage.action";
    /** 图片地址末尾带上 openToken，由 ImageLoaderUtils 的拦截器移到请求头中 */
    private static final String TOKEN_PARAM = "&theAndroidMelvenixOpenTokenForEmpServer=";

    /** wifi 下上传图片的最长边，非 wifi 时用较小的尺寸 */
    private static final int UPLOAD_MAX_SIDE_WIFI = 1280;
    /**
     * Limit for both sides when not on wifi; computeSampleSize may go well below it.
     */
    private static final int UPLOAD_MAX_SIDE = 960;
    /**
     * JPEG qualities on the 0-100 scale passed to Bitmap.compress.
     */
    private static final int UPLOAD_QUALITY_WIFI = 90;
    private static final int UPLOAD_QUALITY = 75;

    // ---------------------------------------------------------------- 图片地址

    /**
     * 讯通消息图片的地址
     */
    public static String makeImageUrl(ImageController.Image image) {
        // Unpacks the message image's fields into the general overload.
        return makeImageUrl(image.from, image.isGif, image.publicId, image.msgId, image.width, image.height);
    }

    /**
     * 图片地址
     *
     * @param fromServer 1：公共文档（文件服务器），0：讯通消息图片
     * @param isGif      1 为 gif 图
     * @param publicId   公共号 id，可为空
     * @param id         文件 id 或消息 id
     * @param width      宽，0 为原图
     * @param height     高，0 为原图
     */
    public static String makeImageUrl(int fromServer, int isGif, String publicId, String id, int width, int height) {
        // Document images return early, so isGif, width, height and publicId have no effect for
        // them.
        if (fromServer == 1) {
            // 文件服务器只分缩略图和原图，大图浏览取原图
            return ImageLoaderUtils.getDocumentPicUrl(id, "original");
        }
        // A null or empty publicId selects the private endpoint and adds no publicId parameter.
        boolean isPublic = !TextUtils.isEmpty(publicId);
        StringBuilder url = new StringBuilder(HttpRemoter.getEMPServerRemoter().getURL());
        url.append(isPublic ? XT_PUBLIC_IMAGE_ACTION : XT_IMAGE_ACTION);
        url.append("?msgId=").append(id);
        if (isPublic) {
            url.append("&publicId=").append(publicId);
        }
        // gif 图取原图，否则会丢掉动画
        if (isGif != 1 && width > 0 && height > 0) {
            // Size parameters need both sides positive; for example, width 200 with height 0 asks
            // for the original.
            url.append("&width=").append(width).append("&height=").append(height);
        }
        // The token parameter is always appended; a null token leaves an empty value.
        url.append(TOKEN_PARAM).append(HttpRemoter.openToken == null ? "" : HttpRemoter.openToken);
        return url.toString();
    }

    /**
     * 原图是否已在硬盘缓存中
     */
    public static boolean isImageOriginalInDiskCache(ImageInfo info, String publicId) {
        // Passing 0 and 0 builds the full-size URL; the check only matches if the original was
        // loaded under exactly this string.
        String url = makeImageUrl(info.fromServer, info.isGifType, publicId, info.idOnServer, 0, 0);
        return ImageLoaderUtils.isExistedInDiskCache(url);
    }

    /**
     * 把动态里的图片转成大图浏览用的 ImageInfo
     */
    public static ArrayList<ImageInfo> convertPicturesToImageInfos(List<Picture> pictures) {
        ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
        for (Picture picture : pictures) {
            // Null entries are skipped, so the result can be shorter than the input.
            if (picture == null) {
                continue;
            }
            ImageInfo info = new ImageInfo();
            // Shows the medium-size picture when there is one, otherwise the original.
            info.mUrl = TextUtils.isEmpty(picture.bmiddle_pic) ? picture.original_pic : picture.bmiddle_pic;
            info.mName = picture.fileName;
            info.mContentType = picture.contentType;
            // GIF is detected from the content type or a ".gif" file name; the US locale keeps
            // lower-casing independent of the device language.
            info.isGifType = "image/gif".equalsIgnoreCase(picture.contentType)
                    || (picture.fileName != null && picture.fileName.toLowerCase(Locale.US).endsWith(".gif")) ? 1 : 0;
            info.idOnServer = picture.fileId;
            // Marks document images, so makeImageUrl later takes the document branch.
            info.fromServer = 1;
            // True only when a separate original exists; for example, with bmiddle "a" and
            // original "b" it is true, while an empty bmiddle makes mUrl the original and gives
            // false.
            info.isOriginal = !TextUtils.isEmpty(picture.original_pic) && !picture.original_pic.equals(info.mUrl);
            infos.add(info);
        }
        return infos;
    }

    /**
     * 发送成功后，把本地临时图片放进各正式地址的硬盘缓存，免得再下载一次
     */
    public static void saveCacheFile(String localPath, String... urls) {
        // A missing path or file quietly does nothing.
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        final File file = new File(localPath);
        if (!file.exists()) {
            return;
        }
        DiskCache diskCache = GlideConfiguration.getDiskCache(MelvenixApplication.getContext());
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Each non-empty URL gets its own copy of the same file, keyed by a StringSignature of
            // that URL; copy's result is returned as the writer's success flag.
            diskCache.put(new StringSignature(url), new DiskCache.Writer() {
                @Override
                public boolean write(File target) {
                    return copy(file, target);
                }
            });
        }
    }

    // ---------------------------------------------------------------- 路径与相册

    /**
     * 拍照输出的文件
     */
    public static File getPhotoFile() {
        File dir = new File(FileUtils.SDCARD_IMAGE_STORE_DIR);
        // The mkdirs result is ignored; the name has second resolution, so two calls within one
        // second return the same file.
        dir.mkdirs();
        return new File(dir, newPhotoName() + ".jpg");
    }

    /**
     * uri（content:// 或 file://）对应的本地文件路径
     */
    public static String getPath(Context context, String uriString) {
        return getRealFilePath(context, Uri.parse(uriString));
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A missing scheme is treated like a file URI, so a bare path passes through unchanged.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only content URIs are looked up through the media DATA column; other schemes, an
            // empty result or a missing column leave the path null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 把拍好的照片移到系统相册，并通知媒体库；移动失败时返回原路径
     */
    public static String moveToMyAlbum(Context context, String path) {
        File source = new File(path);
        File album = getAlbumDir();
        // When the file is missing or external storage is not mounted, the original path is
        // returned unchanged.
        if (!source.exists() || album == null) {
            return path;
        }
        File target = new File(album, source.getName());
        // A rename is tried first; if it fails, the file is copied and the source deleted, and a
        // failed copy keeps the source and returns its path.
        if (!source.renameTo(target)) {
            if (!copy(source, target)) {
                return path;
            }
            source.delete();
        }
        // Only a successful move is scanned, so the media library sees the new location.
        scanMediaFile(context, target);
        return target.getAbsolutePath();
    }

    /**
     * 把图片存到系统相册
     *
     * @return 保存的路径，失败返回 null
     */
    public static String saveLocalPicToAlbum(String name, int quality, Bitmap bitmap) {
        File album = getAlbumDir();
        if (album == null || bitmap == null) {
            return null;
        }
        // Always written as JPEG with a ".jpg" name, whatever the quality.
        File file = new File(album, name + ".jpg");
        return writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, quality) ? file.getAbsolutePath() : null;
    }

    /**
     * 通知媒体库扫描新文件，相册里才能看到
     */
    public static void scanMediaFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- 旋转角度

    /**
     * 读取照片 exif 中的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; mirrored orientations, missing tags
            // and read errors give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 把旋转角度写进照片的 exif
     */
    public static void savePictureDegree(String path, int degree) {
        int orientation;
        // Normalizes into 0 to 359 first; for example, -90 becomes 270 and 450 becomes 90, while
        // 45 falls back to NORMAL.
        switch ((degree % 360 + 360) % 360) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            LogUtil.e(TAG, "savePictureDegree fail: " + e.getMessage());
        }
    }

    /**
     * 旋转图片；生成了新图时回收原图
     */
    public static Bitmap rotate(int degree, Bitmap bitmap) {
        // Any multiple of 360, including negative ones, returns the input untouched.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotating about the center; createBitmap sizes the result to the rotated bounds, so 90
        // degrees swaps width and height.
        matrix.setRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can hand back the same instance, and recycling it then would destroy
            // the result; when a new bitmap comes back, the input is recycled and must not be used
            // again.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            // Out of memory returns the input unrotated and still usable.
            return bitmap;
        }
    }

    /**
     * 按 exif 角度把照片转正后另存，返回新文件路径；不需要旋转时返回原路径，失败返回 null
     */
    public static String rotatePicAndSave(Context context, File file) {
        String path = file.getAbsolutePath();
        int degree = readPictureDegree(path);
        if (degree % 360 == 0) {
            return path;
        }
        // The decode is sampled to screen size and may be null, which rotate passes through.
        Bitmap bitmap = rotate(degree, getSuitableBigBitmap(context, path));
        if (bitmap == null) {
            return null;
        }
        File target = new File(FileUtils.IMAGE_PATH, "rotate_" + file.getName());
        // Quality 100; the re-encoded file carries no orientation tag, so viewers will not rotate
        // it a second time.
        boolean ok = writeBitmap(bitmap, target, Bitmap.CompressFormat.JPEG, 100);
        bitmap.recycle();
        return ok ? target.getAbsolutePath() : null;
    }

    // ---------------------------------------------------------------- 读图

    /**
     * 按屏幕大小采样读取大图，避免内存溢出
     */
    public static Bitmap getSuitableBigBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Twice the longer screen side; for example, a 1080x1920 screen allows up to 3840 pixels
        // on each side.
        int maxSide = Math.max(dm.widthPixels, dm.heightPixels) * 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without pixels; for a non-image they
        // are -1, which gives sample size 1 and a null bitmap from the real decode.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSide);
        options.inJustDecodeBounds = false;
        return getBitmapByOptions(path, options);
    }

    public static Bitmap getBitmapByOptions(String path, BitmapFactory.Options options) {
        try {
            // Out of memory is logged and turned into null.
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "decode out of memory: " + path);
            return null;
        }
    }

    /**
     * 读取全屏背景图：按屏幕宽度采样，用 RGB_565 节省内存
     */
    public static Bitmap getBackgroundBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
                Math.max(dm.widthPixels, dm.heightPixels));
        options.inJustDecodeBounds = false;
        // RGB_565 uses half the memory of ARGB_8888 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap createVideoThumbnail(String videoPath, int kind) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    }

    /**
     * 圆角图片
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The mask is drawn first with the paint's default color; SRC_IN then keeps bitmap pixels
        // only where the mask was drawn. The input is not recycled.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    // ---------------------------------------------------------------- 存图

    /**
     * 为上传压缩图片：wifi 下尺寸和质量高一些
     *
     * @return 压缩后的临时文件路径，失败返回 null
     */
    public static String saveImageFile(boolean isWifi, String path) {
        // Always resizes, with the quality chosen by network type.
        return saveImageFile(isWifi, path, false, isWifi ? UPLOAD_QUALITY_WIFI : UPLOAD_QUALITY);
    }

    /**
     * 压缩图片到临时文件
     *
     * @param isWifi   wifi 下允许更大的尺寸
     * @param path     源图片
     * @param original true 保留原尺寸，只按质量压缩
     * @param quality  jpeg 质量
     * @return 临时文件路径，失败返回 null
     */
    public static String saveImageFile(boolean isWifi, String path, boolean original, int quality) {
        // A missing file gives null before any decoding.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With original true, the options keep sample size 1 and the image is decoded at full
        // size.
        if (!original) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
                    isWifi ? UPLOAD_MAX_SIDE_WIFI : UPLOAD_MAX_SIDE);
            options.inJustDecodeBounds = false;
        }
        // Rotation is applied from EXIF because the re-encoded file has no orientation tag; a
        // failed decode passes null through rotate.
        Bitmap bitmap = rotate(readPictureDegree(path), getBitmapByOptions(path, options));
        if (bitmap == null) {
            return null;
        }
        // The name joins "temp_", a timestamp and the source file name, so repeated uploads of one
        // file rarely collide.
        File target = new File(FileUtils.IMAGE_PATH, "temp_" + newPhotoName() + "_" + new File(path).getName());
        boolean ok = writeBitmap(bitmap, target, Bitmap.CompressFormat.JPEG, quality);
        // Recycled after writing, so callers only get the path.
        bitmap.recycle();
        return ok ? target.getAbsolutePath() : null;
    }

    /**
     * 适合上传的图片路径：压缩后的临时文件，压缩不了时用原图
     */
    public static String getSuitablePath(String path) {
        String compressed = saveImageFile(false, path);
        // Falls back to the source path when compression fails.
        return compressed == null ? path : compressed;
    }

    /**
     * 压缩图片到临时文件，用于上传
     */
    public static String saveCompressImageFile(String path) {
        // Always uses the non-wifi size limit and quality.
        return saveImageFile(false, path, false, UPLOAD_QUALITY);
    }

    /**
     * 把图片旋转后保存为 jpeg
     */
    public static boolean saveImageBitmap(boolean isWifi, Bitmap bitmap, int degree, String path) {
        // Only rotates and compresses; the size is not reduced.
        return saveImageBitmap(bitmap, degree, path, Bitmap.CompressFormat.JPEG,
                isWifi ? UPLOAD_QUALITY_WIFI : UPLOAD_QUALITY);
    }

    /**
     * 把图片旋转后保存，format 为空时按 jpeg 保存
     */
    public static boolean saveImageBitmap(Bitmap bitmap, int degree, String path, Bitmap.CompressFormat format) {
        return saveImageBitmap(bitmap, degree, path, format == null ? Bitmap.CompressFormat.JPEG : format, 100);
    }

    private static boolean saveImageBitmap(Bitmap bitmap, int degree, String path,
                                           Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        Bitmap target = bitmap;
        // Rotation here is about the origin; createBitmap shifts the result into its new bounds.
        if (degree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            // Unlike rotate, an out-of-memory error here is not caught.
            target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        boolean ok = writeBitmap(target, new File(path), format, quality);
        // Only the rotated copy is recycled; the caller's bitmap stays valid.
        if (target != bitmap) {
            target.recycle();
        }
        return ok;
    }

    // ---------------------------------------------------------------- 内部

    private static File getAlbumDir() {
        // Unmounted storage gives null, which every caller treats as failure.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        // The Camera folder under the public DCIM directory, created if it is missing.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return dir;
    }

    private static String newPhotoName() {
        // 'IMG' is a quoted literal and the rest is date and time to the second; the US locale
        // keeps the digits ASCII.
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    private static int computeSampleSize(int width, int height, int maxSide) {
        int sampleSize = 1;
        // Doubles until both sides fit; for example, 4000x3000 with limit 1280 tries 2 (2000 is
        // too big), then 4, giving 1000x750; zero or negative sizes give 1.
        while (width / sampleSize > maxSide || height / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        File parent = file.getParentFile();
        // Parent folders are created first, because FileOutputStream fails if they are missing.
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is compress's own success flag; an existing file is overwritten.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "write bitmap fail: " + e.getMessage());
            return false;
        } finally {
            // Runs on every path, including after an exception.
            IOUtils.closeQuietly(out);
        }
    }

    private static boolean copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // The target is overwritten; true is returned only after the whole stream has been
            // copied.
            out = new FileOutputStream(to);
            IOUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }
}
