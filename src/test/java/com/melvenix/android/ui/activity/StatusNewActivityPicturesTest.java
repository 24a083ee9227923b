/*
 * Posts a status with one photo through the real picker round trip. Media.jpeg writes an 80 by 60
 * JPEG into the camera folder. openMultiImageChoose starts the picker for a result, and the test
 * returns the ImageUrl list as the picker would. After sending, the new status's fileIds must
 * point at an uploaded file whose stored data decodes to an image 80 pixels wide.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.Media;
import com.melvenix.android.test.SignedIn;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;

/** 发带图片的微博：从相册选回一张照片，写字点发送，照片先经 multipart/upload 传上去，新微博带着它。 */
@RunWith(RobolectricTestRunner.class)
public class StatusNewActivityPicturesTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void pictureIsUploadedWithTheStatus() throws Exception {
        final JsonArray statuses = Backend.start().state().array("statuses");
        final int before = statuses.size();
        ArrayList<ImageUrl> picked = new ArrayList<ImageUrl>();
        // Picking the distinct 80 by 60 size lets the width check at the end show that the
        // uploaded bytes came from this photo.
        picked.add(new ImageUrl(Media.jpeg(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", "board.jpg", 80, 60).getPath()));

        StatusNewActivity activity = Robolectric.buildActivity(StatusNewActivity.class).setup().get();
        StatusNewActivity.openMultiImageChoose(activity, StatusNewActivity.ACTIVITY_REQUEST_CODE_MULTIIMGS, new ArrayList<StatusAttachment>());
        // The picker intent is taken from the recorded startActivityForResult call, so
        // receiveResult delivers the answer under that call's request code.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picked list travels under the extra key "result", just as the activity reads it on
        // return.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("result", picked));
        ((EditText) activity.findViewById(R.id.status_new_act_content)).setText("白板上的排期");
        activity.findViewById(R.id.btn_right).performClick();
        StatusNewActivityTest.waitForPosted(statuses, before);

        JsonObject head = statuses.get(statuses.size() - 1).getAsJsonObject();
        assertEquals("白板上的排期", head.get("text").getAsString());
        assertEquals(1, head.getAsJsonArray("fileIds").size());
        // Looks up the uploaded file in the backend state by the fileId the status carries; its
        // data is Base64 text.
        JsonObject file = Backend.start().state().find("files", "fileId", head.getAsJsonArray("fileIds").get(0).getAsString());
        byte[] jpeg = Base64.getDecoder().decode(file.get("data").getAsString());
        // A width of 80 shows the stored bytes form a decodable JPEG of the original width.
        assertEquals(80, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
