/*
 * Robolectric tests of the multi-image chooser, backed by a fake media provider, Photos, which
 * lists two JPEGs written into the camera folder before each test. One test opens the chooser the
 * way the new-status screen does, ticks the first photo, sends, and checks the returned ImageUrl
 * list. The other passes a max of 1 and checks that a second tick is refused with a toast. Grid
 * position 0 is the take-photo cell, so the photos sit at positions 1 and 2.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.FakeProvider;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** 选图片：发微博页打开相册，勾上最新的一张点“发送”，交回的就是这张照片。 */
@RunWith(RobolectricTestRunner.class)
public class MultiImageChooseActivityTest {

    /**
     * Camera folder under external storage, ending in a slash so file names can be appended
     * directly.
     */
    static String dcim() {
        return Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
    }

    /** 手机的媒体库（authority media）：相机目录里的两张照片，新的在前 */
    public static class Photos extends FakeProvider {
        /**
         * Ignores the uri, projection, selection and order and returns the same two rows every
         * time; sizes are read from the files, so the JPEGs must already exist.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA,
                    Media.ORIENTATION, Media.DATE_MODIFIED, Media.MIME_TYPE, Media.DISPLAY_NAME, Media.SIZE});
            // new.jpg has the larger DATE_MODIFIED and is added first, so it fills grid position 1
            // and old.jpg position 2.
            c.addRow(new Object[]{2, 7, "Camera", dcim() + "new.jpg", 0, "1796800000", "image/jpeg", "new.jpg", new File(dcim() + "new.jpg").length()});
            c.addRow(new Object[]{1, 7, "Camera", dcim() + "old.jpg", 0, "1796700000", "image/jpeg", "old.jpg", new File(dcim() + "old.jpg").length()});
            return c;
        }
    }

    @Before
    public void device() throws Exception {
        Device.prepare();
        SignedIn.write();
        // Both files are written before the provider is registered, so the sizes it reports come
        // from real files.
        com.melvenix.android.test.Media.jpeg(dcim(), "new.jpg", 64, 48);
        com.melvenix.android.test.Media.jpeg(dcim(), "old.jpg", 64, 48);
        // Registered under the authority media so the chooser's image queries reach Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
    }

    @Test
    public void checkedPhotoIsReturned() throws Exception {
        StatusNewActivity status = Robolectric.buildActivity(StatusNewActivity.class).setup().get();
        // 发微博页附件格里“选择图片”一项所做的
        StatusNewActivity.openMultiImageChoose(status, StatusNewActivity.ACTIVITY_REQUEST_CODE_MULTIIMGS, new ArrayList<StatusAttachment>());
        // The chooser is built from the exact intent the status screen started for result.
        Intent open = shadowOf(status).getNextStartedActivityForResult().intent;
        MultiImageChooseActivity chooser = Robolectric.buildActivity(MultiImageChooseActivity.class, open).setup().get();
        final GridView grid = (GridView) chooser.findViewById(R.id.gallery_grid);
        // The adapter is set only after the media query finishes, so the test polls for it.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        }));
        assertEquals(3, grid.getAdapter().getCount()); // 拍照一格加两张照片
        // Position 1 is the first photo after the take-photo cell, new.jpg; its view is built on
        // demand so its checkbox can be clicked.
        View newest = grid.getAdapter().getView(1, null, grid);
        newest.findViewById(R.id.item_check).performClick();
        chooser.findViewById(R.id.btn_right).performClick();

        // Sending ends with RESULT_OK and an ImageUrl list under result, whose thumb url is the
        // DATA path from the provider row.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        ArrayList<ImageUrl> picked = (ArrayList<ImageUrl>) shadowOf(chooser).getResultIntent().getSerializableExtra("result");
        assertEquals(1, picked.size());
        assertEquals(dcim() + "new.jpg", picked.get(0).getThumbUrl());
    }

    /** 最多能选几张由调用方给定：超过时第二张勾不上，并提示上限 */
    @Test
    public void cannotPickMoreThanMax() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.application, MultiImageChooseActivity.class);
        // The limit of 1 comes from the intent extra; no calling screen is involved here.
        intent.putExtra(MultiImageChooseActivity.MULTIIMAGECHOOSE_MAX, 1);
        MultiImageChooseActivity chooser = Robolectric.buildActivity(MultiImageChooseActivity.class, intent).setup().get();
        final GridView grid = (GridView) chooser.findViewById(R.id.gallery_grid);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        }));
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_check).performClick();
        CheckBox second = (CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.item_check);
        // Position 2 is old.jpg; with one photo already chosen and a limit of 1, its click must
        // leave it unchecked and toast the limit.
        second.performClick();

        assertFalse(second.isChecked());
        assertEquals("最多只能选1张图", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.btn_right).performClick();
        // Sending still returns only the first pick.
        assertEquals(1, ((ArrayList<?>) shadowOf(chooser).getResultIntent().getSerializableExtra("result")).size());
    }
}
