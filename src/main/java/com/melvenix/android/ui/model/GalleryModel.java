/*
 * Reads images from the external MediaStore to build a list of album folders and per-album image
 * lists. getPhotoGalleryFolders scans every image once, newest first, and groups the rows by
 * bucket id into GalleryInfo entries, placing a Camera album under DCIM first. It then prepends an
 * all-images entry with bucket id -1, whose count and cover come from getCursorByBucketId.
 * getCursorByBucketId and getThumbnails share the same bucket filter, where -1 means no filter,
 * and the same column list sorted by modification time descending. The model defines no update
 * types or callback methods, so it notifies no clients.
 */
package com.melvenix.android.ui.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.gallery.GalleryInfo;
import com.melvenix.client.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 描述：相册逻辑处理Model
 */
public class GalleryModel extends
        BaseModel<GalleryModel.ICallback, GalleryModel.UpdateType> {

    @Override
    protected void notifyClient(ICallback iCallback, UpdateType updateType, Object... args) {

    }

    @Override
    protected void handleMsg(Message msg) {
    }


    /**
     * Returns an open cursor, or null when the resolver gives none, and the caller must close it.
     * For example, bucketId 42 gives the selection bucket_id = '42', while -1 selects every
     * external image.
     */
    public Cursor getCursorByBucketId(long bucketId) {
        String condition;
        if (bucketId == -1L) {
            // 照片浏览全部图片bucket值
            condition = null;
        } else {
            condition = MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId
                    + "'";
        }
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 获取指定目录下的图片
        ContentResolver cr = MelvenixApplication.getContext().getContentResolver();
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        Cursor result = cr.query(uriExternal,
                new String[]{"_id", "_data", "date_modified", "orientation", "mime_type", "_display_name", "_size"},
                condition, null, " " + sortOrder);

        // The return value of moveToFirst is ignored, so an empty cursor is still returned, with a
        // count of 0.
        if (result != null) {
            result.moveToFirst();
        }

        return result;
    }


    /**
     * Because rows arrive sorted by DATE_MODIFIED descending, each folder's path, cover data and
     * orientation come from its newest image, which is the first row seen for that bucket.
     */
    public List<GalleryInfo> getPhotoGalleryFolders(Context context) {
        List<GalleryInfo> out = new ArrayList<GalleryInfo>();
        final Map<Long, GalleryInfo> map = new HashMap<Long, GalleryInfo>();
        String[] projection = {MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATE_MODIFIED};

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = null;

        try {
            cur = context.getContentResolver().query(images, projection,
                    // Which columns to return
                    null,
                    // Return all rows
                    null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A null cursor or an empty result skips the scan, and the all-images step below still
            // runs.
            if (cur != null && cur.moveToFirst()) {
                String bucket;
                String data;
                int orientation;
                long bucketId;
                int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int orientationColumn = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                do {
                    // The per-row try makes an unreadable row log and move on instead of ending
                    // the whole scan.
                    try {
                    bucket = cur.getString(bucketColumn);
                    data = cur.getString(dataColumn);
                    bucketId = cur.getLong(bucketIdColumn);
                    orientation = cur.getInt(orientationColumn);
                    // Earlier rows are only found if GalleryInfo equality compares bucket ids. A
                    // repeated bucket then calls add() on the entry stored in the map instead of
                    // creating a second entry.
                    if (out.contains(new GalleryInfo(bucketId))) {
                        map.get(bucketId).add();
                    } else {
                        GalleryInfo ginfo = new GalleryInfo(bucketId);
                        ginfo.bucketDisplayName = bucket;
                        // A null DATA value makes getDirPath throw. The per-row catch logs it, and
                        // that row is dropped before it is added to the list or the map.
                        ginfo.galleryPath = getDirPath(data);
                        ginfo.data = data;
                        ginfo.degree = orientation;
                        // Example: a bucket named Camera in the directory <external
                        // storage>/DCIM/Camera goes to index 0, while a Camera bucket elsewhere is
                        // appended in scan order.
                        if ("Camera".equals(bucket) && ginfo.galleryPath.startsWith(Environment.getExternalStorageDirectory().getPath() + "/DCIM")) {//照相机，放第一个
                            out.add(0, ginfo);
                        } else {
                            out.add(ginfo);
                        }
                        map.put(bucketId, ginfo);

                        Log.i("ListingImages", " bucket=" + bucket);
                    }
                    } catch (Exception e) {
                        Log.d("TAG", "failed to read image row", e);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.d("TAG", "failed to list image folders", e);
        } finally {
            // Closing in finally releases the cursor even when the scan throws. Errors from close
            // are swallowed so they cannot replace the folders already collected.
            try {
                if (cur != null) {
                    cur.close();
                }
            } catch (Exception e) {
                // We don't care
            }
        }


        //获取所有相册数量
        String ALL = context.getString(R.string.image_choose_all_picture);
        // A second query over all images supplies the total count and the cover path, which is
        // taken from its first, newest row.
        Cursor cursor = getCursorByBucketId(-1L);
        int allCount = 0;
        if (cursor != null) {
            allCount = cursor.getCount();
        }
        // The all-images entry is added only when at least one image exists. It goes in at index
        // 0, which puts it ahead of any Camera folder.
        if (allCount > 0) {
            cursor.moveToFirst();
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            GalleryInfo allGallery = new GalleryInfo();
            allGallery.bucketId = -1L;
            allGallery.bucketDisplayName = ALL;
            allGallery.data = data;
            allGallery.count = allCount;
            out.add(0, allGallery);
        }
        if (cursor != null) {
            cursor.close();
        }

        return out;
    }


    /**
     * 描述：获取文件所在目录的路径
     *
     * @param filePath
     * @return
     */
    private String getDirPath(String filePath) {

        String dirPath = "";
        // Cuts at the last slash, so "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera". A
        // path with no slash, or whose only slash is at index 0 such as "/a.jpg", gives an empty
        // string, and a null path throws.
        int pos = filePath.lastIndexOf("/");
        if (pos > 0) {
            dirPath = filePath.substring(0, pos);
        }
        return dirPath;
    }


    /**
     * 描述：通过当前bucketId获取图片列表
     */
    private List<ImageInfo> getThumbnails(Context context, long bucketId) {
        // Builds one ImageInfo per matching image, newest first. When the query returns null or no
        // rows, the list is returned empty, and in the no-rows case the cursor is closed first.
        List<ImageInfo> infos = new ArrayList<ImageInfo>();
        String condition;
        if (bucketId == -1L) {
            // 照片浏览全部图片bucket值
            condition = null;
        } else {
            condition = MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId
                    + "'";
        }
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 获取指定目录下的图片
        ContentResolver cr = context.getContentResolver();
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";

        Cursor cursor = cr.query(uriExternal,
                new String[]{"_id", "_data", "date_modified", "orientation", "mime_type", "_display_name", "_size"},
                condition, null, " " + sortOrder);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return infos;
        }

        // One formatter is reused for every row and reduces each date to year/month text, so all
        // images from the same month share a label.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM");
        if (cursor.moveToFirst()) {
            long imageId;
            String imagePath;
            int degree;
            long dateModify;
            String mimeType;
            String name;
            int size;

            Calendar cal;
            do {
                // Column indexes are looked up by name against the projection above, so every
                // column read here must stay in that list, or getColumnIndex returns -1.
                imageId = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Images.Media._ID));
                imagePath = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                degree = cursor
                        .getInt(cursor
                                .getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                dateModify = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                mimeType = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                name = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                size = cursor
                        .getInt(cursor
                                .getColumnIndex(MediaStore.Images.Media.SIZE));

                cal = Calendar.getInstance();
                // DATE_MODIFIED holds seconds, so it is scaled to milliseconds for Calendar:
                // 1,500,000,000 becomes 1,500,000,000,000.
                cal.setTimeInMillis(dateModify * 1000l);

                ImageInfo info = new ImageInfo();
                info.setImageId(imageId);
                info.mUrl = imagePath;
                info.setRotateDegree(degree);
                info.setDateModify(formatter.format(cal.getTime()));
                info.mContentType = mimeType;
                info.mName = name;
                info.mSize = size;
                infos.add(info);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return infos;
    }


    /**
     * 各种调用类型
     */
    public enum UpdateType {
    }

    /**
     * 调用接口
     */
    public interface ICallback {
    }
}
