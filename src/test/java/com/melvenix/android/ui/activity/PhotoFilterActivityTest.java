/*
 * Exercises the photo viewer used when composing a post, using JPEG files created on external
 * storage. Photos go in as the sl list, with ipl as the index being viewed. The activity hands
 * back sl and mdp in its result, and the tests cover rotating and saving, deleting the only photo,
 * and rotating after a deletion.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.Media;
import com.melvenix.android.test.SignedIn;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** 查看照片：在发微博页点开第二张，右转一下保存，交回的第二张记下转了 90 度、存为新的副本。 */
@RunWith(RobolectricTestRunner.class)
public class PhotoFilterActivityTest {

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void rotateAndDeleteReturnTheEditedList() throws Exception {
        String dcim = Environment.getExternalStorageDirectory() + "/DCIM/";
        ArrayList<StatusAttachment> photos = new ArrayList<StatusAttachment>();
        // Both photos are 40 by 30. Only the one at index 1, the one being viewed, is rotated
        // below.
        photos.add(new ImageUrl(Media.jpeg(dcim, "a.jpg", 40, 30).getPath()));
        photos.add(new ImageUrl(Media.jpeg(dcim, "b.jpg", 40, 30).getPath()));
        // 与 StatusNewActivity.openPhotoFilter 相同
        Intent intent = new Intent(RuntimeEnvironment.application, PhotoFilterActivity.class);
        intent.putExtra("ipl", 1);
        intent.putExtra("sl", photos);
        PhotoFilterActivity filter = Robolectric.buildActivity(PhotoFilterActivity.class, intent).setup().get();

        filter.findViewById(R.id.ib_turn_right).performClick();
        filter.findViewById(R.id.img_save).performClick();

        // Rotating and then saving must finish with RESULT_OK. mdp comes back as 1, the index that
        // was open, and both entries remain in the list.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(1, result.getIntExtra("mdp", -1));
        ArrayList<ImageUrl> edited = (ArrayList<ImageUrl>) result.getSerializableExtra("sl");
        assertEquals(2, edited.size());
        assertEquals(90, edited.get(1).getRotateDegree());
        // The second entry records 90 degrees, and its thumbnail path still ends in b.jpg.
        assertEquals("b.jpg", new File(edited.get(1).getThumbUrl()).getName());
    }

    /** 删掉唯一的一张：直接返回空的列表，发微博页随之清空图片 */
    @Test
    public void deletingTheOnlyPhotoReturnsEmptyList() throws Exception {
        ArrayList<StatusAttachment> photos = new ArrayList<StatusAttachment>();
        photos.add(new ImageUrl(Media.jpeg(Environment.getExternalStorageDirectory() + "/DCIM/", "c.jpg", 40, 30).getPath()));
        Intent intent = new Intent(RuntimeEnvironment.application, PhotoFilterActivity.class);
        // Index 0 is the only photo, so deleting it leaves nothing to show, and the activity must
        // finish at once.
        intent.putExtra("ipl", 0);
        intent.putExtra("sl", photos);
        PhotoFilterActivity filter = Robolectric.buildActivity(PhotoFilterActivity.class, intent).setup().get();

        filter.findViewById(R.id.img_delete).performClick();

        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        // With no photo left, mdp is -1. The default of 0 makes the assertion fail if the extra is
        // missing.
        assertEquals(-1, result.getIntExtra("mdp", 0));
        assertEquals(0, ((ArrayList<?>) result.getSerializableExtra("sl")).size());
    }

    /** 删掉正在看的第二张后转一下：转的是留下的第一张，不是删掉的那张 */
    @Test
    public void rotatingAfterDeleteTurnsTheRemainingPhoto() throws Exception {
        String dcim = Environment.getExternalStorageDirectory() + "/DCIM/";
        ArrayList<StatusAttachment> photos = new ArrayList<StatusAttachment>();
        photos.add(new ImageUrl(Media.jpeg(dcim, "d.jpg", 40, 30).getPath()));
        // The two photos differ in shape, so the shown bitmap reveals which one was turned: d.jpg
        // is 40 by 30 and e.jpg is 20 by 50.
        photos.add(new ImageUrl(Media.jpeg(dcim, "e.jpg", 20, 50).getPath()));
        Intent intent = new Intent(RuntimeEnvironment.application, PhotoFilterActivity.class);
        intent.putExtra("ipl", 1);
        intent.putExtra("sl", photos);
        PhotoFilterActivity filter = Robolectric.buildActivity(PhotoFilterActivity.class, intent).setup().get();

        filter.findViewById(R.id.img_delete).performClick();
        filter.findViewById(R.id.ib_turn_right).performClick();

        // Deleting e.jpg at index 1 leaves d.jpg on screen. One right turn of 40 by 30 gives 30 by
        // 40, whereas turning e.jpg would give 50 by 20.
        Bitmap shown = ((BitmapDrawable) ((ImageView) filter.findViewById(R.id.imgPicFilter)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }
}
