package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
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

import java.io.File;
import java.util.concurrent.Callable;

/** M18 自定义表情：表情编辑页点“添加”，从相册选一张图，图传到服务器记成我的表情，列表多出一个。 */
@RunWith(RobolectricTestRunner.class)
public class EmotionEditActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void addsAPickedPictureAsASticker() throws Exception {
        File picture = Media.jpeg(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", "cat.jpg", 120, 90);
        final JsonArray emotions = Backend.start().state().array("emotions");
        final int before = emotions.size();
        // 表情面板的“添加表情”按钮这样打开编辑页（MultExpressionView：gotoActivityNotFinish，不带参数）
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmotionEditActivity.class);
        EmotionEditActivity activity = Robolectric.buildActivity(EmotionEditActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.gallery_grid);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 1;
            }
        }));
        // 第一格是添加按钮：打开相册，选回一张图
        grid.getChildAt(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return emotions.size() == before + 1 && grid.getAdapter().getItemCount() == 2;
            }
        }));
    }
}
