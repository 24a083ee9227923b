/*
 * Robolectric tests of photo sign-in, built on two helpers. openFromCheckIn opens the picture
 * screen from the check-in screen and waits for the approver name. takePhoto plays the camera and
 * watermark steps by writing a real JPEG and feeding each result back. The tests check that a
 * blank position is refused, that a sign whose photo file is gone is kept offline and listed, and
 * that a normal sign reaches the fake with its photo. A last test picks the position from check
 * points.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.dao.SignOfflineDaoHelper;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.FakeProvider;
import com.melvenix.android.test.Media;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** 拍照签到：从签到页进拍照签到，拍一张照片、写位置、提交，替身里有带照片的拍照签到；位置可从签到点里选；
 *  位置只有空格时不提交；提交失败时存到本地，签到页列出它的位置。 */
@RunWith(RobolectricTestRunner.class)
public class MobileSignTakePictureActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // Storage is marked mounted and the media provider registered before each test, because
        // the camera step writes its photo under external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** 系统媒体库：相机的输出文件登记后仍按原文件交给相机（targetSdk 25 时 Intent 会先让媒体库登记它） */
    public static class MediaScanner extends FakeProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call gets back a Bundle holding a file Uri built from arg, so the caller
            // receives the original file path.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** 从签到页进拍照签到，等上级取回 */
    private static MobileSignTakePictureActivity openFromCheckIn(MobileCheckInActivity checkIn) throws Exception {
        // Clicking the picture-sign entry starts the picture screen for result; that request is
        // reused so the result can be delivered back to the check-in screen.
        checkIn.findViewById(R.id.checkin_pic_sign).performClick();
        Intent request = shadowOf(checkIn).getNextStartedActivityForResult().intent;
        MobileSignTakePictureActivity pic = Robolectric.buildActivity(MobileSignTakePictureActivity.class, request).setup().get();
        // 通知的上级取自开放平台：张三的上级是李四
        TextView major = (TextView) pic.findViewById(R.id.tv_major);
        assertTrue(Ui.waitFor(() -> "李四".equals(major.getText().toString())));
        return pic;
    }

    /** 点加号拍照，加水印后回到拍照签到，返回要上传的照片文件 */
    private static File takePhoto(MobileSignTakePictureActivity pic) throws Exception {
        // 点加号拍照：相机把照片写进给它的文件
        ((ViewGroup) ((ViewGroup) pic.findViewById(R.id.capture_sign_layout)).getChildAt(0)).getChildAt(0).performClick();
        // The camera intent names its output file in EXTRA_OUTPUT; a 64x48 JPEG is written at that
        // path, and then RESULT_OK is delivered with an empty intent.
        Intent camera = shadowOf(pic).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Media.jpeg(photo.getParent(), photo.getName(), 64, 48);
        shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // 加水印后回到拍照签到
        Intent mark = shadowOf(pic).getNextStartedActivityForResult().intent;
        PhotoFilterActivity filter = Robolectric.buildActivity(PhotoFilterActivity.class, mark).setup().get();
        // The filter screen finishes by itself; its result intent is passed back to the picture
        // screen and also read for the marked attachments under sl.
        assertTrue(Ui.waitFor(filter::isFinishing));
        shadowOf(pic).receiveResult(mark, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // The helper returns only once the picture screen shows the remark size layout.
        assertTrue(Ui.waitFor(() -> pic.findViewById(R.id.layout_addremark_size).isShown()));
        ArrayList<StatusAttachment> marked = (ArrayList<StatusAttachment>) shadowOf(filter).getResultIntent().getSerializableExtra("sl");
        // The first marked attachment's thumb path is returned; a caller may delete the file so
        // the upload cannot succeed.
        return new File(marked.get(0).getThumbUrl());
    }

    @Test
    public void blankPositionIsRefused() throws Exception {
        JsonArray signs = Backend.start().state().array("signs");
        int before = signs.size();
        MobileSignTakePictureActivity pic = openFromCheckIn(Robolectric.buildActivity(MobileCheckInActivity.class).setup().get());
        takePhoto(pic);
        ((EditText) pic.findViewById(R.id.et_mobilesign_takepicture)).setText("   ");
        // A position of only spaces must show the toast, add no sign to the fake, and leave the
        // screen open.
        pic.findViewById(R.id.btn_right).performClick();
        assertEquals("请填写当前位置", ShadowToast.getTextOfLatestToast());
        assertEquals(before, signs.size());
        assertFalse(pic.isFinishing());
    }

    @Test
    public void failedSignIsKeptOfflineWithItsPosition() throws Exception {
        MobileCheckInActivity checkIn = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        MobileSignTakePictureActivity pic = openFromCheckIn(checkIn);
        // 照片上传不成：签到存到本地，签到页列出它
        assertTrue(takePhoto(pic).delete());
        ((EditText) pic.findViewById(R.id.et_mobilesign_takepicture)).setText("客户公司前台");
        pic.findViewById(R.id.btn_right).performClick();
        assertTrue(Ui.waitFor(pic::isFinishing));
        // After the screen finishes, the local offline store must hold exactly one sign.
        assertEquals(1, new SignOfflineDaoHelper("").queryAll().size());
        // The picture screen's result is delivered to the check-in screen with the intent that
        // started it; the first list item must then end with two spaces and the position text.
        shadowOf(checkIn).receiveResult(pic.getIntent(),
                shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
        ListView list = (ListView) checkIn.findViewById(R.id.checkin_list);
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("  客户公司前台"));
    }

    @Test
    public void photoSignIsSentWithItsPhoto() throws Exception {
        JsonArray signs = Backend.start().state().array("signs");
        int before = signs.size();
        MobileSignTakePictureActivity pic = openFromCheckIn(Robolectric.buildActivity(MobileCheckInActivity.class).setup().get());
        takePhoto(pic);

        ((EditText) pic.findViewById(R.id.et_mobilesign_takepicture)).setText("客户公司前台");
        pic.findViewById(R.id.btn_right).performClick();
        // The sign is sent asynchronously, so the test waits for the fake's sign list to grow and
        // then reads the last entry.
        assertTrue(Ui.waitFor(() -> signs.size() > before));
        JsonObject sign = signs.get(signs.size() - 1).getAsJsonObject();
        assertEquals("photo", sign.get("clockInType").getAsString());
        assertEquals("客户公司前台", sign.get("remark").getAsString());
        // photoId can hold several ids separated by commas; the first must name a stored file
        // whose type is image/jpeg.
        String photoId = sign.get("photoId").getAsString().split(",")[0];
        JsonObject file = Backend.start().state().find("files", "fileId", photoId);
        assertEquals("image/jpeg", file.get("contentType").getAsString());
    }

    @Test
    public void positionIsPickedFromCheckPoints() throws Exception {
        // Built directly with an empty attachment list under the pic-list key, skipping the
        // check-in and camera steps.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), MobileSignTakePictureActivity.class);
        request.putExtra(MobileSignTakePictureActivity.MOBILE_SIGN_TAKEPICTURE_PICLISTKEY, new ArrayList<StatusAttachment>());
        MobileSignTakePictureActivity pic = Robolectric.buildActivity(MobileSignTakePictureActivity.class, request).setup().get();
        Ui.tap(pic.findViewById(R.id.im_takepicture_location));
        Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
        MobileCheckPointManagmentActivity points = Robolectric.buildActivity(MobileCheckPointManagmentActivity.class, pick).setup().get();
        View list = points.findViewById(R.id.managment_setcheckpoint_listview);
        // Check points load asynchronously; clicking one ends the points screen, and its result,
        // passed back by hand, must fill the position field with that name.
        assertTrue(Ui.waitFor(() -> Ui.text(list, "公司总部") != null));
        Ui.click(Ui.text(list, "公司总部"));
        shadowOf(pic).receiveResult(pick, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());
        assertEquals("公司总部", ((EditText) pic.findViewById(R.id.et_mobilesign_takepicture)).getText().toString());
    }
}
