/*
 * Robolectric tests of the full-screen picture viewer against a fake backend. The first test
 * builds the viewer directly with one Picture for file f1 and picks collect from the More menu. It
 * then polls the fake for p1's stow of f1 and the success toast. The second seeds a status with an
 * image through TimeLineBodyFragmentActivityTest, opens it from the company timeline and clicks
 * the first image of its MultiImageView to start the viewer. It then picks forward and checks the
 * share-file message sent to the contact picker.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivity;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivityTest;
import com.melvenix.android.ui.view.MultiImageView;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.bean.Picture;

/** 全屏看图：点开微博里的图，“更多”里选“收藏”，替身里张三的收藏多了这张图；选“转发”，把这张图作为文件分享给同事。 */
@RunWith(RobolectricTestRunner.class)
public class MultiImagesFrameActivityTest {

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
    public void collectPictureFromFullScreen() throws Exception {
        final JsonArray stows = Backend.start().state().array("fileStows");
        // One Picture with the file id, name and type, plus original and thumbnail URLs, the
        // thumbnail being the original with a query suffix.
        Picture picture = new Picture();
        picture.fileId = "f1"; // 替身里李四微博 s1 带的文件
        picture.fileName = "发布说明.jpg";
        picture.contentType = "image/jpeg";
        picture.original_pic = "http://127.0.0.1:8090/microblog/filesvr/f1";
        picture.thumbnail_pic = picture.original_pic + "?thumbnail";
        ArrayList<Picture> pictures = new ArrayList<Picture>();
        pictures.add(picture);
        // 与微博里的九宫格（MultiImageView）点图相同
        Intent intent = new Intent(RuntimeEnvironment.application, MultiImagesFrameActivity.class);
        // Position 0 opens the only picture in the list.
        intent.putExtra(MultiImagesFrameActivity.CLICK_POSITION, 0);
        intent.putExtra(MultiImagesFrameActivity.PARAM_PICTURES, pictures);
        MultiImagesFrameActivity frame = Robolectric.buildActivity(MultiImagesFrameActivity.class, intent).setup().get();

        chooseInMore(frame, "收藏");
        // Collecting is asynchronous; the poll is true only once a stow of f1 by p1 exists and the
        // latest toast is the success text, and false while either is missing.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (JsonElement e : stows) {
                    if ("f1".equals(e.getAsJsonObject().get("fileId").getAsString())
                            && "p1".equals(e.getAsJsonObject().get("personId").getAsString())) {
                        return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
                    }
                }
                return false;
            }
        }));
    }

    @Test
    public void forwardPictureOfAStatus() throws Exception {
        // 公司动态里点开王五带图的微博，点它的图（MultiImageView）
        String fileId = TimeLineBodyFragmentActivityTest.seedStatusWithFile("s-pic1", "发布会现场", "现场.png", new byte[64]);
        TimeLineBodyFragmentActivity body = TimeLineBodyFragmentActivityTest.openFromCompanyTimeline("s-pic1");
        MultiImageView grid = grid(body.getWindow().getDecorView());
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first cell of the grid's first child must start the viewer as a plain
        // activity, not for result.
        Intent open = shadowOf(body).getNextStartedActivity();
        assertEquals(MultiImagesFrameActivity.class.getName(), open.getComponent().getClassName());
        MultiImagesFrameActivity frame = Robolectric.buildActivity(MultiImagesFrameActivity.class, open).setup().get();

        chooseInMore(frame, "转发");
        // Forwarding starts the contact picker with a SendMessageItem under ShareMsg, whose param
        // JSON holds the file id and name.
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(PersonContactsSelectActivity.class.getName(), share.getComponent().getClassName());
        SendMessageItem msg = (SendMessageItem) share.getSerializableExtra("ShareMsg");
        assertEquals(SendMessageItem.TYPE_SHARE_FILE, msg.msgType);
        assertEquals(fileId, new JSONObject(msg.param).getString("file_id"));
        assertEquals("现场.png", new JSONObject(msg.param).getString("name"));
    }

    /** 点“更多”，在弹出的菜单里选 label */
    private static void chooseInMore(MultiImagesFrameActivity frame, String label) throws Exception {
        ((KDGalleryView) frame.findViewById(R.id.gallery)).mMoreVew.performClick();
        // mMoreVew is read as a field of the gallery view; after its click opens the menu, the
        // entry is chosen by its text.
        Ui.pick(label);
    }

    /** root 下第一个有图的九宫格 */
    private static MultiImageView grid(View root) {
        // Depth-first search in child order; a grid with no children does not match, so an empty
        // grid is passed over.
        if (root instanceof MultiImageView && ((MultiImageView) root).getChildCount() > 0) {
            return (MultiImageView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                MultiImageView found = grid(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing under root matches.
        return null;
    }
}
